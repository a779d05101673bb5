/*
 * Static logcat helpers under tag "debug", with optional class-name prefixes. ex and net also
 * build bracketed lines for writeLogFile. WriteWork is a final false, so writeLogFile always
 * returns before touching a file. Its file logic uses the same directory, daily sys_ names, 2 MB
 * cap and filelock monitor as LogManager, so in that code both classes write one set of files.
 */
package com.evdazo.voc.utils;

import android.util.Log;

import com.evdazo.voc.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class LogUtil {
	private static final String DEFAULT_TAG = "debug";
	private static final boolean WORK=true;
	private static final boolean WriteWork=false;
	private static final int _LOGFILE_MAX_SIZE=1024*1024*2;
	private static Object filelock="filelock";
	public static String dateFormat="yyyy-MM-dd HH:mm:ss";
	
	private static String logDir = Constants.STORE_ROOT + "log" + File.separator;
	
	public static void d(String str) {
		if (WORK){			
			Log.d("debug", str);	
		}		    
	}
	
	public static void d(Class<?> clz,String str) {
		if (WORK){			
			Log.d("debug", "["+clz.getName()+"] "+str);	
		}		    
	}
	
	public static void d(String className,String str) {
		if (WORK){			
			Log.d("debug", "["+className+"] "+str);	
		}		    
	}
	
	/**
	 * Unlike the other overloads, this one logs without checking WORK.
	 */
	public static void e(String str) {
		Log.e("debug", str);
	}
	
	public static void e(Class<?> clz,String str) {
		if (WORK){
			Log.e("debug", "["+clz.getName()+"] "+str);	
		}
	}
	
	public static void e(String className,String str) {
		if (WORK){			
			Log.e("debug", "["+className+"] "+str);	
		}
	}
	
	public static void net(String strUrl,boolean result,String noticeStr){
		String logContent="["+StringUtil.getCurrentTime(dateFormat)+"]"+"[CONNECT][Android]"+"["+strUrl+"]["+result+"]["+noticeStr+"]";
		Log.d(DEFAULT_TAG, logContent);
		writeLogFile(logContent);
	}
	
	public static void ex(Exception e){
		try{
			if (e!=null){
				// The same line format as LogManager.logEx without the userId field; java.net and
				// SocketTimeoutException class names skip the stack trace.
				String strEx="["+StringUtil.getCurrentTime(dateFormat)+"]"+"[ERROR][Android]"+"["+e.getClass().getName()+":"+e.getMessage()+"]";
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
			e2.printStackTrace();
		}
	}
	
	private static String getStackTraceElement(StackTraceElement[] stackTrace){
		String strEx="";
		if (stackTrace!=null && stackTrace.length>0){
			for(StackTraceElement stackTraceElement:stackTrace){
				strEx+="\r\n\t\t"+stackTraceElement.getClassName()+"."+stackTraceElement.getMethodName()+"("+stackTraceElement.getFileName()+":"+stackTraceElement.getLineNumber()+")";
			}
		}			
		return strEx;
	}
	
	public static void writeLogFile(String logContent){
		writeLogFile("", logContent);
	}
	
	/**
	 * A non-null, non-empty className is put in brackets before the content, so "Foo" and "x" give
	 * "[Foo]x". The one-argument overload adds no prefix.
	 */
	public static void writeLogFile(String className,String logContent){
		if (!WriteWork){return;}
		synchronized (filelock){
			try
			{
				String fileName=logDir+getLogFileName(null);
				FileUtils.createDirs(logDir, true);
				File fLog=new File(fileName);
				if(!fLog.exists())
				{
					fLog.createNewFile();
				}
 				// A file already at 2 MB takes no more lines that day.
 				if(fLog.exists() && fLog.length()<_LOGFILE_MAX_SIZE)
 				{
 					FileOutputStream fos=new FileOutputStream(fileName,true);
 					if (className!=null && !className.equals("")){
 						logContent="["+className+"]"+logContent;
 					}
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
		// A new SimpleDateFormat per call, since instances are not thread-safe.
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
		return "sys_"+dateFormat.format(pdate)+".log";
	}
}
