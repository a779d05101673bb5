/*
 * Holds one work entry read from JSON: work, author and listen count. All fields are strings, with
 * "" for missing keys. Being Serializable, it can be passed in Intent extras or through
 * Engine.saveCacheFile.
 */
package com.evdazo.voc.module.competition;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A work of activity/getworkslist.
 */
public class HomePageBean implements Serializable {
	/**
	 * A fixed id keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String worksId;
	private String worksName;
	private String accountId;
	private String nickName;
	private String iconUrl;
	private String signature;
	/**
	 * Kept as text, so sorting or arithmetic needs parsing first.
	 */
	private String listenedCount;

	public HomePageBean(JSONObject jObj) throws JSONException {
		worksId = jObj.optString("worksid");
		worksName = jObj.optString("worksname");
		accountId = jObj.optString("accountid");
		nickName = jObj.optString("nickname");
		iconUrl = jObj.optString("iconurl");
		signature = jObj.optString("signature");
		listenedCount = jObj.optString("listenedcount");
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

	public String getIconUrl() {
		return iconUrl;
	}

	public String getSignature() {
		return signature;
	}

	public String getListenedCount() {
		return listenedCount;
	}
}
