/*
 * Stand-in for com.renren.api.connect.android.Renren of the Renren Connect SDK. No network:
 * AuthorizationHelper.check signs in at once the account set by the run with setTestAccount(uid), and
 * reports cancel when none is set (0); setTestAccount also signs out. Shares and statuses sent through
 * AsyncRenren land in posted (their texts).
 */
package com.renren.api.connect.android;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Renren {
	/** the comments of the shares and the texts of the statuses, oldest first */
	public static final List<String> posted = new CopyOnWriteArrayList<String>();
	static long account;
	static long session;

	public static void setTestAccount(long uid) {
		account = uid;
		session = 0;
	}

	public Renren(String apiKey, String secret, String appId, Context context) {
	}

	/** 0 when not signed in */
	public long getCurrentUid() {
		return session;
	}

	public void logout(Context context) {
		session = 0;
	}
}
