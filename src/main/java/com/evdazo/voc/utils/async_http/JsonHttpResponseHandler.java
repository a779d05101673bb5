/*
 * Parses replies as JSON objects and routes them by their result field. Only accepted replies
 * reach onSuccess and refresh the cache; parse errors and other replies go to onFailure with
 * whatever JSON could be read.
 */
package com.evdazo.voc.utils.async_http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON 回复的回调。只有 result 为 true（布尔值或字符串 "true"）的回复进入 onSuccess，
 * 其它回复连同内容进入 onFailure，页面从中读取 notice、description。
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

	public void onSuccess(JSONObject response) {
	}

	public void onSuccess(int statusCode, JSONObject response) {
		// Lets subclasses override either onSuccess form.
		onSuccess(response);
	}

	/**
	 * errorResponse 在网络错误或回复不是 JSON 时为 null
	 */
	public void onFailure(Throwable e, JSONObject errorResponse) {
	}

	public void onFailure(Throwable e, JSONArray errorResponse) {
	}

	@Override
	protected void handleSuccessMessage(int statusCode, String content) {
		// Overrides without calling the parent, so rejected or unparseable replies never overwrite
		// the cache.
		JSONObject response;
		try {
			response = new JSONObject(content);
		} catch (Exception e) {
			// Non-object content becomes a failure, with the text still parsed there for an array
			// or object.
			handleFailureMessage(e, content);
			return;
		}
		// optBoolean also accepts the string "true".
		if (response.optBoolean("result")) {
			saveCache(content);
			onSuccess(statusCode, response);
		} else {
			// The notice field becomes the exception message; a missing notice gives an empty
			// message.
			onFailure(new Exception(response.optString("notice")), response);
		}
	}

	@Override
	protected void handleFailureMessage(Throwable e, String content) {
		Object json = null;
		try {
			if (content != null) {
				// Parse errors are ignored, leaving json null.
				json = new JSONTokener(content).nextValue();
			}
		} catch (JSONException ex) {
		}
		if (json instanceof JSONArray) {
			onFailure(e, (JSONArray) json);
		} else {
			// Anything that is not an array or object arrives as a null errorResponse.
			onFailure(e, json instanceof JSONObject ? (JSONObject) json : null);
		}
	}
}
