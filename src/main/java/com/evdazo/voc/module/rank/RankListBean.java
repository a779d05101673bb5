/*
 * Copies one JSON object into read-only fields for RankListAdapter. The adapter binds the name,
 * count and icon, and passes the id, name and desUrl on to the detail page.
 */
package com.evdazo.voc.module.rank;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A rank list of rank/getranklist; a row opens its RankDetailPage.
 */
public class RankListBean {
	private String rankId;
	private String rankName;
	private int enterCount;
	private String desUrl;
	private String iconUrl;

	public RankListBean(JSONObject jObj) throws JSONException {
		// optString and optInt do not fail on a missing key: the key reads as "" or 0.
		rankId = jObj.optString("rankid");
		rankName = jObj.optString("rankname");
		enterCount = jObj.optInt("entercount");
		desUrl = jObj.optString("desurl");
		iconUrl = jObj.optString("iconurl");
	}

	public String getRankId() {
		return rankId;
	}

	public String getRankName() {
		return rankName;
	}

	public int getEnterCount() {
		return enterCount;
	}

	public String getDesUrl() {
		return desUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
