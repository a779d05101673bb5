/* Stand-in for com.weibo.sdk.android.WeiboDialogError of the Sina Weibo Android SDK 2.x (never raised here). */
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
}
