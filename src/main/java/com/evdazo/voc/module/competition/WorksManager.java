/*
 * Turns a works-list response into a Result holding the response status, the "hasmore" flag and
 * the parsed works. parseJson catches any parse exception, prints it and returns null, which is
 * how callers tell unreadable data apart from an unsuccessful response.
 */
package com.evdazo.voc.module.competition;

import com.evdazo.voc.module.rank.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorksManager {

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
		private boolean hasMore;
		
		private List<WorksBean> worksList = new ArrayList<WorksBean>();

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			
			// On a failed status, or when "info" is absent or JSON null, the result keeps hasMore
			// false and an empty list.
			if (!isSucceed() || jObj.isNull("info")) {
				return;
			}
					
			// "hasmore" is read only when "info" is present. If it is missing, the whole Result
			// fails.
			hasMore = jObj.getBoolean("hasmore");
			
			JSONArray jArr = jObj.getJSONArray("info");
			int len = jArr.length();
			for (int i = 0; i < len; ++i) {
				// A single malformed element throws out of the constructor, so parseJson returns
				// null rather than a partial list.
				worksList.add(new WorksBean(jArr.getJSONObject(i)));
			}
		}

		public boolean isHasMore() {
			return hasMore;
		}

		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}

		public List<WorksBean> getWorksList() {
			return worksList;
		}

		public void setWorksList(List<WorksBean> worksList) {
			this.worksList = worksList;
		}
		
	}
}
