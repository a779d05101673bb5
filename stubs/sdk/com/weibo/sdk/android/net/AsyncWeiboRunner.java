/*
 * Stand-in for com.weibo.sdk.android.net.AsyncWeiboRunner of the Sina Weibo Android SDK 2.x. The request is
 * answered by the stand-in HttpManager at once, on the caller's thread.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

public class AsyncWeiboRunner {
	public static void request(String url, WeiboParameters params, String method, RequestListener listener) {
		try {
			// The SDK makes this call on a new thread instead.
			listener.onComplete(HttpManager.openUrl(url, method, params, ""));
		} catch (WeiboException e) {
			listener.onError(e);
		}
	}
}
