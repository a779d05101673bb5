/*
 * Parses a comment-list response into a Result holding the base status, the hasmore flag and one
 * CommentBean per entry of the info array. parseJson returns null when any JSON step throws.
 */
package com.evdazo.voc.module.user;

import com.evdazo.voc.module.rank.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentManager {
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
		private List<CommentBean> commentList = new ArrayList<CommentBean>();

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			// A failed status, or an info field that is null or missing, leaves hasMore false and
			// the list empty. On success a missing hasmore throws, so parseJson returns null.
			if (!isSucceed() || jObj.isNull("info")) {
				return;
			} else {
				this.hasMore = jObj.getBoolean("hasmore");
				JSONArray jArr = jObj.getJSONArray("info");
				for (int i = 0, len = jArr.length(); i < len; i++) {
					commentList.add(new CommentBean(jArr.getJSONObject(i)));
				}
			}
		}

		public boolean isHasMore() {
			return hasMore;
		}

		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}

		public List<CommentBean> getCommentList() {
			return commentList;
		}

		public void setCommentList(List<CommentBean> commentList) {
			this.commentList = commentList;
		}
		
	}
}
