/* Stand-in for com.weibo.sdk.android.api.AccountAPI of the Sina Weibo Android SDK 2.x. */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

public class AccountAPI extends WeiboAPI {
	public AccountAPI(Oauth2AccessToken token) {
		super(token);
	}

	public void getUid(RequestListener listener) {
		request("account/get_uid.json", new WeiboParameters(), "GET", listener);
	}
}
