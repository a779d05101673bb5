/*
 * Holds one article's detail as built by ArticleContentManager.getConent: the title, source and
 * time strings, the ordered body parts as Content items, the favourite flag and a web URL. The
 * string fields start empty, but the constructor overwrites them with whatever it is given, null
 * included.
 */
package com.evdazo.voc.module.news;

import java.util.List;

public class ArticleContentBean {
	
	/**
	 * The article id passed to getArticleContent, not read from the JSON.
	 */
	private int msgID;
	private String title = "";
	private List<Content> content;
	private String source = "";
	private String addTime = "";
	/**
	 * Filled from the isfavorites key of the detail response.
	 */
	private boolean isCollected;
	/**
	 * Empty when the response has no wapurl key, because the parser uses optString.
	 */
	private String wapUrl = "";
	
	public ArticleContentBean(int msgID, String title, String source,
			String addTime, List<Content> content, boolean isCollected, String wapUrl) {
		super();
		this.msgID = msgID;
		this.title = title;
		this.content = content;
		this.source = source;
		this.addTime = addTime;
		this.isCollected = isCollected;
		this.wapUrl = wapUrl;
	}

	public int getMsgID() {
		return msgID;
	}

	public void setMsgID(int msgID) {
		this.msgID = msgID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public List<Content> getContent() {
		return content;
	}
	
	public boolean isCollected() {
		return isCollected;
	}

	public void setCollected(boolean isCollected) {
		this.isCollected = isCollected;
	}

	public void setContent(List<Content> content) {
		this.content = content;
	}
	
	public String getWapUrl() {
		return wapUrl;
	}

	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}

	/**
	 * An inner, non-static class, so each instance needs an enclosing ArticleContentBean.
	 */
	public class ImageFile {
		String FileUrl;
		String originalUrl;
		String FileType;
		
		public String getFileUrl() {
			return FileUrl;
		}
		public void setFileUrl(String fileUrl) {
			this.FileUrl = fileUrl;
		}
		public String getOriginalUrl() {
			return originalUrl;
		}
		public void setOriginalUrl(String originalUrl) {
			this.originalUrl = originalUrl;
		}
		public String getFileType() {
			return FileType;
		}
		public void setFileType(String fileType) {
			this.FileType = fileType;
		}
	}
	
	
}
