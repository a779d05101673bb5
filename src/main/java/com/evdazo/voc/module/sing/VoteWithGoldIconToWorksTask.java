/*
 * Casts a paid vote on one work for a logged-in account. Construction immediately posts accountid
 * and worksid to PAY_VOTE, so creating the object is itself the request.
 */
package com.evdazo.voc.module.sing;

import android.content.ContentValues;
import android.util.Log;

import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;

import org.json.JSONObject;

/**
 * 使用金币投票给具体作品
 */
public class VoteWithGoldIconToWorksTask {

	private CallBack callback;
	private String accountId;
	private String worksId;

	public VoteWithGoldIconToWorksTask(String accountId, String worksId, CallBack callback) {
		this.callback = callback;
		this.accountId = accountId;
		this.worksId = worksId;

		voteToSinger();
	}

	private void voteToSinger() {
		ContentValues cv = new ContentValues();
		cv.put("accountid", accountId);
		cv.put("worksid", worksId);

		// Success and failure both reach callback.doCallBack with the JSON body. The caller has to
		// read that body to learn whether the vote was accepted.
		ResponseJsonClient.post(SingConstants.PAY_VOTE, cv, false, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				Log.d("payvote", response.toString());
				callback.doCallBack(response);
			}

			@Override
			public void onFailure(Throwable error, JSONObject content) {
				super.onFailure(error, content);
				Log.d("payvote", content.toString());
				callback.doCallBack(content);
			}
		});
	}
}
