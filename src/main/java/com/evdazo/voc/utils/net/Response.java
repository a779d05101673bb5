/*
 * Sends signed JSON POST requests synchronously and builds the signing pieces that the other
 * clients reuse. execute serializes the body and appends an Md5Verify query parameter from
 * getVerify, then the common ua/platform/version/channel parameters from getCommenPar. It hands
 * the URL and body to sendPost, which returns the parsed JSON reply or null. Socket and
 * host-lookup failures become a synthetic reply with result "false" and a notice, so callers read
 * the same fields in both cases. The ContentValues form of getVerify signs form-style parameters
 * for ResponseJsonClient.
 */
package com.evdazo.voc.utils.net;

import android.content.ContentValues;

import com.evdazo.voc.Constants;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.StringUtil;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Response {

	String notice;
	Response response;
	boolean result;
    private String userId = "";

    public boolean isResult() {
        return result;
    }
    public void setResult(boolean result) {
        this.result = result;
    }
    public String getNotice() {
        return notice;
    }
    public void setNotice(String notice) {
        this.notice = notice;
    }
    
	/**
	 * When jobj is null the body is empty and the URL gets neither the signature nor the common
	 * parameters.
	 */
	public JSONObject execute(String strUrl, JSONObject jobj) {
		JSONObject result = null;
		try {
			String strPar = "";
			if (jobj!=null){
				strPar = jobj.toString();				
				// For example, a path "/api/a" becomes "/api/a?Md5Verify=<hash>", while
				// "/api/a?x=1" becomes "/api/a?x=1&Md5Verify=<hash>".
				String verify = "Md5Verify=" + getVerify(jobj);
				if (strUrl.contains("?")){
					strUrl = strUrl + "&" + verify;
				}
				else
				{
					strUrl = strUrl + "?" + verify;
				}
				// getCommenPar output starts with "&", so it can follow the Md5Verify parameter
				// directly.
				strUrl = strUrl + getCommenPar();
			}			
			// Any exception raised here or earlier is printed, and null is returned.
			result = sendPost(strUrl, strPar);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
    
    private static ExecutorService executorService = Executors.newFixedThreadPool(5);	
    
    private static JSONObject sendPost(String strUrl, String outString) {		
    	JSONObject result = null;    	
    	try {    		
    		LogUtil.d("send: " + outString);
    		BasicHttpParams httpParams = new BasicHttpParams();
    		// Connect timeout is 20 s and read timeout is 30 s. A new client is built on every
    		// call, so no connection is reused between requests.
    		HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
    		HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
    		HttpPost request = new HttpPost(strUrl);
    		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
    		request.setHeader("Content-Type", "charset=UTF-8");
    		StringEntity se = new StringEntity(outString, "UTF-8");
    		request.setEntity(se);
    		HttpResponse httpResponse = httpClient.execute(request);
    		// A status other than 200 leaves result null, and the body is not read.
    		if (httpResponse.getStatusLine().getStatusCode() == 200) {
    			String strResponse = EntityUtils.toString(httpResponse.getEntity());
    			LogUtil.d("return: " + strResponse);
    			result = new JSONObject(strResponse);
    		}
    	}
    	catch (SocketException e) {    		
    		LogUtil.ex(e);
            try{
	            result = new JSONObject();
	            result.put("result", "false");
	            result.put("notice", "网络连接失败，请检查手机网络设置");
            }catch(Exception ex){
                ex.printStackTrace();
                result=null;
            }
    	}
    	catch (UnknownHostException e) {
    		LogUtil.ex(e);
            try{
                result = new JSONObject();
                result.put("result", "false");
                result.put("notice", "网络连接失败，请检查手机网络设置");
            }catch(Exception ex){
                ex.printStackTrace();
                result=null;
            }
    	} 
    	catch (Exception e) {
    		LogUtil.ex(e);
            result=null;
    	}
    	return result;
    }
    
	/**
	 * Runs a request the caller has already built, using a default client with no timeouts set
	 * here. It returns null on a non-200 status or on any exception.
	 */
	public static JSONObject postRequest(HttpPost request) {
		JSONObject result = null;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			request.setHeader("Content-Type", "charset=UTF-8");
			HttpResponse httpResponse = httpClient.execute(request);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {				
				String retSrc = EntityUtils.toString(httpResponse.getEntity());
				result = new JSONObject(retSrc);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
    
	// MD5 over the key-sorted parameters plus the shared password
	public static String getVerify(JSONObject json){
		String result = "";
		ArrayList<String> list = new ArrayList<String>();   
		try {
			 @SuppressWarnings("rawtypes")
			Iterator it = json.keys();
			 while (it.hasNext()) {   
				 list.add(it.next().toString());
			 }
			 // Keys are sorted in their original case and lowercased only when written. For
			 // example, {"B":2,"a":1} sorts as "B","a" and hashes "b=2&a=1&password=<password>".
			 // With no keys, the hashed text starts with "&password=".
			 Collections.sort(list);
			 for(int i =0;i<list.size();i++){	  
				 if (StringUtil.isNullOrEmpty(result)){
					 result = list.get(i).toLowerCase() + "=" + json.get(list.get(i)).toString();	 
				 }
				 else{
					 result = result + "&" + list.get(i).toLowerCase() + "=" + json.get(list.get(i)).toString();	 
				 }
			 }
			 result = result + "&password=" + Constants.password;
			 result = StringUtil.toMD5(result);
		} catch (Exception e) {
			e.printStackTrace();
		}			
		return result;
	}
	
	/**
	 * Same scheme as the JSON variant, except that a null value signs as "key=" with an empty
	 * value.
	 */
	public static String getVerify(ContentValues cv){
		String result = "";
		ArrayList<String> list = new ArrayList<String>();  
		Map.Entry<String, Object> m;
		try {
			Iterator<Map.Entry<String, Object>> it = cv.valueSet().iterator();
			 while (it.hasNext()) { 
				 m = it.next();
				 list.add(m.getKey());
			 }
			 Collections.sort(list);
			 for(int i =0;i<list.size();i++){
				 String strValue;
				 if (cv.get(list.get(i)) != null){
					 strValue = cv.get(list.get(i)).toString();					 
				 }
				 else{
					 strValue = "";
				 }
				 if (StringUtil.isNullOrEmpty(result)){
					 result = list.get(i).toLowerCase() + "=" + strValue;	 
				 }
				 else{
					 result = result + "&" + list.get(i).toLowerCase() + "=" + strValue;	 
				 }
			 }
			 result = result + "&password=" + Constants.password;
			 result = StringUtil.toMD5(result);
		} catch (Exception e) {
			e.printStackTrace();
		}			
		return result;
	}
	
	/**
	 * Returns an empty string if building fails, so callers then append nothing.
	 */
	public static String getCommenPar(){
		String result = "";
		try{
			result = "&ua=" +  Engine.getUaForUrl() + "&platform=android&version=" + Constants.version + "&channel=" + Constants.Baidu_CHANNEL;
		}catch(Exception e){
			LogManager.logEx(e);
		}
		return result;
	}

    /**
     * Single-method callback for handing a parsed JSON reply back to the caller.
     */
    public interface ResponseCallback {
        void doCallback(JSONObject result);
    }
}
