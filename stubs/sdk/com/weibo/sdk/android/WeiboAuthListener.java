/* Stand-in for com.weibo.sdk.android.WeiboAuthListener of the Sina Weibo Android SDK 2.x. */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
