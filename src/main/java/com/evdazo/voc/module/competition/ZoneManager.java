/*
 * Parses a zone-list response into a Result holding the response status and the zones found under
 * "info". parseJson prints any parse exception and returns null. A single bad element makes the
 * whole parse fail rather than return part of the list.
 */
package com.evdazo.voc.module.competition;

import com.evdazo.voc.module.rank.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneManager {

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
		private List<ZoneBean> zoneList = new ArrayList<ZoneBean>();

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			
			// A failed status or a missing or null "info" leaves zoneList empty rather than null.
			if (!isSucceed() || jObj.isNull("info")) {
				return;
			}
			
			JSONArray jArr = jObj.getJSONArray("info");
			int len = jArr.length();
			for (int i = 0; i < len; ++i) {
				zoneList.add(new ZoneBean(jArr.getJSONObject(i)));
			}
			
		}

		public List<ZoneBean> getZoneList() {
			return zoneList;
		}

		public void setZoneList(List<ZoneBean> zoneList) {
			this.zoneList = zoneList;
		}
		
	}
}
