/*
 * Parses a partner-list reply into PartnerBean objects, with parseJson returning null when the
 * JSON cannot be read.
 */
package com.evdazo.voc.module.competition;

import com.evdazo.voc.module.rank.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerManager {
	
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
		private List<PartnerBean> partnerList = new ArrayList<PartnerBean>();
		
		/**
		 * A failed status or null info leaves the list empty; one malformed item throws, and
		 * parseJson then returns null rather than a partial list.
		 */
		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			if (!isSucceed() || jObj.isNull("info")) {
				return;
			}
			JSONArray jArr = jObj.getJSONArray("info");
			int len = jArr.length();
			partnerList.clear();
			JSONObject item = null;
			for (int i = 0; i < len; i++) {
				item = jArr.getJSONObject(i);
				partnerList.add(new PartnerBean(item));
			}
			

		}

		public List<PartnerBean> getPartnerList() {
			return partnerList;
		}

		public void setPartnerList(List<PartnerBean> partnerList) {
			this.partnerList = partnerList;
		}
		
		
	}

}
