/*
 * Stand-in for com.weibo.sdk.android.net.HttpManager of the Sina Weibo Android SDK 2.x. No network: the
 * Weibo web API calls that the app makes are answered from the account set with Weibo.setTestAccount, for
 * its token only (else error 21332). A status (statuses/update.json, statuses/upload.json) is added to
 * Weibo.posted. The account follows nobody.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import org.json.JSONObject;

public class HttpManager {
	public static String openUrl(String url, String method, WeiboParameters params, String file) throws WeiboException {
		// file is never read; the SDK uploads it as a multipart picture when it is not empty.
		long uid = Weibo.uid;
		if (uid == 0 || !Weibo.tokenOf(uid).equals(params.getValue("access_token"))) {
			throw new WeiboException("{\"error\":\"invalid_access_token\",\"error_code\":21332}");
		}
		String api = url.substring(url.indexOf("/2/") + 3);
		if (api.equals("account/get_uid.json")) {
			return "{\"uid\":" + uid + "}";
		} else if (api.equals("users/show.json")) {
			return "{\"id\":" + uid + ",\"name\":" + JSONObject.quote(Weibo.name) + ",\"screen_name\":"
					+ JSONObject.quote(Weibo.name) + ",\"gender\":\"m\",\"avatar_large\":\"\"}";
		} else if (api.equals("friendships/show.json")) {
			return "{\"source\":{\"id\":" + uid + ",\"following\":false,\"followed_by\":false},"
					+ "\"target\":{\"following\":false,\"followed_by\":false}}";
		} else if (api.equals("friendships/create.json")) {
			return "{}";
		} else if (api.equals("statuses/update.json") || api.equals("statuses/upload.json")) {
			String status = params.getValue("status");
			Weibo.posted.add(status);
			return "{\"id\":" + Weibo.posted.size() + ",\"text\":" + JSONObject.quote(status) + "}";
		}
		throw new WeiboException("{\"error\":\"Request Api not found!\",\"error_code\":10014}");
	}
}
