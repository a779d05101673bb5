/*
 * Uploads files to a server in two ways. httpUpload sends a whole file in one multipart POST whose
 * query string carries the caller's fields and the file's MD5, and reports back through a plain
 * Handler. uploadBreakpoint first asks the central server how many bytes of the file, keyed by its
 * MD5, it already holds. It then streams the rest from that offset through an HttpURLConnection
 * built by setConnection, reporting start, progress, result and finish to a FileUploadHander.
 * readFileStream, convertStreamToString and getFileNameFromFilePath are stream and path helpers
 * used along these paths.
 */
package com.evdazo.voc.utils;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evdazo.voc.Constants;
import com.evdazo.voc.module.sing.Md5Util;
import com.evdazo.voc.utils.net.Response;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FileUploadUtil {
	public static void httpUpload(String url,HashMap<String, String> map,String filePath,String fileExt,Handler handler) {
		// The extension is normalised to start with a dot, so "mp3" and ".mp3" both become ".mp3".
		if(!fileExt.startsWith(".")){
			fileExt="."+fileExt;
		}
		File fileToUpload=new File(filePath);
		String checkMd5=Md5Util.getFileMD5(fileToUpload);
		// 上传地址
		String requestUrl =url+"?";
		Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();   	 
		 while (iter.hasNext()) {   
		     Map.Entry<String, String> entry = iter.next();   
		     String key=entry.getKey();
		     String val=entry.getValue();
		     // Example: {filename=song} with fileExt "mp3" adds filename=song.mp3&. Values are
		     // URI-encoded but keys are not, and parameter order follows HashMap iteration, which
		     // is not fixed.
		     if(key.equals("filename")&&val.indexOf(".")<0){
		    	 val+=fileExt;
		     }
		     requestUrl +=key+"="+Uri.encode(val);
		     requestUrl +="&";
		 }  
		 // filemd5 closes the query, so an empty map gives url?filemd5=... and the string never
		 // ends with a bare &.
		 requestUrl +="filemd5="+checkMd5;
		Log.d("ii","url = " + requestUrl);
		
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(requestUrl);
		post.addHeader("charset", "UTF-8");
        MultipartEntity me = new MultipartEntity();
		
		try
		{
			String name=fileToUpload.getName();
			// As for "filename": only a name without a dot gets the extension.
			if(name.indexOf(".")<0){
				name+=fileExt;
			}
			
            // 为请求对象添加实体
			me.addPart("file", new InputStreamBody(new FileInputStream(filePath), name));     
			post.setEntity(me);
			HttpResponse resp = client.execute(post);
			// A 200 reply sends message 0 with "response" and "filename". Other statuses and
			// exceptions send message 0 with neither, after the catch.
			if (resp.getStatusLine().getStatusCode() == 200)
			{
				String strResponse=EntityUtils.toString(resp.getEntity());
				Message msg = new Message();
	            Bundle b = new Bundle();
	            b.putString("response", strResponse);
	            b.putString("filename", getFileNameFromFilePath(filePath));
	            msg.setData(b);
	            msg.what =0;
	            handler.sendMessage(msg);// 执行耗时的方法之后发送消给handler
				return ;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * 读写压缩片断，实现可中断可恢复上传
	 * 
	 * @param path
	 * @param handler
	 * @return
	 */
	public static boolean uploadBreakpoint(String path, FileUploadHander handler) {
		boolean result = false;
		try {
			// START goes out first, and the finally block below sends FINISH on every exit,
			// including the early return after a refused info request.
			handler.sendEmptyMessage(FileUploadHander.START_MESSAGE);
			File uploadFile = new File(path);
			long fileSize = uploadFile.length();

			String ex = "";
			// The extension is the text after the last dot and is sent as dataext; a path with no
			// dot after its first character sends an empty one.
			if (path.indexOf(".") > 0)
				ex = path.substring(path.lastIndexOf(".") + 1);
			// The file's MD5 is the upload id in both the info request and the UploadData URL.
			String guid = Md5Util.getFileMD5(uploadFile);
			String getFileInfoUrl = Constants.getCentralInterfaceServer(null) + "ktv/GetUploadDataInfo";

			JSONObject jobj = new JSONObject();
			jobj.put("accountid", Constants.userId);
			jobj.put("updataid", guid);
			jobj.put("datasize", fileSize);
			jobj.put("dataext", ex);

			Response response = new Response();
			JSONObject responseResult = response.execute(getFileInfoUrl, jobj);
			// Refusal means no reply, or a result field other than "true" (case ignored); the
			// server's notice text is sent if present, otherwise the default message.
			if (responseResult == null
					|| !"true".equalsIgnoreCase(responseResult
							.optString("result"))) {
				Message msgFail=new Message();
				msgFail.what=FileUploadHander.FAILURE_MESSAGE;
				if(responseResult!=null&&!StringUtil.isNullOrEmpty(responseResult.optString("notice"))){
					msgFail.obj=responseResult.optString("notice");
				}else{
					msgFail.obj="上传失败，请稍后重试";
				}				
				handler.sendMessage(msgFail);
				return result;
			}

			try {
				// location is how many bytes the server already holds; a missing field throws
				// JSONException into the inner catch, which sends a failure message.
				long offset = responseResult.getLong("location");				
				String strUrlUploadFile = Constants.getCentralInterfaceServer(null)+ "ktv/UploadData?updataid=" + guid;

				// Nothing is left to send, so success carries the info reply as its text and no
				// data connection is opened.
				if (fileSize <= offset) {
					result = true;
					Message m = new Message();
					m.what = FileUploadHander.SUCCESS_MESSAGE;
					m.obj = responseResult.toString();
					handler.sendMessage(m);
				} else {
					BufferedInputStream reader = readFileStream(path);
					// Chunks are 1024 bytes, and reading resumes at offset.
					if (sendDataBufferBreakPoint(reader, strUrlUploadFile, 1024,
							offset, fileSize, handler)) {
						result = true;
					} else {
						sendFailMessage(handler, "");
					}
				}
			} catch (Exception e) {
				LogManager.logEx(e);
				sendFailMessage(handler, "");
			}

		} catch (Exception e) {
			// Exceptions outside the inner try, such as from the info request, are only logged, so
			// the handler sees START and FINISH with no failure message.
			LogManager.logEx(e);
		} finally {

			handler.sendEmptyMessage(FileUploadHander.FINISH_MESSAGE);
		}

		return result;
	}

	
	private static void sendFailMessage(FileUploadHander handler,String strNotice){
		Message msg = new Message();
        msg.what =FileUploadHander.FAILURE_MESSAGE;
        msg.obj=StringUtil.isNullOrEmpty(strNotice)?"上传失败，请稍后重试":strNotice;
        handler.sendMessage(msg);
	}
	
	/**
	 * 上传文件
	 * 
	 * @param buffer
	 * @param strUrl
	 * @param sendBufferZise
	 * @return
	 */
	private static boolean sendDataBufferBreakPoint(
			BufferedInputStream buffer, String strUrl, int sendBufferZise,
			long offset, long totalsize, FileUploadHander handler) {
		boolean flag = false;

		HttpURLConnection httpConn = null;
		// A null stream, which readFileStream returns on error, fails the upload without opening a
		// connection.
		if (buffer == null)
			return false;
		try {
			try {
				URL url = new URL(strUrl);
				httpConn = setConnection(url);

				if (sendBufferZise <= 0)
					sendBufferZise = 1024;

				byte[] sendBuffer = new byte[sendBufferZise];
				int readCount = 0;
				long sleeptime = 200L;

				// Skipping offset bytes lines the local stream up with what the server already
				// has.
				if (offset > 0)
					buffer.skip(offset);
				for (; true;) {
					int size = buffer.read(sendBuffer);
					// At end of file the output stream is closed to end the request body before
					// the reply is read, and the handler gets SUCCESS twice: first with an empty
					// string, then with the reply text.
					if (size <= 0) {
						if (handler != null) {
							Message m = new Message();
							m.what = FileUploadHander.SUCCESS_MESSAGE;
							m.obj = "";
							handler.sendMessage(m);
						}

						LogManager.d("upload complete");

						httpConn.getOutputStream().close();
					
						String reslut = convertStreamToString(httpConn
								.getInputStream());
						LogManager.d("read result complete");

						if (handler != null) {
							Message m = new Message();
							m.what = FileUploadHander.SUCCESS_MESSAGE;
							m.obj = reslut;
							handler.sendMessage(m);
						}
						flag = true;
						break;
					} else {
						// The first getOutputStream call opens the connection configured by
						// setConnection; later calls write to the same request body.
						httpConn.getOutputStream().write(sendBuffer, 0, size);
						httpConn.getOutputStream().flush();
					}

					if (readCount > 0 && readCount % 100 == 0
							&& sleeptime > 1000) {
						sleeptime = 1000;
					}
					readCount++;
					
					LogManager.d("readCount:" + readCount);
					LogManager.d("totalsize:" + totalsize);
					LogManager.d("dowloadsize:"
							+ (readCount * sendBufferZise + offset));

					if (handler != null) {
						// Progress counts whole buffers, e.g. offset 2048 and total 10000 after
						// one 1024-byte chunk give (1024+2048)*100/10000 = 30 by long division
						// before rint.
						int result = (int) Math
								.rint((readCount * sendBufferZise + offset)
										* 100 / totalsize);
						Message m = new Message();
						m.what = FileUploadHander.PROGRESS_MESSAGE;
						m.obj = result;
						handler.sendMessage(m);
					}
				}
			} catch (Exception e) {
				// Any failure mid-stream returns false, and uploadBreakpoint then sends a failure
				// message; the finally block disconnects in every case.
				flag = false;
				LogManager.logEx(e);
			}
		} finally {
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		return flag;
	}

	/**
	 * 读取文件
	 * 
	 * @param filename
	 * @return
	 */
	public static BufferedInputStream readFileStream(String filename) {

		try {
			File file = new File(filename);
			// A null name makes new File throw first, and the catch turns that into null as well;
			// an empty name or a missing file also gives null.
			if (filename == null || filename.equals(""))
				return null;
			BufferedInputStream buffer = new BufferedInputStream(
					new FileInputStream(file));

			return buffer;
		} catch (Exception e) {
			LogManager.logEx(e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Only configures the connection: POST, 20-second connect and read timeouts, output and input
	 * both enabled; nothing is sent until the output stream is first used.
	 */
	public static HttpURLConnection setConnection(URL url) throws IOException,
			ProtocolException {
		// 打开连接
		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
		// Content-Type
		httpConn.setRequestProperty("content-type", "text/xml; charset=utf-8");

		// User-Agent
		httpConn.setRequestProperty("user-agent", "J2me/MIDP2.0");

		// Accept-Language
		httpConn.setRequestProperty("accept-language", "zh-cn");

		// 请求方式
		httpConn.setRequestMethod("POST");

		// 读取超时
		httpConn.setReadTimeout(20000);

		// 连接超时
		httpConn.setConnectTimeout(20000);

		// 是否输出
		httpConn.setDoOutput(true);

		// 是否读入
		httpConn.setDoInput(true);

		return httpConn;
	}

	/**
	 * Uses the platform default charset and ends every line with \n, the last one included, so
	 * "a\r\nb" becomes "a\nb\n"; the stream is closed afterwards, and on an IOException the text
	 * read so far is returned.
	 */
	public static String convertStreamToString(InputStream is) {
		/*
		 * To convert the InputStream to String we use the
		 * BufferedReader.readLine() method. We iterate until the BufferedReader
		 * return null which means there's no more data to read. Each line will
		 * appended to a StringBuilder and returned as String.
		 */
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	//根据文件的路径获取文件名   
	public static String getFileNameFromFilePath(String filePath){
		//使用split方法按“/”分割，返回最后一段
		String[] array = filePath.split("/");   
		// split drops trailing empty strings, so "a/b/c.mp3" gives "c.mp3", "a/b/" gives "b", and
		// a path without "/" comes back unchanged.
		return array[array.length-1];   
	}
}
