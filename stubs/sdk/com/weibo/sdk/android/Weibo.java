/*
 * Stand-in for com.weibo.sdk.android.Weibo of the Sina Weibo Android SDK 2.x. No network: a sign-in
 * completes at once for the account set by the run with setTestAccount(uid, name), and reports cancel when
 * none is set (uid 0). Statuses posted through the stand-in web API (net.HttpManager) land in posted.
 */
package com.weibo.sdk.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Weibo {
	public static final String URL_OAUTH2_ACCESS_AUTHORIZE = "https://open.weibo.cn/oauth2/authorize";
	/** the texts of the statuses posted, oldest first */
	public static final List<String> posted = new CopyOnWriteArrayList<String>();
	public static long uid;
	public static String name;
	private static Weibo instance;

	/** The account that signs in (uid 0: none, sign-ins are cancelled). */
	public static void setTestAccount(long uid, String name) {
		Weibo.uid = uid;
		Weibo.name = name;
	}

	/** The token that the stand-in gives the account, and that its web API accepts. */
	public static String tokenOf(long uid) {
		return "sina_token_" + uid;
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		// appKey and redirectUrl are ignored; the SDK keeps them for its sign-in page.
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public void authorize(Activity activity, WeiboAuthListener listener) {
		if (uid == 0) {
			listener.onCancel();
			return;
		}
		Bundle values = new Bundle();
		values.putString("access_token", tokenOf(uid));
		values.putString("expires_in", "86400");
		values.putString("uid", String.valueOf(uid));
		listener.onComplete(values);
	}
}
