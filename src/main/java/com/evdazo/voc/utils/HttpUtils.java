/*
 * Moves data between HTTP, local files and DOM trees: some methods copy a response stream into a
 * file and report a boolean, others hand a stream to a new DocumentBuilder and return a Document
 * or NodeList, or null on failure. The short overloads only supply defaults (UTF-8, 30 s for GET,
 * 20 s for POST) and delegate. No state is shared between calls. Errors are caught and logged,
 * mostly through LogUtil.ex, and are never thrown to the caller.
 */
package com.evdazo.voc.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class HttpUtils {
	
	/**
	 * Returns true only when fileName could be newly created and the whole stream was copied into
	 * it; a malformed URL or any I/O error is logged and gives false.
	 */
	public boolean getHttpResponseToFile(String destUrl,String fileName){
		byte[] buf=new byte[1024];
		try {
			URL url = new URL(destUrl);
			InputStream is = url.openConnection().getInputStream();
			File savefile = new File(fileName);
	        // An existing file is deleted so that createNewFile can succeed. Otherwise the parent
	        // folder is the text before the last '/', so "a/b/c.xml" creates "a/b"; this means
	        // fileName needs a '/'.
	        if(savefile.exists()){
	        	savefile.delete();
	        }
	        else{
	        	File createPath = new File(fileName.substring(0,fileName.lastIndexOf("/")));
	        	createPath.mkdirs();
	        }	        
	        if(savefile.createNewFile()){	        	
	        	FileOutputStream fos = new FileOutputStream(fileName, true);
	        	// Copies in chunks of up to 1024 bytes; size is the count actually read, and read
	        	// returns -1 at the end of the stream.
	        	for(int size = 0;(size = is.read(buf)) != -1;){
	        		fos.write(buf, 0, size);
	        	}	        	
	            fos.close();
	            is.close();
	            
	            File f = new File(fileName);
	            if(f.exists()){
	            	
	            }
	            
	            return true;
	        }
	        return false;
		} catch (MalformedURLException e) {
			LogUtil.ex(e);
			return false;
		} catch(IOException e){
			LogUtil.ex(e);
			return false;
		}
		
	}
	/**
	 * 使用post从url中取数据并写到文件中
	 * @param url
	 * @param parmas
	 * @param fileName
	 * @return
	 */
	public static boolean getHttpResponseToFile(String url,Hashtable<String,String> parmas,String fileName){
		// Sends parmas as an urlencoded form POST. Only a 200 response is written to fileName. An
		// empty url, null or empty parmas, another status or a caught exception leave success
		// false.
		boolean success=false;
		byte[] buf=new byte[1024];
		
		if(!url.equals("") && parmas!=null && parmas.size()>0){
			try{
				HttpClient httpclient = new DefaultHttpClient();
	            // Each Hashtable entry becomes one form field, in the Hashtable's unspecified key
	            // order.
	            Enumeration<String> keys = parmas.keys();
	            List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>(parmas.size());
	            HttpPost httppost = new HttpPost(url);
	            while (keys.hasMoreElements()){
					String key = keys.nextElement();
					nameValuePairs.add(new BasicNameValuePair(key, parmas.get(key))); 
				}
	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	            
	            //post
            	HttpResponse response=httpclient.execute(httppost);
            	if (response.getStatusLine().getStatusCode() == 200) { 
            		InputStream is = response.getEntity().getContent();
            		BufferedInputStream bis = new BufferedInputStream(is);
            		// Opened without append, so an existing file is overwritten; unlike the
            		// instance overload, no folders are made.
            		FileOutputStream fos = new FileOutputStream(fileName);
                	for(int size = 0;(size = bis.read(buf)) != -1;){
                		fos.write(buf, 0, size);
                	}	        	
                    fos.close();
                    bis.close();
                    success=true;
            	}            	
			}
			catch(UnsupportedEncodingException e){
				LogUtil.ex(e);				
			}
			catch(IOException e){
				LogUtil.ex(e);				
			}
		}		
		return success;
	}
	
	public static Document getXmlToDoc(String curl)
	{
		return getXmlToDoc(curl,"utf-8");
	}
	/**
	 * 读本地的xml文件并转成Document对象
	 * @param curl
	 * @param encoding
	 * @return
	 */
	public static Document getXmlToDoc(String curl,String encoding)
	{
		// curl is a local file path, not a URL. The encoding is handed to the parser with the byte
		// stream, and any failure prints a stack trace and returns null.
		Document doc=null;
		try
		{
			File f=new File(curl);
			InputStream is=new FileInputStream(f);
			InputSource iss=new InputSource(is);			
			iss.setEncoding(encoding);
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			DocumentBuilder dom=factory.newDocumentBuilder();
			doc=dom.parse(iss);
		}catch(Exception e)
		{
			e.printStackTrace();
			doc=null;
		}
		return doc;
	}
	
	public static Document getRemoteXmlToDoc(String curl)
	{
		// 30*1000 ms is used for both the connect and the read timeout.
		return getRemoteXmlToDoc(curl,30*1000);
	}
	
	/**
	 * 链接xml文件并转成Document对象
	 * @param curl
	 * @param timeout
	 * @return
	 */
	public static Document getRemoteXmlToDoc(String curl,int timeout)
	{
	    HttpURLConnection conn=null;
	    Document doc=null;
		try
		{
			URL url=new URL(curl);			
        	conn=(HttpURLConnection) url.openConnection();
        	conn.setDoInput(true);//允许输入
    		conn.setRequestMethod("GET");  //使用GET方法  

    		conn.setRequestProperty("Content-Type", "text/xml");  
    		conn.setRequestProperty("Charset", "UTF-8"); 
    		
    		conn.setReadTimeout(timeout);
			conn.setConnectTimeout(timeout);
    		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
    		DocumentBuilder dom=factory.newDocumentBuilder();
    		// getInputStream sends the request. An error status throws IOException, so doc stays
    		// null, and finally still disconnects. normalize merges adjacent text nodes.
    		doc=dom.parse(conn.getInputStream());
    		doc.getDocumentElement().normalize();
		}
		catch(Exception e)
		{
			LogUtil.ex(e);
		}
		finally
		{
	        if(conn!=null)
	          conn.disconnect();
		}
	    return doc;
	}
	
	public static Document sendPost(String strUrl,String outString)
	{
		return sendPost(strUrl, outString, 20000);
	}
	/**
	 *  post方式提交xml数据，返回从链接得到的xml文件的Document对象
	 * @param strUrl
	 * @param outString
	 * @param timeout
	 * @return
	 */
	public static Document sendPost(String strUrl,String outString,int timeout)
	{
		// Writes outString as the UTF-8 request body, then parses the reply as XML. Returns null
		// on any exception, after finally has disconnected.
		HttpURLConnection conn=null;
		Document doc=null;
		try
		{
        	URL url=new URL(strUrl);
        	conn=(HttpURLConnection) url.openConnection();
        	
			conn.setReadTimeout(timeout);
			conn.setConnectTimeout(timeout);
        	
        	conn.setDoInput(true);//允许输入
        	// setDoOutput(true) must come before getOutputStream, otherwise that call throws.
        	conn.setDoOutput(true);//允许输出
    		conn.setRequestMethod("POST");  //使用POST方法  

    		conn.setRequestProperty("Content-Type", "text/xml");  
    		conn.setRequestProperty("Charset", "UTF-8");  
    		OutputStreamWriter out=new OutputStreamWriter(conn.getOutputStream(),"utf-8");    		
    		out.write(outString);
    		out.flush();
    		// Closing the writer ends the body before the response is read.
    		out.close();
    		DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
    		DocumentBuilder db=dbf.newDocumentBuilder();
    		doc=db.parse(conn.getInputStream());
    		doc.getDocumentElement().normalize();
		}
		catch(Exception e)
		{
		    LogUtil.ex(e);
		    return null;
		}
		finally
		{
	        if(conn!=null)
	        	conn.disconnect();
		}
		return doc;		
	}
	
	/**
	 * 读xml中的节点	
	 * @param url
	 * @param str
	 * @return
	 */
	public static NodeList getNodeFromXML(String url,String str){
		NodeList root=null;
		String nmsurl=url;
		try {
		// The stream is read as characters in the platform default charset, and no timeout is set.
		InputSource is=new InputSource(new InputStreamReader(new URL(nmsurl).openStream()));
        DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
        DocumentBuilder dom=factory.newDocumentBuilder();
        Document doc=dom.parse(is);
        // Returns every element named str in document order, or null if any earlier step threw.
        root=doc.getElementsByTagName(str);
		} catch (Exception e) {
			LogUtil.ex(e);
		}
		return root;
	}
	
	/**
	 * Reads is to its end, decoding each chunk of up to 100 bytes with the default charset, and
	 * logs the text under clz through LogUtil.d.
	 */
	private static void printResponse(Class<?> clz,InputStream is)
	{
		try{
			String retStr="";
		    byte[] b=new byte[100];
		    int len=0;			    
		    while((len=is.read(b))>0)				    	
		    	retStr=retStr+new String(b,0,len);			    
		    LogUtil.d(clz, "[XML]: "+retStr);
		}
		catch(Exception ex)
		{
			LogUtil.ex(ex);
		}
	}
	
	/**
	 * On an exception, returns whatever text was read before it, or "" if nothing was read.
	 */
	private static String readInputStream(InputStream is)
	{
		String retStr="";
		try{
		    byte[] b=new byte[100];
		    int len=0;			    
		    while((len=is.read(b))>0)				    	
		    	retStr=retStr+new String(b,0,len);			    
		    return retStr;
		}
		catch(Exception ex)
		{
			LogUtil.ex(ex);
		}
		return retStr;
	}
	

	/**
	 * 下载远程文件并保存到本地
	 * @param strUrl
	 * @param toFileName
	 * @return
	 */
	public static boolean getRemoteFile(String strUrl,String toFileName)
	{
		boolean result=false;
		InputStream inputStream=null;
		FileOutputStream fileOutStream=null;
		try
		{				
			int len;			
			URL url=new URL(strUrl);
			// For ordinary content getContent yields an InputStream; any other type makes the cast
			// throw, which is caught and gives false.
			inputStream=(InputStream)url.getContent();
			File file=new File(toFileName);
			FileUtils.createDirs(file.getParent(), true);
			if(file.exists())
			{
				file.delete();
			}
			fileOutStream=new FileOutputStream(file);
			// A null stream still leaves an empty file and returns true.
			if(inputStream!=null)
			{
				while((len=inputStream.read())!=-1){
					fileOutStream.write(len);
				}
			}
			result=true;
		}
		catch(Exception ex)
		{	
			LogUtil.ex(ex);
			result=false;
		}
		finally
		{
			// Both streams are closed on every path, and close errors are ignored so they never
			// change result.
			try
			{				
				if(inputStream!=null)
				{
					inputStream.close();
				}
				if(fileOutStream!=null)
				{
					fileOutStream.close();
				}				
			}
			catch(Exception ex2)
			{				
			}
		}
		return result;
	}
	
	public static void main(String[] args) {

	}

}
