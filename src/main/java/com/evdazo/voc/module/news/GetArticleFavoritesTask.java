/*
 * Downloads a module's favourite news list in the background and passes the raw JSON reply to a
 * CallBack. Params are the CallBack, the request JSONObject and an Integer moduleType, which is
 * appended to the endpoint as a query parameter.
 */
package com.evdazo.voc.module.news;

import android.os.AsyncTask;

import com.evdazo.voc.utils.net.Response;

import org.json.JSONObject;

/**
 * 异步下载新闻数据
 * 
 */
public class GetArticleFavoritesTask extends
		AsyncTask<Object, Object, Object> {
	private CallBack callback;
	/**
	 * Holds the latest reply as well as returning it from doInBackground.
	 */
	private JSONObject jObject=null;

	public GetArticleFavoritesTask() {
	}

	protected void onPreExecute() {
		super.onPreExecute();
		
	}

	protected Object doInBackground(Object... params) {
		callback = (CallBack) params[0];
		JSONObject jsonObject = (JSONObject) params[1];
		int moduleType = (Integer) params[2];
		
		// 得到新闻资讯列表数据
		Response response = new Response();
		jObject = response.execute("http://news.example/news/GetFavoriteNewsList?ModuleType=" + moduleType, jsonObject);
	
		return jObject;
	}

	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		callback.doCallBack(result);
		
	}
	
}
