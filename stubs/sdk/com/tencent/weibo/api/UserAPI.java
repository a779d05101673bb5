/* Stand-in for com.tencent.weibo.api.UserAPI of the Tencent Weibo SDK (user/info): answers from OAuthV2's account. */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

import org.json.JSONObject;

public class UserAPI {
	public String info(OAuthV2 oAuth, String format) {
		if (!OAuthV2.isTestAccount(oAuth)) {
			return "{\"ret\":3,\"errcode\":1,\"msg\":\"check sign error\"}";
		}
		return "{\"ret\":0,\"data\":{\"openid\":" + JSONObject.quote(OAuthV2.account) + ",\"name\":"
				+ JSONObject.quote(OAuthV2.name) + ",\"nick\":" + JSONObject.quote(OAuthV2.name)
				+ ",\"sex\":1,\"head\":\"\"}}";
	}
}
