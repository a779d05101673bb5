/*
 * Turns a server JSON reply into a list of ActivityBean objects. parseJson builds a Result, and
 * ResponseStatus reads the reply first. Only when the reply reports success and "info" is present
 * is each element of the "info" array converted, in order. Any parse error is printed and yields
 * null, which callers treat as a failed parse.
 */
package com.evdazo.voc.module.competition;

import com.evdazo.voc.module.rank.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListManager {
	public ActivityListManager() {
	}

	public Result parseJson(JSONObject jObj) {
		Result result = null;
		try {
			result = new Result(jObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static class Result extends ResponseStatus {
		private List<ActivityBean> activityList = new ArrayList<ActivityBean>();// 活动列表

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			// 活动列表
			if (isSucceed()) {
				if (!jObj.isNull("info")) {
					JSONArray jArr = jObj.getJSONArray("info");
					int len = jArr.length();
					this.activityList.clear();
					for (int i = 0; i < len; ++i) {
						this.activityList.add(new ActivityBean(jArr.getJSONObject(i)));
					}
				}
			}
		}

		public List<ActivityBean> getActivityList() {
			return activityList;
		}

		public void setActivityList(List<ActivityBean> activityList) {
			this.activityList = activityList;
		}

	}
}
