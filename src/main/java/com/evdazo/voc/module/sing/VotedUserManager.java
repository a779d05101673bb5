/*
 * Turns one page of the voted-user list response into a Result. The Result holds the users, a
 * has-more flag and a description on top of the base response status.
 */
package com.evdazo.voc.module.sing;

import com.evdazo.voc.module.rank.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VotedUserManager {

	/**
	 * Returns null instead of throwing when parsing fails, so callers must check for null before
	 * reading the list. For example, a successful response with "info" but no "hasmore" gives
	 * null.
	 */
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

		private boolean hasMore;// 是否还有下一页
		private String description;

		private List<VotedUserBean> votedList = new ArrayList<VotedUserBean>(); // 投票集合

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);

			// The list is filled only when the base status reports success and "info" is present
			// and not null. Otherwise the list stays empty and hasMore stays false. If "hasmore"
			// or "description" is missing, an exception is thrown before any user is added.
			if (isSucceed() && !jObj.isNull("info")) {
				hasMore = jObj.getBoolean("hasmore");
				description = jObj.getString("description");

				JSONArray jArr = jObj.getJSONArray("info");
				int len = jArr.length();
				votedList.clear();
				for (int i = 0; i < len; i++) {
					votedList.add(new VotedUserBean(jArr.getJSONObject(i)));
				}
			}
		}

		public boolean isHasMore() {
			return hasMore;
		}

		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public List<VotedUserBean> getVotedList() {
			return votedList;
		}

		public void setVotedList(List<VotedUserBean> votedList) {
			this.votedList = votedList;
		}

	}

}
