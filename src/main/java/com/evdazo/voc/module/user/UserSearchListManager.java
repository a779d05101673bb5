/*
 * Parses a user search reply into a ResponseStatus plus a list of UserSearchListBean built from
 * the "info" array. parseJson prints and swallows any exception and returns null in that case.
 */
package com.evdazo.voc.module.user;

import com.evdazo.voc.module.rank.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSearchListManager {
	/**
	 * 解析json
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
	
	public static class Result extends ResponseStatus{
		/**
		 * Starts empty, so a reply whose info is absent or JSON null yields an empty list.
		 */
		private List<UserSearchListBean> userList = new ArrayList<UserSearchListBean>();
		
		public List<UserSearchListBean> getUserList() {
			return userList;
		}
		/**
		 * 构造函数，解析json为bean对象
		 * @param jObj
		 * @throws JSONException
		 */
		public Result(JSONObject jObj) throws JSONException{
			super(jObj);
			
			// info is read whatever the status, so a failed reply that still carries an array is
			// parsed too.
			if (!jObj.isNull("info")) {
				// If info is not an array, getJSONArray throws, the whole Result fails, and
				// parseJson returns null.
				JSONArray jArr = jObj.getJSONArray("info");
				int len = jArr.length();
				for (int i = 0; i < len; i++) {
					userList.add(new UserSearchListBean(jArr.getJSONObject(i)));
				}
			}
		}
		
		public void setUserList(List<UserSearchListBean> userList) {
			this.userList = userList;
		}
	}
}
