/*
 * Stand-in for com.tencent.weibo.oauthv2.OAuthV2 of the Tencent Weibo SDK (the token holder), with
 * authorize() standing in for the SDK's sign-in page. No network: the sign-in completes for the account set
 * by the run with setTestAccount(openid, name), and fails (cancel) when none is set (null). The stand-in web
 * API (api.TAPI, api.UserAPI) answers that account's token only; the texts posted land in posted.
 */
package com.tencent.weibo.oauthv2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OAuthV2 {
	/** the texts of the weibos posted, oldest first */
	public static final List<String> posted = new CopyOnWriteArrayList<String>();
	public static String account;
	public static String name;
	private String accessToken;
	private String openid;

	public static void setTestAccount(String openid, String name) {
		OAuthV2.account = openid;
		OAuthV2.name = name;
	}

	/** true when oAuth holds the token that authorize gave the account */
	public static boolean isTestAccount(OAuthV2 oAuth) {
		return account != null && ("txwb_token_" + account).equals(oAuth.accessToken);
	}

	public boolean authorize() {
		if (account == null) {
			return false;
		}
		accessToken = "txwb_token_" + account;
		openid = account;
		return true;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}
}
