/*
 * Starts a vote for a user who is not logged in. The constructor posts Constants.imei as phoneid,
 * together with the work id, to GET_SMS_VOTE_INFO. The JSON reply, on success or failure, goes to
 * the CallBack.
 */
package com.evdazo.voc.module.sing;

import android.content.ContentValues;
import android.util.Log;

import com.evdazo.voc.Constants;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;

import org.json.JSONObject;

/**
 * 未登录用户投票给具体作品
 */
public class VoteToWorksWithoutLoginTask {

	private CallBack callback;
	private String worksId;

	public VoteToWorksWithoutLoginTask(String worksId, CallBack callback) {
		this.callback = callback;
		this.worksId = worksId;

		voteToSinger();
	}

	private void voteToSinger() {
		// 获取短信投票信息
		ContentValues cv = new ContentValues();
		// With no account, phoneid is the only value identifying the voter. If Constants.imei is
		// null, ContentValues stores null under that key.
		cv.put("phoneid", Constants.imei);
		cv.put("worksid", worksId);

		ResponseJsonClient.post(SingConstants.GET_SMS_VOTE_INFO, cv, false,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						Log.d("ii", "获取短信投票信息：" + response.toString());
						callback.doCallBack(response);
					}

					@Override
					public void onFailure(Throwable error, JSONObject response) {
						super.onFailure(error, response);
						Log.d("ii", response.toString());
						callback.doCallBack(response);
					}
				});
	}
}
