/*
 * Reads a zone's code and name from JSON, with "" for missing keys.
 */
package com.evdazo.voc.module.competition;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A zone of an activity (activity/getactivityzone); rank.RankZoneBean has the same keys.
 */
public class ZoneBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String zoneCode;
	private String zoneName;

	public ZoneBean(JSONObject jObj) throws JSONException {
		// optString never throws on a missing key, so the declared JSONException is not raised
		// here.
		zoneCode = jObj.optString("zonecode");
		zoneName = jObj.optString("zonename");
	}

	public String getZoneCode() {
		return zoneCode;
	}

	public String getZoneName() {
		return zoneName;
	}
}
