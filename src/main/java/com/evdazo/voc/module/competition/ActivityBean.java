/*
 * Reads an activity's id and name from JSON; optString gives "" for missing keys, so absent fields
 * never throw.
 */
package com.evdazo.voc.module.competition;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity of activity/getactivitylist.
 */
public class ActivityBean {
	private String activityId;
	private String activityName;

	public ActivityBean(JSONObject jObj) throws JSONException {
		activityId = jObj.optString("activityid");
		activityName = jObj.optString("activityname");
	}

	public String getActivityId() {
		return activityId;
	}

	public String getActivityName() {
		return activityName;
	}
}
