/*
 * Copies one followed account or fan from its JSON object into read-only fields; the city comes
 * from the "cityname" key. Absent keys read as empty strings, so callers see "" rather than null.
 */
package com.evdazo.voc.module.user;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A followed account or a fan (user/getuserattentionlist).
 */
public class AttentionBean {
	private String accountId;
	private String nickName;
	private String city;
	private String gender;
	private String iconUrl;

	public AttentionBean(JSONObject jObj) throws JSONException {
		accountId = jObj.optString("accountid");
		nickName = jObj.optString("nickname");
		city = jObj.optString("cityname");
		gender = jObj.optString("gender");
		iconUrl = jObj.optString("iconurl");
	}

	public String getAccountId() {
		return accountId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getCity() {
		return city;
	}

	public String getGender() {
		return gender;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
