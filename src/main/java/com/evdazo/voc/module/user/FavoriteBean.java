/*
 * Copies one favourite work from its JSON object into read-only fields: the work's id and name,
 * plus an account id, nickname, gender and icon sent with it. Absent keys read as empty strings.
 */
package com.evdazo.voc.module.user;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A favourite work (user/getfavoriteworkslist).
 */
public class FavoriteBean {
	private String worksId;
	private String worksName;
	private String accountId;
	private String nickName;
	private String gender;
	private String iconUrl;

	public FavoriteBean(JSONObject jObj) throws JSONException {
		worksId = jObj.optString("worksid");
		worksName = jObj.optString("worksname");
		accountId = jObj.optString("accountid");
		nickName = jObj.optString("nickname");
		gender = jObj.optString("gender");
		iconUrl = jObj.optString("iconurl");
	}

	public String getWorksId() {
		return worksId;
	}

	public String getWorksName() {
		return worksName;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getGender() {
		return gender;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
