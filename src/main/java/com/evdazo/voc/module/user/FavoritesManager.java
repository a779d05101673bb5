/*
 * Turns a server JSON reply into one page of favorites. parseJson returns null instead of throwing
 * when construction fails, so callers must check for null. Result takes its status from
 * ResponseStatus and fills the list and the more-flag only for a successful reply with a non-null
 * "info" array.
 */
package com.evdazo.voc.module.user;

import com.evdazo.voc.module.rank.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesManager {

	/**
	 * 将返回的json值解析为收藏结果
	 * 
	 * @param jObj
	 * @return 解析失败时为null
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
		/**
		 * 收藏集合
		 */
		private List<FavoriteBean> favoriteList = new ArrayList<FavoriteBean>();

		/**
		 * 是否有更多收藏
		 */
		private boolean hasMore;
		
		public boolean isHasMore() {
			return hasMore;
		}

		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}
		
		public List<FavoriteBean> getFavoriteList() {
			return favoriteList;
		}

		public void setFavoriteList(List<FavoriteBean> favoriteList) {
			this.favoriteList = favoriteList;
		}

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			// For a failed reply or a null "info", the list stays empty and hasMore stays false.
			if (!isSucceed() || jObj.isNull("info")) {
				return;
			}
			// A missing "hasmore" throws JSONException before any bean is built, and parseJson
			// turns that into null.
			hasMore = jObj.getBoolean("hasmore");
			JSONArray jArr = jObj.getJSONArray("info");
			// Beans are added in array order; one malformed element aborts the whole parse.
			for (int i = 0, len = jArr.length(); i < len; i++) {
				favoriteList.add(new FavoriteBean(jArr.getJSONObject(i)));
			}
		}
	}
}
