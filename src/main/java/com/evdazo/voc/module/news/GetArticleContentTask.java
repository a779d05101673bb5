/*
 * Fetches one article's content through ArticleContentManager in the background and delivers the
 * bean to a CallBack. Params must be, in order, the CallBack, a Context, an Integer message id and
 * a String version.
 */
package com.evdazo.voc.module.news;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 异步下载新闻数据
 *
 */
public class GetArticleContentTask extends AsyncTask<Object, Object, ArticleContentBean> {
	private CallBack callback;

	public GetArticleContentTask() {
	}

	protected void onPreExecute() {
		super.onPreExecute();

	}

	protected ArticleContentBean doInBackground(Object... params) {
		callback = (CallBack) params[0];
		Context context = (Context) params[1];
		int MsgID = (Integer) params[2];
		String version = (String) params[3];
		return ArticleContentManager.getArticleContent(context, MsgID, version);
	}

	protected void onPostExecute(ArticleContentBean result) {
		super.onPostExecute(result);
		// 返回下载数据
		callback.doCallBack(result);

	}

}
