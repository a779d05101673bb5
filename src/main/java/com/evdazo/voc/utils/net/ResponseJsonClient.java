/*
 * Network helpers for signed form posts and plain GETs. post normalizes the ContentValues through
 * formatePar, copies them into JsonRequestParams and signs them with Response.getVerify as an
 * Md5Verify query parameter. It then appends the common parameters and posts through a shared
 * AsyncHttpClient created on first use. getCache rebuilds the same signed URL plus the parameter
 * string and reads a cached file named by its MD5, so both methods must build URLs the same way
 * for lookups to match. doGet and getRemoteString are blocking GETs that return the body text, or
 * an empty string on failure.
 */
package com.evdazo.voc.utils.net;

import android.content.ContentValues;

import com.evdazo.voc.Constants;
import com.evdazo.voc.utils.FileUtils;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.AsyncHttpClient;
import com.evdazo.voc.utils.async_http.AsyncHttpResponseHandler;
import com.evdazo.voc.utils.async_http.JsonRequestParams;
import com.evdazo.voc.utils.async_http.SyncHttpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.GetMethod;

public class ResponseJsonClient {
	private static AsyncHttpClient client = null;
	private static SyncHttpClient sClient = null;
	
	public static void get(String action, JsonRequestParams params,
			AsyncHttpResponseHandler responseHandler) {		
		if (client == null){
			client = new AsyncHttpClient();
		}
		client.get(action, params, responseHandler);
	}
	
	/**
	 * Blocking GET that sets the query string only when it is non-empty and decodes the body with
	 * the given charset. With pretty set, line breaks are kept as the platform separator;
	 * otherwise lines are joined. A non-200 status or an error returns "", and the connection is
	 * always released in finally.
	 */
	public static String doGet(String url, String queryString, String charset, boolean pretty) {
        StringBuffer response = new StringBuffer();
        HttpClient client = new HttpClient();
        HttpMethod method = new GetMethod(url);
        try {
            if (!StringUtil.isNullOrEmpty(queryString))
                method.setQueryString(queryString);
            client.executeMethod(method);
            if (method.getStatusCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream(), charset));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (pretty)
                        response.append(line).append(System.getProperty("line.separator"));
                    else
                        response.append(line);
                }
                reader.close();
            }
        } catch (URIException e) {
        	LogManager.logEx(e);
        } catch (IOException e) {
        	LogManager.logEx(e);
        } finally {
            method.releaseConnection();
        }
        return response.toString();
	}
	
	/**
	 * Blocking GET over HttpURLConnection that returns "" on any failure; the connection is
	 * disconnected in finally.
	 */
	public static String getRemoteString(String strUrl) {
		URL url;
		HttpURLConnection conn = null;
		String result = "";
		try {
			url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "text/xml");
			conn.setRequestProperty("Charset", "UTF-8");
			result = inputStream2String(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
	
	/**
	 * Uses the platform default charset and drops line breaks, so "a\nb" becomes "ab".
	 */
	static String inputStream2String(InputStream is) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		StringBuffer buffer = new StringBuffer();
		for (String line = ""; (line = in.readLine()) != null; buffer.append(line))
			continue;
		return buffer.toString();
	}
	
	public static String getSyn(String url){
		return getRemoteString(url);
	}

	public static void post(String action, ContentValues params, Boolean isCache,
			AsyncHttpResponseHandler responseHandler) {
		post(action, params, null, isCache, responseHandler);
	}

	public static void post(String action, ContentValues params,
			InputStream fileStream, Boolean isCache, AsyncHttpResponseHandler responseHandler) {
		try {
			if (client == null){
				client = new AsyncHttpClient();
			}
			// formatePar changes and returns the caller's own ContentValues, or a new one when
			// null, so the accountid rewrite is visible to the caller.
			ContentValues values = formatePar(params);
			JsonRequestParams requestParam = new JsonRequestParams();
			if (values.size() > 0){
				Map.Entry<String, Object> m;
				Iterator<Map.Entry<String, Object>> it = values.valueSet().iterator();
				while (it.hasNext()){
					m = it.next();				
					// A null value is sent as "", which matches getVerify(ContentValues) signing
					// it as "key=", so the body and the signature agree.
					requestParam.put(m.getKey(), 
						m.getValue()==null?"":m.getValue().toString());
				}
			}
			// The signature covers the same normalized values that go into the body.
			String verifycode = Response.getVerify(values);
			String strUrl = action;
			if (action.contains("?")){
				strUrl = strUrl + "&Md5Verify=" + verifycode;
			}
			else
			{
				strUrl = strUrl + "?Md5Verify=" + verifycode;
			}
			strUrl = strUrl + Response.getCommenPar();
			LogManager.d("request:" + strUrl + "_" + requestParam.toString());
			client.post(strUrl, requestParam, isCache, responseHandler);
		} catch (Exception e) {
			LogManager.logEx(e);
		}
	}
	
	// An empty accountid is sent as "0"
	private static ContentValues formatePar(ContentValues params){
		if (params == null){
			params = new ContentValues();
		}
		// Applies only when the key is present with a null or empty value; an absent key stays
		// absent.
		if (params.containsKey("accountid") && StringUtil.isNullOrEmpty(params.getAsString("accountid"))){
				params.remove("accountid");
				params.put("accountid", "0");
		}
		return params;
	}
	
	public static String getCache(String action, ContentValues params){
		String reslut = "";
		try{
			JsonRequestParams requestParam = new JsonRequestParams();
			ContentValues values = formatePar(params);
			if (values.size() > 0){
				Map.Entry<String, Object> m;
				Iterator<Map.Entry<String, Object>> it = values.valueSet().iterator();
				while (it.hasNext()){
					m = it.next();				
					requestParam.put(m.getKey(), m.getValue().toString());
				}
			}
			String verifycode = Response.getVerify(values);
			String strUrl = action;
			if (action.contains("?")){
				strUrl = strUrl + "&Md5Verify=" + verifycode;
			}
			else
			{
				strUrl = strUrl + "?Md5Verify=" + verifycode;
			}
			strUrl = strUrl + Response.getCommenPar();
			// This string is used only as input to the cache-file name, so it must match what
			// stored the cache entry.
			strUrl = strUrl + "?" + requestParam.getParamString();
			// Cache file is named after the MD5 of the full request
			strUrl = Constants.STORE_CACHE + StringUtil.toMD5(strUrl);
			File f = new File(strUrl);
			// A missing file returns "", and so does any read error caught below.
			if (f.exists()){
				reslut = FileUtils.readFile(strUrl, "utf-8");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return reslut;
	}
}
