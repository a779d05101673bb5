/*
 * Turns a JSON response into a Result holding a list of MusicItem entries and a has-more flag.
 * parseJson wraps the Result constructor and returns null if parsing throws, so callers must
 * null-check. The list is filled only when the inherited success check passes and "info" is
 * present.
 */
package com.evdazo.voc.module.user;

import com.evdazo.voc.module.rank.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserWorksManager {
	
	public Result parseJson(JSONObject jObj){
		 Result result = null;
		try {
			result = new Result(jObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static class Result extends ResponseStatus {
		private List<MusicItem> musics = new ArrayList<MusicItem>();
		private boolean hasMore;
		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			if (isSucceed()) {
				if (!jObj.isNull("info")) {
					// "hasmore" is read only when "info" is non-null; otherwise hasMore stays
					// false and the list stays empty.
					hasMore = jObj.getBoolean("hasmore");
					JSONArray jArr =jObj.getJSONArray("info");
					int len =jArr.length();
					musics.clear();
					for(int i=0;i<len;i++){
						musics.add(new MusicItem(jArr.getJSONObject(i)));
					}
				}
			}
		}
		public boolean isHasMore() {
			return hasMore;
		}
		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}
		public List<MusicItem> getUserWorks() {
			return musics;
		}
		public void setUserWorks(List<MusicItem> userWorks) {
			this.musics = userWorks;
		}
		
		
	}

}
