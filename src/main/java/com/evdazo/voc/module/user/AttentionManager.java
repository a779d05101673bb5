/*
 * Parses a followed-accounts response into a Result holding the base status, the hasmore flag, the
 * allcount text and one AttentionBean per entry of the info array. parseJson returns null if any
 * JSON step throws.
 */
package com.evdazo.voc.module.user;

import com.evdazo.voc.module.rank.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注页面 AttentionManager 
 */
public class AttentionManager {
	/**
	 * 解析关注列表数据
	 * @param jObj
	 * @return 解析失败时为null
	 */
	public Result parseJson(JSONObject jObj) {
		Result result = null;
		try {
			result = new Result(jObj);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static class Result extends ResponseStatus {
		private boolean hasMore;
		private String allCount;
		private List<AttentionBean> attentionList = new ArrayList<AttentionBean>();

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			// A failed status, or an info field that is null or missing, leaves hasMore false,
			// allCount null and the list empty. Otherwise hasmore and allcount are required, and a
			// missing one throws, so parseJson returns null.
			if (!isSucceed() || jObj.isNull("info")) {
				return;
			}else {
				this.hasMore = jObj.getBoolean("hasmore");
				this.allCount = jObj.getString("allcount");
				JSONArray jArr = jObj.getJSONArray("info");
				for (int i = 0, len = jArr.length(); i < len; i++) {
					attentionList.add(new AttentionBean(jArr.getJSONObject(i)));
				}
			}
		}

		public String getAllCount() {
			return allCount;
		}

		public void setAllCount(String allCount) {
			this.allCount = allCount;
		}

		public boolean isHasMore() {
			return hasMore;
		}

		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}

		public List<AttentionBean> getAttentionList() {
			return attentionList;
		}

		public void setAttentionList(List<AttentionBean> attentionList) {
			this.attentionList = attentionList;
		}
		
	}
	
	
}
