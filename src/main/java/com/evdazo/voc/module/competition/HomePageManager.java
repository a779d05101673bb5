/*
 * Builds the request parameters for a paged competition list and turns the JSON reply into
 * HomePageBean items plus a has-more flag.
 */
package com.evdazo.voc.module.competition;

import android.content.ContentValues;

import com.evdazo.voc.R;
import com.evdazo.voc.module.rank.ResponseStatus;
import com.evdazo.voc.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageManager {
	
	/**
	 * A null or empty citycode is sent as an empty string; the popularity tab gives type 1 and
	 * every other tab type 3. E.g. (null, popularity tab, 20, 2) gives citycode "", type 1, size
	 * 20, pageindex 2, ordertype desc.
	 */
	public static ContentValues getCompetitionParams(String citycode, int tabid,int PAGESIZE,int MAXPAGE) {
		ContentValues request = new ContentValues();
		if (StringUtil.isNullOrEmpty(citycode)) {
			request.put("citycode", "");
		} else {
			request.put("citycode", citycode);
		}
		if (tabid == R.id.popularity_ll) {
			request.put("type", 1);
		} else if (tabid == R.id.official_ll){
			request.put("type", 3);
		}else{
			request.put("type", 3);
		}
		request.put("size", PAGESIZE);
		request.put("pageindex", MAXPAGE);
		request.put("ordertype", "desc");
		return request;
	}

	/**
	 * Returns null when parsing throws, so callers must check for null before use.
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
		private List<HomePageBean> worksList = new ArrayList<HomePageBean>();
		private boolean hasMore;

		/**
		 * A failed status or a missing or null info leaves an empty list and hasMore false; when
		 * info is present, a missing hasmore key throws.
		 */
		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			if (!isSucceed() || jObj.isNull("info")) {
				return;
			}
			hasMore = jObj.getBoolean("hasmore");
			JSONArray jArr = jObj.getJSONArray("info");
			int len = jArr.length();
			worksList.clear();
			JSONObject item = null;
			for (int i = 0; i < len; i++) {
				item = jArr.getJSONObject(i);
				worksList.add(new HomePageBean(item));
			}
		}

		public boolean isHasMore() {
			return hasMore;
		}

		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}

		public List<HomePageBean> getWorksList() {
			return worksList;
		}

		public void setWorksList(List<HomePageBean> worksList) {
			this.worksList = worksList;
		}
	}

}
