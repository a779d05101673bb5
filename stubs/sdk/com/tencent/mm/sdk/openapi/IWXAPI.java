/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of the old WeChat SDK (libammsdk). No WeChat app: it counts
 * as installed when the run has set an account with setTestAccount (null: not installed). A message sent
 * is not delivered; its text is added to posted.
 */
package com.tencent.mm.sdk.openapi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IWXAPI {
	/** the texts of the messages sent, oldest first */
	public static final List<String> posted = new CopyOnWriteArrayList<String>();
	private static String account;

	public static void setTestAccount(String account) {
		IWXAPI.account = account;
	}

	public boolean isWXAppInstalled() {
		return account != null;
	}

	public boolean isWXAppSupportAPI() {
		// True even with no account set; the SDK checks the installed WeChat's API level.
		return true;
	}

	public boolean registerApp(String appId) {
		return true;
	}

	public int getWXAppSupportAPI() {
		return 0x21020001;
	}

	public boolean sendReq(SendMessageToWX.Req req) {
		posted.add(req.message.description);
		return true;
	}
}
