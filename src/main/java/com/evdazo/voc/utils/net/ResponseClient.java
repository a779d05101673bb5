/*
 * Posts requests through one shared AsyncHttpClient that is created on first use. Each post
 * overload turns its parameters (Bundle, entry collection or ContentValues) into a JSONObject and
 * ends in the five-argument post. That method sends a lowercased action field, the JSON text as
 * "req", an optional file stream, and a "reqhash" made as an MD5 of the JSON text plus a salt.
 * Replies go to the given AsyncHttpResponseHandler.
 */
package com.evdazo.voc.utils.net;

import android.content.ContentValues;
import android.os.Bundle;

import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.AsyncHttpClient;
import com.evdazo.voc.utils.async_http.AsyncHttpResponseHandler;
import com.evdazo.voc.utils.async_http.RequestParams;

import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ResponseClient {
	/**
	 * Shared by every get and post; whichever call comes first creates it.
	 */
	private static AsyncHttpClient client = null;

	public static void get(String action, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		if (client == null){
			client = new AsyncHttpClient();
		}
		client.get(action, params, responseHandler);
	}

	public static void post(String action, Bundle params, Boolean isCache,
			AsyncHttpResponseHandler responseHandler) {
		JSONObject json = null;
		try{
			json = new JSONObject();
	        // If a put fails, the exception is logged and the partly filled object is still
	        // posted.
	        for (String key: params.keySet()) {
	            json.put(key, params.get(key));
	        }
		}
		catch(Exception e){
			LogUtil.ex(e);
		}
		post(action, json, isCache, responseHandler);
	}
	
	public static void post(String action,
			Collection<Map.Entry<String, Object>> params, Boolean isCache,
			AsyncHttpResponseHandler responseHandler) {		
		JSONObject json = null;
		try{
			json = new JSONObject();
			Iterator<Map.Entry<String, Object>> it =  params.iterator();
			Map.Entry<String, Object> m;
			while(it.hasNext()) {
				m = it.next();
				json.put(m.getKey(), m.getValue());
			}			
		}catch(Exception e){
			LogUtil.ex(e);
		}
		
		post(action, json, isCache, responseHandler);
	}

	public static void post(String action, ContentValues params, Boolean isCache,
			AsyncHttpResponseHandler responseHandler) {
		// ContentValues delegate to the entry-collection overload through their valueSet.
		post(action, params.valueSet(), isCache, responseHandler);
	}

	public static void post(String action, JSONObject params,
			InputStream fileStream, AsyncHttpResponseHandler responseHandler) {
		post(action, params, fileStream, false, responseHandler);
	}
	
	public static void post(String action, JSONObject params, Boolean isCache,
			AsyncHttpResponseHandler responseHandler) {
		post(action, params, null, isCache, responseHandler);
	}

	public static void post(String action, JSONObject params,
			InputStream fileStream, Boolean isCache, AsyncHttpResponseHandler responseHandler) {
		try {
			if (client == null){
				client = new AsyncHttpClient();
			}
			RequestParams requestParam = new RequestParams();
			// Only the form field is lowercased; the URL given to client.post is the action
			// exactly as passed.
			requestParam.put("action", action.toLowerCase());
			// An empty object sends no "req" field, but reqhash is still computed over its text
			// "{}".
			if (params != null && params.length() > 0)
				requestParam.put("req", params.toString());
			LogUtil.d("req:" + params.toString());
			if (fileStream != null)
				requestParam.put("file", fileStream);
			requestParam.put(
					"reqhash",
					StringUtil.toMD5(params.toString()
							+ "YOUR_REQHASH_SALT"));
			// If anything above throws, the exception is logged and no request is sent.
			client.post(action, requestParam, isCache, responseHandler);
		} catch (Exception e) {
			LogUtil.ex(e);
		}
	}
	
}
