/*
 * Downloads an article's comments through ArticleCommentManager in the background and passes the
 * resulting list to a CallBack on the main thread. Params are CallBack, Context and the request
 * JSONObject; the callback field is set in doInBackground before onPostExecute reads it.
 */
package com.evdazo.voc.module.news;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import org.json.JSONObject;

/**
 * 异步下载新闻评论
 *
 */
public class GetArticleCommentFromServerTask extends
		AsyncTask<Object, Object, List<ArticleCommentBean>> {
	private CallBack callback;

	public GetArticleCommentFromServerTask() {
	}

	protected void onPreExecute() {
		super.onPreExecute();

	}

	protected List<ArticleCommentBean> doInBackground(Object... params) {
		callback = (CallBack) params[0];
		Context context = (Context) params[1];
		JSONObject jsonObject = (JSONObject) params[2];

		return ArticleCommentManager.getArticleCommentFromServer(context, jsonObject);
	}

	protected void onPostExecute(List<ArticleCommentBean> result) {
		super.onPostExecute(result);
		// 返回下载数据
		callback.doCallBack(result);

	}

}
