/*
 * Copies one search hit's account id, nickname, gender, signature and icon URL into read-only
 * strings. Absent keys read as empty strings.
 */
package com.evdazo.voc.module.user;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user found by user/SearchUserList.
 */
public class UserSearchListBean {
	private String accountId;
	private String nickname;
	private String gender;
	private String signature;
	private String iconUrl;

	public UserSearchListBean(JSONObject jObj) throws JSONException {
		accountId = jObj.optString("accountid");
		nickname = jObj.optString("nickname");
		gender = jObj.optString("gender");
		signature = jObj.optString("signature");
		iconUrl = jObj.optString("iconurl");
	}

	public String getAccountId() {
		return accountId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getGender() {
		return gender;
	}

	public String getSignature() {
		return signature;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
