/*
 * Posts the request JSONObject from params[1] to the live-list endpoint in the background, then
 * gives the raw response to the CallBack from params[0] on the UI thread.
 */
package com.evdazo.voc.module.video;

import android.os.AsyncTask;

import com.evdazo.voc.Constants;
import com.evdazo.voc.utils.net.Response;

import org.json.JSONObject;

class GetVideoListTask extends AsyncTask<Object, Object, Object> {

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
		super.onPostExecute(result);
		callback.doCallBack(result);
	}
}
