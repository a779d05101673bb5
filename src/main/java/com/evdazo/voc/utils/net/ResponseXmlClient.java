/*
 * Posts ContentValues as XML request parameters through a shared AsyncHttpClient created on first
 * use. Every value is sent as its toString text, and a "reqhash" is added as an MD5 of the
 * ContentValues text plus a salt. The four-argument post passes no file stream.
 */
package com.evdazo.voc.utils.net;

import android.content.ContentValues;

import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.AsyncHttpClient;
import com.evdazo.voc.utils.async_http.AsyncHttpResponseHandler;
import com.evdazo.voc.utils.async_http.XmlRequestParams;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

public class ResponseXmlClient {
	private static AsyncHttpClient client = null;

	public static void get(String action, XmlRequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		if (client == null){
			client = new AsyncHttpClient();
		}
		client.get(action, params, responseHandler);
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
			XmlRequestParams requestParam = new XmlRequestParams();
			Map.Entry<String, Object> m;
			Iterator<Map.Entry<String, Object>> it = params.valueSet().iterator();
			while (it.hasNext()){
				m = it.next();				
				// Any exception in this loop or below is logged, and then nothing is sent.
				requestParam.put(m.getKey(), m.getValue().toString());
			}
			LogUtil.d("req:" + params.toString());
			// The hash covers ContentValues.toString() of the input, not the built XML parameters.
			requestParam.put(
					"reqhash",
					StringUtil.toMD5(params.toString()
							+ "YOUR_REQHASH_SALT"));
			// isCache is forwarded unchanged to the shared client.
			client.post(action, requestParam, isCache, responseHandler);
		} catch (Exception e) {
			LogUtil.ex(e);
		}
	}
	
}
