/*
 * Reports that no login exists: hasLogin always returns false, getUserId returns an empty string,
 * isWork starts false, and the constructor, addNd, onLogin and onLogout take no action.
 */
package com.evdazo.voc.utils.authentication.nd91;

import android.content.Context;

import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;

public class nd91Manager {
	public nd91Manager(Context context) {
	}

	public static boolean isWork = false;

	public void addNd() {
	}

	public boolean hasLogin() {
		return false;
	}

	public void onLogin(JsonHttpResponseHandler hander) {
	}

	public void onLogout() {
	}

	public String getUserId() {
		return "";
	}
}
