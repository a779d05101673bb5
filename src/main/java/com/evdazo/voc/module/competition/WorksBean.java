/*
 * Holds one work record parsed from a JSON object. The constructor reads fixed lowercase keys and
 * throws JSONException on the first one that is missing, so a record is built whole or not at all.
 * Apart from the numeric id, every field is kept as the string read from the JSON, counts
 * included. WorksManager.Result builds one of these for each element of its "info" array.
 */
package com.evdazo.voc.module.competition;

import org.json.JSONException;
import org.json.JSONObject;

public class WorksBean {
	
	/**
	 * The only field read with getLong. WorksPage hands this id back to its caller as the
	 * "worksId" extra.
	 */
	private Long worksId;
	private String worksName;
	private String fileUrl;
	private String duration;
	private String source;
	private String entryFlag;
	private String commentCount;
	private String voteCount;
	private String supportCount;	//点赞数
	private String favoriteCount;
	private String listenedCount;
	private String orderNum;		//排名
	private String description;
	private String addTime;
	
	/**
	 * 从JSONObject解析出作品
	 * @param jObj
	 * @throws JSONException
	 */
	public WorksBean(JSONObject jObj) throws JSONException {
		// Keys are read in this order. A missing key throws here and the exception leaves the
		// constructor, so the caller never receives a half-filled bean.
		worksId = jObj.getLong("worksid");
		worksName = jObj.getString("worksname");
        fileUrl = jObj.getString("fileurl");
        duration = jObj.getString("duration");
        source = jObj.getString("source");
        entryFlag = jObj.getString("entryflag");
        // Counts are kept as strings and are not parsed, so arithmetic on them needs an explicit
        // conversion first.
        commentCount = jObj.getString("commentcount");
        voteCount = jObj.getString("votecount");
        supportCount = jObj.getString("supportcount");
        favoriteCount = jObj.getString("favoritecount");
        listenedCount = jObj.getString("listenedcount");
        orderNum = jObj.getString("ordernum");
        description = jObj.getString("description");
        addTime = jObj.getString("addtime");
	}
	
	public Long getWorksId() {
		return worksId;
	}

	public void setWorksId(Long worksId) {
		this.worksId = worksId;
	}

	public String getWorksName() {
		return worksName;
	}

	public void setWorksName(String worksName) {
		this.worksName = worksName;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Despite the "is" prefix, this returns the string read from "entryflag", not a boolean.
	 */
	public String isEntryFlag() {
		return entryFlag;
	}

	public void setEntryFlag(String entryFlag) {
		this.entryFlag = entryFlag;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getVoteCount() {
		return voteCount;
	}

	public void setVoteCount(String voteCount) {
		this.voteCount = voteCount;
	}

	public String getSupportCount() {
		return supportCount;
	}

	public void setSupportCount(String supportCount) {
		this.supportCount = supportCount;
	}

	public String getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(String favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public String getListenedCount() {
		return listenedCount;
	}

	public void setListenedCount(String listenedCount) {
		this.listenedCount = listenedCount;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	@Override
	public String toString() {
		// Lists every field in declaration order. The description is included whole, so the result
		// can be long.
		return "WorksBean [worksId=" + worksId + ", worksName=" + worksName
				+ ", fileUrl=" + fileUrl + ", duration=" + duration
				+ ", source=" + source + ", entryFlag=" + entryFlag
				+ ", commentCount=" + commentCount + ", voteCount=" + voteCount
				+ ", supportCount=" + supportCount + ", favoriteCount="
				+ favoriteCount + ", listenedCount=" + listenedCount
				+ ", orderNum=" + orderNum + ", description=" + description
				+ ", addTime=" + addTime + "]";
	}

	
}
