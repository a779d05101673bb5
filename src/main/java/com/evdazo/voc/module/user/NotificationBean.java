/*
 * Carries one system message as mutable strings plus a read flag. It can be built from a JSON
 * object, or built empty and filled by setters. Every key except msgid is optional. The read flag
 * never comes from JSON: it starts false and changes only through setRead.
 */
package com.evdazo.voc.module.user;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of user/getsysmessagelist. A list of these travels as the Serializable extra "item".
 * MessageType "1" is a system message.
 */
public class NotificationBean implements Serializable {
	/**
	 * Fixed, so lists serialized into the extra still read back after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	private String msgId;
	private String title;
	private String message;
	private String messageType;
	private String redirectUrl;
	private String accountId;
	private String iconUrl;
	private String showType;
	private String addTime;
	private boolean isRead;

	/**
	 * For building a message by hand: every string stays null and isRead stays false until a
	 * setter runs.
	 */
	public NotificationBean() {
	}

	public NotificationBean(JSONObject jObj) throws JSONException {
		// Unlike the optString calls below, getString throws JSONException when msgid is missing,
		// so a message without an id is never built.
		msgId = jObj.getString("msgid");
		title = jObj.optString("title");
		message = jObj.optString("message");
		messageType = jObj.optString("messagetype");
		redirectUrl = jObj.optString("redirecturl");
		accountId = jObj.optString("accountid");
		iconUrl = jObj.optString("iconurl");
		showType = jObj.optString("showtype");
		addTime = jObj.optString("addtime");
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
}
