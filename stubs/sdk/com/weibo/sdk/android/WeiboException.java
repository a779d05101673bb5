/* Stand-in for com.weibo.sdk.android.WeiboException of the Sina Weibo Android SDK 2.x; the message is the error JSON. */
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
