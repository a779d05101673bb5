/*
 * Posts a favorite-news request off the main thread and hands the raw server reply to a callback.
 * execute must receive the CallBack first and the JSONObject parameters second; onPostExecute then
 * calls doCallBack on the main thread.
 */
package com.evdazo.voc.module.news;

import android.os.AsyncTask;

import com.evdazo.voc.utils.net.Response;

import org.json.JSONObject;

class ArticleCollectManageTask extends AsyncTask<Object, Object, Object> {
    private CallBack callback;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... params) {
        this.callback = (CallBack) params[0];
        JSONObject jParam = (JSONObject) params[1];
        Response response = new Response();
        return response.execute("http://api.example/news/SetFavoriteNews", jParam);
    }

    @Override
    protected void onPostExecute(Object result) {
        callback.doCallBack(result);
        super.onPostExecute(result);
    }
}
