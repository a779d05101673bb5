/*
 * Runs ArticleListManager.getArticleListFromServer in the background and hands the JSON reply to a
 * CallBack on the main thread. Params are CallBack, Context, the request JSONObject and an Integer
 * moduleType; this task does not write the result to the database.
 */
package com.evdazo.voc.module.news;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * 异步下载新闻列表
 * 
 */
public class GetArticleListTask extends
		AsyncTask<Object, Object, JSONObject> {
	private CallBack callback;

	public GetArticleListTask() {
	}

	protected void onPreExecute() {
		super.onPreExecute();

	}

	protected JSONObject doInBackground(Object... params) {
		callback = (CallBack) params[0];
		Context context = (Context) params[1];
		JSONObject jsonObject = (JSONObject) params[2];
		int moduleType = (Integer) params[3];

		// 得到新闻资讯列表数据
		return ArticleListManager.getArticleListFromServer(context, jsonObject, moduleType);
	}

	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// 返回下载数据
		callback.doCallBack(result);

	}

}
