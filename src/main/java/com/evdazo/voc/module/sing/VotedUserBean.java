/*
 * Maps one voter's JSON object to a read-only account id, nickname and icon URL. Absent keys read
 * as empty strings.
 */
package com.evdazo.voc.module.sing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user who voted for a work (ktv/getvoteduserlist).
 */
public class VotedUserBean {
	private String accountId;
	private String nickName;
	private String iconUrl;

	public VotedUserBean(JSONObject jObj) throws JSONException {
		accountId = jObj.optString("accountid");
		nickName = jObj.optString("nickname");
		iconUrl = jObj.optString("iconurl");
	}

	public String getAccountId() {
		return accountId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
