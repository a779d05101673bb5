/*
 * Runs VideoListManager.getVideoListFromServer off the UI thread and passes the returned list to a
 * CallBack on completion. Parameters are positional: CallBack, Context, request JSONObject, then
 * module type as an Integer.
 */
package com.evdazo.voc.module.video;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import org.json.JSONObject;

public  class GetVideoListFromServerTask extends AsyncTask<Object, Object, List<VideoListItem>> {

	
	private CallBack callback;
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected List<VideoListItem> doInBackground(Object... params) {
		callback = (CallBack) params[0];
		Context context= (Context)params[1];
		JSONObject request=(JSONObject)params[2];
		// A null or non-Integer fourth parameter fails here with an exception on the background
		// thread.
		int moduleType=(Integer)params[3];
		return VideoListManager.getVideoListFromServer(context, request, moduleType);
	}

	@Override
	protected void onPostExecute(List<VideoListItem> result) {
		super.onPostExecute(result);
		callback.doCallBack(result);
	}
}
