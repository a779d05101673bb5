/* Stand-in for com.weibo.sdk.android.api.WeiboAPI of the Sina Weibo Android SDK 2.x: the base of the API classes. */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;

public class WeiboAPI {
	private Oauth2AccessToken token;

	public WeiboAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	protected void request(String api, WeiboParameters params, String method, RequestListener listener) {
		params.add("access_token", token.getToken());
		AsyncWeiboRunner.request("https://api.weibo.com/2/" + api, params, method, listener);
	}
}
