/*
 * Requests categories from the server in the background and reports ArticleCatagoryManager's
 * Boolean result to a CallBack. Params are, in order, the CallBack, an ArticleListUI, an Integer
 * moduleType and the request JSONObject.
 */
package com.evdazo.voc.module.news;

import android.os.AsyncTask;

import org.json.JSONObject;

public class GetArticleCatagoryTask extends
		AsyncTask<Object, Object, Boolean> {
	private CallBack callback;

	protected void onPreExecute() {
		super.onPreExecute();

	}

	protected Boolean doInBackground(Object... params) {
		callback = (CallBack) params[0];
		ArticleListUI context = (ArticleListUI) params[1];
		int moduleType = (Integer) params[2];
		JSONObject jsonObject = (JSONObject) params[3];

		return ArticleCatagoryManager.getArticleCategoryFromServer(context, jsonObject, moduleType);
	}

	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		callback.doCallBack(result);
	}

}
