/* Stand-in for com.tencent.weibo.api.TAPI of the Tencent Weibo SDK (t/add): records the text in OAuthV2.posted. */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

public class TAPI {
	public String add(OAuthV2 oAuth, String format, String content, String clientip) {
		if (!OAuthV2.isTestAccount(oAuth)) {
			return "{\"ret\":3,\"errcode\":1,\"msg\":\"check sign error\"}";
		}
		OAuthV2.posted.add(content);
		return "{\"ret\":0,\"errcode\":0,\"msg\":\"ok\",\"data\":{\"id\":\"" + OAuthV2.posted.size() + "\"}}";
	}
}
