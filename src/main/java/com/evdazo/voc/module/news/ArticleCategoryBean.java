/*
 * A mutable holder for a news category: id, name, order number, icon URL and version, set through
 * the constructor or setters without checks.
 */
package com.evdazo.voc.module.news;

/**
 * A news category; its id is also the id of its button.
 */
public class ArticleCategoryBean {
	/**
	 * A string here, while ArticleListBean keeps categoryID as an int, so matching the two needs a
	 * conversion.
	 */
	private String categoryID;
	private String categoryName;
	private int orderNum;
	private String iconUrl;
	private String version;

	/**
	 * Leaves every field null or 0 for the setters to fill.
	 */
	public ArticleCategoryBean() {
	}

	public ArticleCategoryBean(String categoryID, String categoryName, int orderNum, String iconUrl,
			String version) {
		this.categoryID = categoryID;
		this.categoryName = categoryName;
		this.orderNum = orderNum;
		this.iconUrl = iconUrl;
		this.version = version;
	}

	public String getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
