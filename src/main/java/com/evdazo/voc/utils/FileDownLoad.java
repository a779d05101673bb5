/*
 * Downloads a URL into a local file over HTTP GET, resuming from a partial copy kept under the
 * target name plus "_temp". The partial file's length becomes the start of a Range request. The
 * reply then decides whether the body is written after the bytes already on disk or the partial
 * copy is restarted. The body is streamed into the temp file, which is renamed to the target once
 * the stream ends, and progress goes to an optional Handler after each chunk. The return value is
 * 1 when the file is finished or already present and -1 on failure.
 */
package com.evdazo.voc.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class FileDownLoad {
	/**
	 * Message.what of each progress message; its Bundle carries "p" as written bytes divided by
	 * the total (a fraction, not multiplied by 100), plus "total" and "download_size".
	 */
	public static final int msg_dowloadProgress=101;
	/**
	 * 下载文件
	 * @param strPath 远程路径
	 * @param toFileName 下载到本地文件名
	 * @param handler 进度sesseage
	 * @return 1-已下载,-1-下载失败
	 */
	public static int downloadFile(String strPath,String toFileName,Handler handler){
		File fileTo = new File(toFileName);
		// A target longer than one byte counts as finished, so no request is made; an empty or
		// one-byte target is fetched again.
		if(fileTo.exists()&&fileTo.length()>1){
			return 1;
		}
		int result=-1;
		File file;// 保存文件
		File file_temp;
		String tempFileName=toFileName+"_temp";
		
		printLog(strPath+"-->"+tempFileName);
		try {
			// 读取本地文件位置
			long startPos=0;
			long totalFileSize=0;
			HttpClient httpClient;
			// 打开远程文件链接
			String url = strPath; 
			BasicHttpParams httpParameters = new BasicHttpParams();
	    	HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
	    	HttpConnectionParams.setSoTimeout(httpParameters, 10000);
	    	httpClient = new DefaultHttpClient(httpParameters);
		    HttpGet request = new HttpGet(url);
		    file_temp = new File(tempFileName);
		    
		    if(!file_temp.exists()){
		    	file_temp.getParentFile().mkdirs();
		    	file_temp.createNewFile();	    	
		    }else{
		    	// An existing temp file is a partial download, and its length is the first byte
		    	// still missing, which goes into the Range header below.
		    	startPos = file_temp.length();		    	
		    }
		    //Range:bytes=495334- 
		    Header header_size = new BasicHeader("Range", "bytes=" + startPos + "-");		         
            request.addHeader(header_size); 
            
            HttpResponse response = httpClient.execute(request);  
            int statusCode = response.getStatusLine().getStatusCode();
            printLog("statusCode:"+statusCode);
            boolean isBreak=false;
            if (statusCode >= 200 && statusCode < 300) { 
            	long needDowloadSize =response.getEntity().getContentLength();   
            	// getContentLength gives -1 when the length is unknown; that case and a zero
            	// length fall to the else below, which reports 1 without reading or renaming
            	// anything.
            	if(needDowloadSize>0){
            		// A 206 reply or a Content-Range header means the server honoured the Range request,
            		// so the body holds only the remaining bytes.
            		isBreak=(206 == response.getStatusLine().getStatusCode()) ? true : false;
                	Header[] headers = response.getAllHeaders();
                	if(headers!=null){
                		for (int i = 0; i < headers.length; i++) {
                			String headerName=headers[i].getName();
                			printLog(headerName+":"+headers[i].getValue());
                			if("Content-Ranges".equalsIgnoreCase(headerName) ||  
                					"Content-Range".equalsIgnoreCase(headerName)){
                				isBreak = true;
                			}						
                		}
                	}
                	
                	if(isBreak){
                		printLog("支持断点续传");
                		// Example: a 495334-byte temp file and a 206 reply of length 1000 give a
                		// total of 496334.
                		totalFileSize=startPos+needDowloadSize;
                	}else{
                		printLog("不支持断点续传，清空本地文件");
                		totalFileSize=needDowloadSize;
                		// Without resume the body is the whole file, so a temp file at least that
                		// long is taken as complete and renamed instead of downloaded, e.g. 500
                		// local bytes against a 400-byte body.
                		if(startPos>= needDowloadSize){
                			isBreak=true;
                			result=1;
                		}else{
                			// The bytes on disk can't be continued from a full body, so the temp
                			// file is passed to FileUtils.emptyFile and writing restarts at 0.
                			FileUtils.emptyFile(tempFileName);
                			startPos=0;
                		}                		
                	}
                	if(result==1){
                		printLog("已下载完成");
                		fileTo.delete();
                		// The target is deleted first so the rename does not meet an older copy.
                		file_temp.renameTo(fileTo);
                		result=  1 ;
                	}else{
                    	// 获取响应数据流
	                    InputStream is = response.getEntity().getContent();//get the data stream
	                    try
	                    {
	                        if(is != null)
	                        {
	                        	File myTempFile = new File(tempFileName);
	                        	RandomAccessFile fos = new RandomAccessFile(myTempFile,"rw");
	                        	if(isBreak){
	                        		// Seeking only when resuming keeps the earlier bytes;
	                        		// otherwise writing starts at 0 over the emptied file.
	                        		fos.seek(startPos);
	                        	}	                        	
                            	byte[] buf = new byte[1024];
                            	long downloadfilesize=0;
                            	for(int numread =0; (numread=is.read(buf))>0;){//read from stream
                                	fos.write(buf, 0, numread);
                                	if(handler!=null){
                                		Message msg = Message.obtain();// 得到消息对象
                                		msg.what =msg_dowloadProgress;
                                		Bundle b = new Bundle();
                                		// Counts the bytes already on disk plus this chunk, e.g.
                                		// startPos 0, total 4096 and a first chunk of 1024 give
                                		// 0.25.
                                		double percent =((double)(downloadfilesize+numread+startPos))/totalFileSize;
    		                            b.putString("p", percent+"");
    		                            b.putLong("total", totalFileSize);
    		                            b.putLong("download_size", downloadfilesize+numread+startPos);
    		                            msg.setData(b);
    		                            handler.sendMessage(msg);
                                	}
                                	downloadfilesize+=numread;
                            	}
                            	// The finished name is the temp name with "_temp" removed, and any
                            	// file already there is deleted before the rename.
                            	file = new File(tempFileName.replace("_temp", ""));
                            	if(file!=null&&file.exists()){
                            		file.delete();
                            	}
                            	file_temp.renameTo(file);
                            	result=1;
                        	}else
                        	{
                    			printLog("inputstream is null");
                    			result =-1;
                        	}                    			
                    	}catch(Exception e){
                    		// A read or write failure leaves result at -1, and the partial temp
                    		// file stays on disk for a later resume.
                    		e.printStackTrace();                    		
                    	}finally{
                    		if(is!=null){
                    			is.close();
                    		}
                    	}
                	}
            	}else{
            		printLog("已下载完成");
            		result= 1;
            	}
            }else{
            	// Any status outside 200-299 returns -1 and leaves the temp file as it is.
            	printLog("请求失败："+statusCode);
            	result= -1;
            }
            
		} catch (Exception e) {
			// Connect or socket timeouts (10 seconds each, set above) and other I/O errors end
			// here with -1.
			e.printStackTrace();
			result =  -1 ;
		} 
		return result;
	}
	private static void printLog(String log){
		LogManager.d(log);
	}
}
