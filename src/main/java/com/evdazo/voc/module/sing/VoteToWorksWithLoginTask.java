/*
 * Sends a free vote from a logged-in account for one work. Constructing the object immediately
 * posts accountid and worksid to FREE_VOTE_CHECK. The server's JSON reply then goes to the
 * CallBack, whether the request succeeded or failed.
 */
package com.evdazo.voc.module.sing;

import android.content.ContentValues;
import android.util.Log;

import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;

import org.json.JSONObject;

/**
 * 登录用户投票给具体作品
 */
public class VoteToWorksWithLoginTask {

	private CallBack callback;
	private String accountId;
	private String worksId;

	public VoteToWorksWithLoginTask(String accountId, String worksId,
			CallBack callback) {
		this.callback = callback;
		this.accountId = accountId;
		this.worksId = worksId;

		voteToSinger();
	}

	private void voteToSinger() {
		ContentValues cv = new ContentValues();
		cv.put("accountid", accountId);
		cv.put("worksid", worksId);

		// Both handlers forward the body to the same doCallBack. The callback must tell an
		// accepted vote from a rejected one by reading the JSON content.
		ResponseJsonClient.post(SingConstants.FREE_VOTE_CHECK, cv, false,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						Log.d("play", response.toString());
						callback.doCallBack(response);
					}

					@Override
					public void onFailure(Throwable error, JSONObject response) {
						super.onFailure(error, response);
						Log.d("play", response.toString());
						callback.doCallBack(response);
					}
				});
	}

}
