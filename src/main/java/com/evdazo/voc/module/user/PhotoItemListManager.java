/*
 * Parses a photo list response: ResponseStatus reads the status, then on success each object in
 * the info array becomes a PhotoItem.
 */
package com.evdazo.voc.module.user;

import com.evdazo.voc.module.rank.ResponseStatus;
import com.evdazo.voc.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoItemListManager implements Serializable {
	/**
	 * Returns null when parsing throws, for example when an info element is not a JSON object.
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
		private List<PhotoItem> photoItemList = new ArrayList<PhotoItem>();
		private boolean desription;

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			if (isSucceed()) {
				JSONArray jArr = jObj.optJSONArray("info");
				// The flag is true when description is missing or empty, since optString returns
				// an empty string for a missing key.
				this.desription = StringUtil.isNullOrEmpty(jObj
						.optString("description"));
				if (jArr != null) {
					int len = jArr.length();
					for (int i = 0; i < len; i++) {
						photoItemList.add(new PhotoItem(jArr.getJSONObject(i)));
					}
				}
			}
		}

		public boolean isDesription() {
			return desription;
		}

		public void setDesription(boolean desription) {
			this.desription = desription;
		}

		public List<PhotoItem> getPhotoItemList() {
			return photoItemList;
		}

		public void setPhotoItemList(List<PhotoItem> photoItemList) {
			this.photoItemList = photoItemList;
		}

	}

}
