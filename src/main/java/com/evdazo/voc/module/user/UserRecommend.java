/*
 * Asks the server to record a recommendation of a work. It posts the current Constants.userId, the
 * recommended account and the work id. When the reply reports success with a description, or fails
 * with a description, it shows that text through showPayDialog. The failure dialog's type has 失败
 * appended. The Activity passed in must be a BaseActivity, because both callbacks cast it to one.
 */
package com.evdazo.voc.module.user;

import android.app.Activity;
import android.content.ContentValues;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;

import org.json.JSONObject;

/**
 * 推荐请求
 * 
 */
public class UserRecommend {

	private Activity mActivity;
	
	public UserRecommend(Activity activity) {
		mActivity = activity;
	}
	
	public void getUserRecommend(String recommendId, String worksId,String type) {
		// A missing work id or recommend id sends no request and gives no feedback; the work id is
		// checked first.
		if (StringUtil.isNullOrEmpty(worksId)) {
			return;
		} else if (StringUtil.isNullOrEmpty(recommendId)) {
			return;
		}
		getUserRecommendFormService(recommendId, worksId,type);
	}

	private void getUserRecommendFormService(String recommendId, String worksId,final String type) {
		try {
			ContentValues cv = new ContentValues();
			String url = UserConstants.INTERFACE_USER_RECOMMEND;
			cv.put("accountid", Constants.userId);
			cv.put("raccountid", recommendId);
			cv.put("worksid", worksId);
			ResponseJsonClient.post(url, cv, false,
					new JsonHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(JSONObject response) {
							try {
								// 成功回调
								LogUtil.d("response:"+response.toString());
								if (response != null) {
									// getBoolean throws if "result" is absent, and the catch below
									// only prints it; a false result shows nothing.
									if (response.getBoolean("result")) {
										String description = response.getString("description");
										// An empty description shows no dialog.
										if(!StringUtil.isNullOrEmpty(description)){
											((BaseActivity)mActivity).showPayDialog(type,description);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The base handler runs after the dialog logic, whether or not that
							// logic threw.
							super.onSuccess(response);
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}

						@Override
						public void onFailure(Throwable e,
								JSONObject errorResponse) {
							
							// A failure with no JSON body, or one without a description, shows no
							// dialog.
							if (errorResponse != null) {
								try {
									String description = errorResponse.getString("description");
									if(!StringUtil.isNullOrEmpty(description)){
										((BaseActivity)mActivity).showPayDialog(type+"失败",description);
									}
								} catch (Exception e2) {
									e2.printStackTrace();
								}
							}
							super.onFailure(e, errorResponse);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
