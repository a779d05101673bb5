/*
 * Loads one module's category list from the local database in the background and hands it to a
 * CallBack. The expected params are CallBack, Context and an Integer moduleType in that order; any
 * other order fails the casts.
 */
package com.evdazo.voc.module.news;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

/**
 * 异步获取新闻栏目分类
 *
 */
public class GetArticleCatagoryFromDBTask extends
		AsyncTask<Object, Object, List<ArticleCategoryBean>> {
	private CallBack callback;

	public GetArticleCatagoryFromDBTask() {
	}

	protected void onPreExecute() {
		super.onPreExecute();

	}

	protected List<ArticleCategoryBean> doInBackground(Object... params) {
		callback = (CallBack) params[0];
		Context context = (Context) params[1];
		int moduleType = (Integer) params[2];
		return ArticleCatagoryManager.getArticleCatagoryListFromDB(context, moduleType);
	}

	protected void onPostExecute(List<ArticleCategoryBean> result) {
		super.onPostExecute(result);

		callback.doCallBack(result);

	}

}
