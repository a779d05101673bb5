/*
 * Stand-in for com.weibo.sdk.android.sso.SsoHandler of the Sina Weibo Android SDK 2.x. There is no Weibo app
 * to switch to: authorize signs in at once through Weibo.authorize, so authorizeCallBack has nothing to do.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {
	private Activity activity;
	private Weibo weibo;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.activity = activity;
		this.weibo = weibo;
	}

	public void authorize(WeiboAuthListener listener) {
		weibo.authorize(activity, listener);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
