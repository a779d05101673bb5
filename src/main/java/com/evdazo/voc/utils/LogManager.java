/*
 * Builds bracketed log lines (time, level, userId, content), prints them to logcat, and can append
 * them to a daily file in logDir. The logSys* methods and logEx format a line, pass it to Log.d or
 * Log.e, then to writeLogFile, which returns at once while WriteFileWork is false. File writes
 * hold filelock, so concurrent callers append whole lines. The remaining methods zip a log
 * directory into log.zip or prune logDir down to the last seven daily files.
 */
package com.evdazo.voc.utils;

import android.content.Context;
import android.util.Log;

import com.evdazo.voc.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LogManager {
		
	/**
	 * An inner class holding only compile-time constants, reachable as LogManager.Log_Type.X
	 * without an instance.
	 */
	public class Log_Type{
		public static final int LOG_TYPE_USER_ACTION=1;							//操作记录类型
		public static final int LOG_TYPE_USER_VIEW=2;							//阅读记录类型
		public static final String IPPUSH_ACTION_GET_MSG="GET_MSG";					//ip push获取消息
		public static final String IPPUSH_ACTION_LOGINSTART="START_LOGIN";			//ip push开始登录
		public static final String IPPUSH_ACTION_LOGINSUCCESS="LOGIN_SUCCESS";		//ip push登录成功
		public static final String IPPUSH_ACTION_LOGINFAIL="LOGIN_FAIL";			//ip push登录失败
	}
	
	private static final String DEFAULT_TAG = "userlog";
	private static final boolean WORK=true;
	/**
	 * writeLogFile returns immediately while this is false, and it starts false.
	 */
	private static boolean WriteFileWork=false;
	/**
	 * A cap of 2,097,152 bytes per daily file. It is checked before each write, so the last line
	 * may carry a file past it.
	 */
	private static final int _LOGFILE_MAX_SIZE=1024*1024*2;
	/**
	 * The same string literal is used in LogUtil, and literals are interned, so both classes lock
	 * one monitor and their file writes never interleave.
	 */
	private static Object filelock="filelock";
	/**
	 * Public and mutable: changing it alters the timestamp of every later line.
	 */
	public static String dateFormat="yyyy-MM-dd HH:mm:ss";
	
	private static String logDir = Constants.STORE_ROOT + "log" + File.separator;
	
	public static void d(String strLog) {
		if (WORK){			
			Log.d("debug", strLog);	
		}		    
	}
	public static void d(String tag,String strLog) {
		if (WORK){			
			Log.d(tag, strLog);	
		}		    
	}

	public static void deleteUserLog(Context context,long date){
	}
	
	/**
	 * Creates the directory and today's file if needed, then appends logContent plus CRLF in the
	 * default charset. Once the file reaches the cap, new lines are dropped silently.
	 */
	public static void writeLogFile(String logContent){
		if (!WriteFileWork){return;}
		synchronized (filelock){	
			try
			{
				String fileName=logDir+getLogFileName(null);
				FileUtils.createDirs(logDir, true);
				File fLog=new File(fileName);
				if(!fLog.exists()){
					fLog.createNewFile();
				}
 				if(fLog.exists() && fLog.length()<_LOGFILE_MAX_SIZE)
 				{
 					FileOutputStream fos=new FileOutputStream(fileName,true);					
 					fos.write((logContent+"\r\n").getBytes());					
 					fos.close();
 				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private static String getLogFileName(Date date){
		Date pdate=null;
		if (date==null){
			pdate=new Date(System.currentTimeMillis());
		}
		else pdate=date;
		// A new SimpleDateFormat is made per call because instances are not thread-safe. A null
		// date means now, giving "sys_" plus the day plus ".log".
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
		return "sys_"+dateFormat.format(pdate)+".log";
	}
	
	
	public static void logUserAction(Context context,String pageName){
	}
	
	
	public static void logUserView(Context context,String pageName,String pushId,String msgId){
	}
	
	public static void logSysIPPush(String action){
	}

	public static void logSysIPPush(String action,String content){
	}
	
	public static void logSysInfo(String content){
		String logContent="["+StringUtil.getCurrentTime(dateFormat)+"]"+"[INFO][Android]"+"["+Constants.userId+"]["+content+"]";
		Log.d(DEFAULT_TAG, logContent);
		writeLogFile(logContent);	
	}	
	
	public static void logSysError(String content){
		String logContent="["+StringUtil.getCurrentTime(dateFormat)+"]"+"[ERROR][Android]"+"["+Constants.userId+"]["+content+"]";
		Log.d(DEFAULT_TAG, logContent);
		writeLogFile(logContent);	
	}
	
	public static void logSysConnect(String url,boolean result,String noticeStr){
		String logContent="["+StringUtil.getCurrentTime(dateFormat)+"]"+"[CONNECT][Android]"+"["+Constants.userId+"]["+url+"]["+result+"]["+noticeStr+"]";
		Log.d(DEFAULT_TAG, logContent);
		writeLogFile(logContent);
	}
	
	public static void logEx(Exception e){
		try{
			if (e!=null){
				String strEx="["+StringUtil.getCurrentTime(dateFormat)+"]"+"[ERROR][Android]"+"["+Constants.userId+"]["+e.getClass().getName()+":"+e.getMessage()+"]";
				// Class names containing "SocketTimeoutException" or "java.net" get one line with
				// no trace. Other exceptions, such as IOException, get the frames of e and of each
				// cause in turn.
				if (!e.getClass().getName().contains("SocketTimeoutException") && !e.getClass().getName().contains("java.net")){
					Throwable throwable=e;
					while (throwable!=null){
						strEx+=getStackTraceElement(throwable.getStackTrace());
						throwable=throwable.getCause();
					}
				}				
				
				Log.e(DEFAULT_TAG, strEx);
				writeLogFile(strEx);
			}
		}
		catch(Exception e2){
			// A failure while formatting is only printed, never rethrown.
			e2.printStackTrace();
		}
	}
	private static String getStackTraceElement(StackTraceElement[] stackTrace){
		String strEx="";
		if (stackTrace!=null && stackTrace.length>0){
			for(StackTraceElement stackTraceElement:stackTrace){
				// Each frame is added as CRLF, two tabs, then Class.method(File:line). A null or
				// empty array adds nothing.
				strEx+="\r\n\t\t"+stackTraceElement.getClassName()+"."+stackTraceElement.getMethodName()+"("+stackTraceElement.getFileName()+":"+stackTraceElement.getLineNumber()+")";
			}
		}			
		return strEx;
	}
	
	public static void uploadExceptionLog(Context context,String cmdId){
		String logZip=Constants.STORE_ROOT+"log.zip";
		try{
			FileUtils.createDir(Constants.STORE_TEMP,true);
			FileUtils.createDir(Constants.STORE_CRASH, true);
			File zipFile=new File(logZip);
			// Any earlier archive is deleted first, so the zip holds only the current STORE_CRASH
			// contents.
			if (zipFile.exists()){zipFile.delete();}
			ZipUtil.compress(Constants.STORE_CRASH, logZip);
			long logSize=0L;
			if (zipFile.exists()){logSize=zipFile.length();}
		}
		catch(Exception e){
			logEx(e);
		}
	}
	
	public static void uploadSysLog(Context context,String cmdId){
		String logZip=Constants.STORE_TEMP+"log.zip";
		try{
			FileUtils.createDir(Constants.STORE_TEMP,true);
			FileUtils.createDir(logDir, true);
			File zipFile=new File(logZip);
			if (zipFile.exists()){zipFile.delete();}
			// Same steps as uploadExceptionLog, but logDir is zipped into STORE_TEMP.
			ZipUtil.compress(logDir, logZip);
			long logSize=0L;
			if (zipFile.exists()){logSize=zipFile.length();}
		}
		catch(Exception e){
			LogManager.logEx(e);
		}
	}
	
	 /**
	  * 压缩日志目录
	  * @return 日志压缩文件的路径
	  */
	 public static String zipLog(){

		 String logZip=Constants.STORE_TEMP+"log.zip";	 
		 try
	     {
	    	 FileUtils.createDir(Constants.STORE_TEMP,true);
	    	 FileUtils.createDir(logDir, true);
	    	 File zipFile=new File(logZip);
	    	 if (zipFile.exists()){zipFile.delete();}
	    	 ZipUtil.compress(logDir, logZip);		           
	     }
	     catch(Exception e)
	     {
	    	 LogManager.logEx(e);		    
	     }
	     // The path is returned whether or not compression succeeded.
	     return logZip;
	 }
	 
	 public static void deleteSysLog(Date d){
		 try{
			 List<String> listDate=new ArrayList<String>();
			 Calendar c=Calendar.getInstance();	
			 // Collects today's name plus six earlier days. Any file in logDir whose name is not
			 // among these seven is deleted.
			 listDate.add(getLogFileName(c.getTime()));
			 for(int i=1;i<7;i++){
				// Calendar.add rolls back across month and year boundaries.
				c.add(Calendar.DAY_OF_MONTH, -1);				 
				listDate.add(getLogFileName(c.getTime()));
			 }
			 File fDir=new File(logDir);
			 List<FileInfo> listLog=FileUtils.getFiles(fDir);
			 for(FileInfo fileInfo:listLog){
				 if (listDate.contains(fileInfo.getFileName())==false){
					 FileUtils.deleteFile(fileInfo.getFilePath());
				 }
			 }
		 }
		 catch(IOException e){
			 logEx(e);
		 }
	 }
}
