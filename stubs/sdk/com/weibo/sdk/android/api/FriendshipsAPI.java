/* Stand-in for com.weibo.sdk.android.api.FriendshipsAPI of the Sina Weibo Android SDK 2.x. */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

public class FriendshipsAPI extends WeiboAPI {
	public FriendshipsAPI(Oauth2AccessToken token) {
		super(token);
	}

	public void show(long sourceId, long targetId, RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.add("source_id", String.valueOf(sourceId));
		params.add("target_id", String.valueOf(targetId));
		request("friendships/show.json", params, "GET", listener);
	}

	public void create(long uid, String screenName, RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		// screenName is dropped; the SDK also sends it as screen_name.
		params.add("uid", String.valueOf(uid));
		request("friendships/create.json", params, "POST", listener);
	}
}
