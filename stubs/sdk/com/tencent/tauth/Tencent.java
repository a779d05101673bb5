/*
 * Stand-in for com.tencent.tauth.Tencent of the Tencent QQ Open SDK (old, onComplete(JSONObject)). No
 * network: login completes at once for the account set by the run with setTestAccount(openid), and reports
 * cancel when none is set (null).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private static String openid;

	/** The QQ account that signs in (null: none, sign-ins are cancelled). */
	public static void setTestAccount(String openid) {
		Tencent.openid = openid;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		if (openid == null) {
			listener.onCancel();
			return;
		}
		JSONObject result = new JSONObject();
		try {
			result.put("access_token", "qq_token_" + openid).put("openid", openid).put("expires_in", 7776000);
		} catch (JSONException e) {
		}
		listener.onComplete(result);
	}

	/**
	 * Empty, as login answers at once; the SDK passes the sign-in activity's result on to the
	 * listener here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
