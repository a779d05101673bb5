/*
 * Copies one album photo's id and URL from a JSON object into read-only strings; an absent key
 * reads as an empty string.
 */
package com.evdazo.voc.module.user;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo of the user's album (user/getuserphotolist).
 */
public class PhotoItem {
	private String photoId;
	private String photoUrl;

	public PhotoItem(JSONObject jObj) throws JSONException {
		photoId = jObj.optString("photoid");
		photoUrl = jObj.optString("photourl");
	}

	public String getPhotoId() {
		return photoId;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}
}
