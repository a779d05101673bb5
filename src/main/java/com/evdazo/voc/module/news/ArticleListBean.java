/*
 * A mutable holder for one article, filled by one of two constructors or by setters. The full
 * constructor sets everything except id; the short one sets only id, message id, title, icon and
 * version.
 */
package com.evdazo.voc.module.news;

/**
 * An article of a news list; also a carousel item and a favourite.
 */
public class ArticleListBean {
	/**
	 * Set only by the short constructor and has no setter, so it is 0 for articles built any other
	 * way.
	 */
	private int id;
	private int msgID;
	private int versionId;
	private int categoryID;
	private int msgType;
	private String title;
	private String summary;
	private String iconUrl;
	private int orderNum;
	private String source;
	/**
	 * Kept as the text received; no date parsing happens here.
	 */
	private String addTime;
	/**
	 * Exposed as isRead and setRead; false unless the full constructor or the setter sets it.
	 */
	private boolean isRead;

	public ArticleListBean() {
	}

	/**
	 * Leaves id at 0.
	 */
	public ArticleListBean(int msgID, int versionId, int categoryID, int msgType, String title,
			String summary, String iconUrl, int orderNum, String source, String addTime, boolean isRead) {
		this.msgID = msgID;
		this.versionId = versionId;
		this.categoryID = categoryID;
		this.msgType = msgType;
		this.title = title;
		this.summary = summary;
		this.iconUrl = iconUrl;
		this.orderNum = orderNum;
		this.source = source;
		this.addTime = addTime;
		this.isRead = isRead;
	}

	/**
	 * Leaves category, type, summary, order, source and add time at null or 0, and isRead false.
	 */
	public ArticleListBean(int id, int msgID, String title, String iconUrl, int versionId) {
		this.id = id;
		this.msgID = msgID;
		this.title = title;
		this.iconUrl = iconUrl;
		this.versionId = versionId;
	}

	public int getId() {
		return id;
	}

	public int getMsgID() {
		return msgID;
	}

	public void setMsgID(int msgID) {
		this.msgID = msgID;
	}

	public int getVersionId() {
		return versionId;
	}

	public void setVersionId(int versionId) {
		this.versionId = versionId;
	}

	public int getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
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
