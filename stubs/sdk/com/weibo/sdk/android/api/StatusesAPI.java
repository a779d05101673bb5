/* Stand-in for com.weibo.sdk.android.api.StatusesAPI of the Sina Weibo Android SDK 2.x. */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI extends WeiboAPI {
	public StatusesAPI(Oauth2AccessToken token) {
		super(token);
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.add("status", content);
		params.add("pic", file);
		// lat and lon are dropped; the SDK sends them when they are not empty.
		request("statuses/upload.json", params, "POST", listener);
	}
}
