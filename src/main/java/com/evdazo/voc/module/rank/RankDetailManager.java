/*
 * Turns a ranking-detail response into a Result that holds a list of beans and a has-more flag.
 * parseJson is the entry point and turns any parse failure into a null return.
 */
package com.evdazo.voc.module.rank;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜明细Manager
 */
public class RankDetailManager {
    
	/**
	 * 解析排行榜明细，失败时返回null
	 */
	public Result parseJson(JSONObject jObj)
	{
		Result result = null;
        try
        {
        	result = new Result(jObj);
        }
        catch (Exception e)
        {
            // Any exception is printed and dropped, including one from a single malformed entry,
            // so callers get null rather than a partial list.
            e.printStackTrace();
        }
        return result;
	}
	
	public static class Result extends ResponseStatus{

		private List<RankDetailBean> rankDetails= new ArrayList<RankDetailBean>();
		private boolean hasMore;

		/**
		 * When the status is not a success, or when info is missing or JSON null, the list stays
		 * empty and hasMore stays false, because hasmore is never read.
		 */
		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			if(!isSucceed()){
				return ;
			}
			
			if(jObj.isNull("info")){
				return ;
			}
			
			// hasmore is read before the array, so a response that has info but no hasmore throws
			// here.
			hasMore = jObj.getBoolean("hasmore");
			JSONArray jArr = jObj.getJSONArray("info");
			int len = jArr.length();
			for (int i = 0; i < len; i++) {
				rankDetails.add(new RankDetailBean(jArr.getJSONObject(i)));
			}
		}
		
		public boolean isHasMore() {
			return hasMore;
		}


		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}

		public List<RankDetailBean> getRankDetails() {
			return rankDetails;
		}

		public void setRankDetails(List<RankDetailBean> rankDetails) {
			this.rankDetails = rankDetails;
		}
		
	}
	
}
