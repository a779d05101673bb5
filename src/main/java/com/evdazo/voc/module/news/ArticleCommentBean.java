/*
 * Holds one comment as returned by the comment-list service: its id, the id of the comment it
 * answers, text, phone number, floor, time, reply title and user icon, all as strings.
 * ArticleCommentManager fills it through the full constructor, ArticleCommentAdapter reads it to
 * render a row, and toString lists every field.
 */
package com.evdazo.voc.module.news;

public class ArticleCommentBean {
	private String commentId;
	private String parentId;
	private String content;
	private String msisdn;
	/**
	 * Kept as a string; the adapter appends "楼" to it for the floor label.
	 */
	private String floor;
	private String addTime;
	/**
	 * Prefix shown before the content; the adapter colours it black and treats an empty value as
	 * no reply.
	 */
	private String repleTitle;
	private String userIcon;
	/**
	 * Page-level flag: ArticleCommentManager copies the reply's single hasmore value into every
	 * comment of that page, so all beans from one fetch carry the same value.
	 */
	private Boolean hasMore;

	public ArticleCommentBean() {

	}

	public ArticleCommentBean(String commentId, String parentId,
			String content, String msisdn, String floor, String addTime,
			String repleTitle, String userIcon, Boolean hasMore) {

		this.commentId = commentId;
		this.parentId = parentId;
		this.content = content;
		this.msisdn = msisdn;
		this.floor = floor;
		this.addTime = addTime;
		this.repleTitle = repleTitle;
		this.userIcon = userIcon;
		this.hasMore = hasMore;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getRepleTitle() {
		return repleTitle;
	}

	public void setRepleTitle(String repleTitle) {
		this.repleTitle = repleTitle;
	}

	public Boolean getHasMore() {
		return hasMore;
	}

	public void setHasMore(Boolean hasMore) {
		this.hasMore = hasMore;
	}

	@Override
	public String toString() {
		return "ArticleCommentBean [commentId=" + commentId + ", parentId="
				+ parentId + ", content=" + content + ", msisdn=" + msisdn
				+ ", floor=" + floor + ", addTime=" + addTime
				+ ", repleTitle=" + repleTitle + ", userIcon=" + userIcon
				+ ", hasMore=" + hasMore + "]";
	}

}
