/*
 * Turns a rank zone reply into RankZoneBean items. A null from parseJson means the Result could
 * not be built. An unsuccessful status, or a missing or null "info", yields an empty zone list
 * rather than null.
 */
package com.evdazo.voc.module.rank;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankZoneManager {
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
		private List<RankZoneBean> zoneList = new ArrayList<RankZoneBean>();

		public Result(JSONObject jObj) throws JSONException { 
			super(jObj);

			if (!isSucceed()) {
				return;
			}

			if (jObj.isNull("info")) {
				return;
			}

			JSONArray jArr = jObj.getJSONArray("info");
			int len = jArr.length();
			zoneList.clear();

			// Zones keep the server's order. RankDetailPage treats the first zone as the default.
			for (int i = 0; i < len; i++) {
				zoneList.add(new RankZoneBean(jArr.getJSONObject(i)));
			}

		}

		public List<RankZoneBean> getZoneList() {
			return zoneList;
		}

		public void setZoneList(List<RankZoneBean> zoneList) {
			this.zoneList = zoneList;
		}

	}
}
