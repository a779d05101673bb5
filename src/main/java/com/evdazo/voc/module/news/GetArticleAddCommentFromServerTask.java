/*
 * Posts a news comment off the main thread and passes the server reply to a CallBack on the main
 * thread. params must be the CallBack followed by the request JSONObject; the callback is stored
 * in doInBackground and read later in onPostExecute.
 */
package com.evdazo.voc.module.news;

import android.os.AsyncTask;

import com.evdazo.voc.utils.net.Response;

import org.json.JSONObject;

/**
 * 异步提交新闻评论
 *
 */
public class GetArticleAddCommentFromServerTask extends
		AsyncTask<Object, Object, Object> {
	private CallBack callback;

	public GetArticleAddCommentFromServerTask() {
	}

	protected void onPreExecute() {
		super.onPreExecute();

	}

	protected Object doInBackground(Object... params) {
		callback = (CallBack) params[0];
		JSONObject jsonObject = (JSONObject) params[1];
		String uri = "http://news.example/news/AddNewsComment";
		return new Response().execute(uri, jsonObject);
	}

	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// 返回下载数据
		callback.doCallBack(result);

	}

}
