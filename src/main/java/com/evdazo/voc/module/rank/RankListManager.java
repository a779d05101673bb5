/*
 * Turns a rank list reply into RankListBean items. parseJson returns null when building the Result
 * throws, which callers read as a parse failure. A reply that did not succeed, or whose "info" is
 * missing or null, leaves an empty list.
 */
package com.evdazo.voc.module.rank;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankListManager {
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
		private List<RankListBean> rankList = new ArrayList<RankListBean>();

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);

			if (!isSucceed()) {
				return;
			}

			if (jObj.isNull("info")) {
				return;
			}

			// Each element of "info" becomes one bean, in array order.
			JSONArray jArr = jObj.getJSONArray("info");
			int len = jArr.length();
			rankList.clear();

			for (int i = 0; i < len; i++) {
				rankList.add(new RankListBean(jArr.getJSONObject(i)));
			}

		}

		public List<RankListBean> getRankList() {
			return rankList;
		}

		public void setRankList(List<RankListBean> rankList) {
			this.rankList = rankList;
		}

	}
}
