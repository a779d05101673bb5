/*
 * Holds one comment as read-only strings copied key by key from its JSON object. Even the floor
 * number and the add time are kept as unparsed text. Every key is read with optString, so an
 * absent key gives an empty string instead of an exception.
 */
package com.evdazo.voc.module.user;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment on a work (ktv/getworkscommentlist). The reply title is "" for a plain comment.
 */
public class CommentBean {
	private String commentId;
	private String accountId;
	private String nickName;
	private String iconUrl;
	private String floor;
	private String replyTitle;
	private String content;
	private String addTime;

	public CommentBean(JSONObject jObj) throws JSONException {
		commentId = jObj.optString("commentid");
		accountId = jObj.optString("accountid");
		nickName = jObj.optString("nickname");
		iconUrl = jObj.optString("iconurl");
		floor = jObj.optString("floor");
		replyTitle = jObj.optString("replytitle");
		content = jObj.optString("content");
		addTime = jObj.optString("addtime");
	}

	public String getCommentId() {
		return commentId;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getFloor() {
		return floor;
	}

	public String getReplyTitle() {
		return replyTitle;
	}

	public String getContent() {
		return content;
	}

	public String getAddTime() {
		return addTime;
	}
}
