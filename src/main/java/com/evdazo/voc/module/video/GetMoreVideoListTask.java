/*
 * Sends a request to the live-list endpoint on a background thread and hands the raw response to a
 * CallBack on the UI thread. Parameters are positional: params[0] is the CallBack, params[1] the
 * request JSONObject; further entries are ignored.
 */
package com.evdazo.voc.module.video;

import android.os.AsyncTask;

import com.evdazo.voc.Constants;
import com.evdazo.voc.utils.net.Response;

import org.json.JSONObject;

class GetMoreVideoListTask extends AsyncTask<Object, Object, Object> {

	private CallBack callback;
 
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {
		callback = (CallBack) params[0];
		JSONObject jsonObject=(JSONObject) params[1];
		Response response = new Response();
		return response.execute(Constants.INTERFACE_VIDEO_GET_LIVE_LIST, jsonObject);
	}

	@Override
	protected void onPostExecute(Object result) {
		callback.doCallBack(result);
		super.onPostExecute(result);
	}
}
