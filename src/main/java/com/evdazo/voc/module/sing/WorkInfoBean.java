/*
 * Holds one work's details as received in JSON, and can be serialized whole. The full constructor
 * copies every field from a detailed response. The two-argument constructor reads a short listing,
 * whose keys differ for some fields, and leaves every other field at its default. After
 * construction the object is a plain set of getters and setters, with no checks and no derived
 * values. WorkDBManager caches an instance as the last played work.
 */
package com.evdazo.voc.module.sing;

import com.evdazo.voc.utils.LogUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class WorkInfoBean implements Serializable{

	/**
	 * Kept fixed so that instances serialized earlier, such as the cached last played work, still
	 * deserialize after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1380406424578128020L;
	/**
	 * The favourite, vote and support counts are kept as strings, as received, while the comment,
	 * share, attention and listen counts are ints.
	 */
	private String favoritecount;//收藏
	private String votecount;
	private String nickName;//昵称
	private int orderNum;
	private String fileUrl;
	private boolean entryFlag;
	private String iconurl;
	/**
	 * Filled from previousworksid and nextworksid in the full JSON form, but from previousmid and
	 * nextmid in the short form.
	 */
	private String previousworksid;
	private String addtime;
	private int duration;
	private String nextworksid;
	private int commentcount;//评论
	private String description;
	private String gender;
	private String worksname;
	private String supportcount;//点赞
	private int shareCount;
	private String activityName;
	private String worksId;
	private String accountid;
	private int attentioncount;
	private boolean attentionflag;
	private boolean supportflag;
	private boolean voteflag;
	private boolean favoriteflag;
	private boolean commentflag;
	private int listenedcount;
	private String photourl;
	private int source;
	
	public WorkInfoBean(){
		super();
	}

	/**
	 * Every field is read with an opt method, so a missing key gives "" for strings, 0 for ints
	 * and false for booleans rather than throwing; for example, a response without "duration"
	 * leaves duration at 0. A null response throws inside the try and is logged, which leaves all
	 * fields at their Java defaults.
	 */
	public WorkInfoBean(JSONObject response)
	{
		try
		{
			setAccountid(response.optString("accountid"));
			attentionflag = response.optBoolean("attentionflag");
			supportflag = response.optBoolean("supportflag");
			voteflag = response.optBoolean("voteflag");
			favoriteflag = response.optBoolean("favoriteflag");
			commentflag = response.optBoolean("commentflag");
			setAttentioncount(response.optInt("attentioncount"));
			listenedcount = response.optInt("listenedcount");
			photourl = response.optString("photourl");
			source = response.optInt("source");
			
			setWorksId(response.optString("worksid"));
			favoritecount = response.optString("favoritecount");
			votecount = response.optString("votecount");
			nickName = response.optString("nickname");
			orderNum = response.optInt("ordernum");
			fileUrl = response.optString("fileurl");
			entryFlag = response.optBoolean("entryflag");
			iconurl = response.optString("iconurl");
			previousworksid = response.optString("previousworksid");
			addtime = response.optString("addtime");
			duration = response.optInt("duration");
			nextworksid = response.optString("nextworksid");
			commentcount = response.optInt("commentcount");
			description = response.optString("description");
			gender = response.optString("gender");
			worksname = response.optString("worksname");
			supportcount = response.optString("supportcount");
			shareCount = response.optInt("sharecount");
			activityName = response.optString("activityname");
		}
		catch (Exception e)
		{
			LogUtil.ex(e);
		}
	}
	
	
	/**
	 * Short form for listings. isSimple is never read; the extra parameter only sets this
	 * constructor apart from the full one. The file URL comes from "worksurl" instead of
	 * "fileurl". Fields not read here keep Java defaults (null, 0, false), not the "" the full
	 * constructor gives for missing strings.
	 */
	public WorkInfoBean(JSONObject response,boolean isSimple)
	{
		try
		{
			//accountid, worksid, nickname, worksurl, iconurl,previousmid,nextmid,worksname
			setAccountid(response.optString("accountid"));
			// Assigned directly here while the full form calls setWorksId; both store the same
			// field.
			worksId = response.optString("worksid");
			nickName = response.optString("nickname");
			fileUrl = response.optString("worksurl");
			iconurl = response.optString("iconurl");
			previousworksid = response.optString("previousmid");
			nextworksid = response.optString("nextmid");
			worksname = response.optString("worksname");
			
		}
		catch (Exception e)
		{
			LogUtil.ex(e);
		}
	}
	
	public boolean isCommentflag() {
		return commentflag;
	}
	public void setCommentflag(boolean commentflag) {
		this.commentflag = commentflag;
	}
	public int getShareCount() {
		return shareCount;
	}
	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}
	public String getActivityName() {
		return activityName;
	}
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	public String getFavoritecount() {
		return favoritecount;
	}
	public void setFavoritecount(String favoritecount) {
		this.favoritecount = favoritecount;
	}
	public String getVotecount() {
		return votecount;
	}
	public void setVotecount(String votecount) {
		this.votecount = votecount;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public int getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}
	public String getFileUrl() {
		return fileUrl;
	}
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
	public boolean isEntryFlag() {
		return entryFlag;
	}
	public void setEntryFlag(boolean entryFlag) {
		this.entryFlag = entryFlag;
	}
	public String getIconurl() {
		return iconurl;
	}
	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}
	public String getPreviousworksid() {
		return previousworksid;
	}
	public void setPreviousworksid(String previousworksid) {
		this.previousworksid = previousworksid;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	
	public boolean isAttentionflag() {
		return attentionflag;
	}
	public void setAttentionflag(boolean attentionflag) {
		this.attentionflag = attentionflag;
	}
	public boolean isSupportflag() {
		return supportflag;
	}
	public void setSupportflag(boolean supportflag) {
		this.supportflag = supportflag;
	}
	public boolean isVoteflag() {
		return voteflag;
	}
	public void setVoteflag(boolean voteflag) {
		this.voteflag = voteflag;
	}
	public boolean isFavoriteflag() {
		return favoriteflag;
	}
	public void setFavoriteflag(boolean favoriteflag) {
		this.favoriteflag = favoriteflag;
	}
	/**
	 * A second accessor pair over the same commentflag field as isCommentflag and setCommentflag,
	 * so a write through either pair is seen through both.
	 */
	public boolean isCommentfalg() {
		return commentflag;
	}
	public void setCommentfalg(boolean commentfalg) {
		this.commentflag = commentfalg;
	}
	public int getListenedcount() {
		return listenedcount;
	}
	public void setListenedcount(int listenedcount) {
		this.listenedcount = listenedcount;
	}
	public String getPhotourl() {
		return photourl;
	}
	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}
	public int getSource() {
		return source;
	}
	public void setSource(int source) {
		this.source = source;
	}
	public String getNextworksid() {
		return nextworksid;
	}
	public void setNextworksid(String nextworksid) {
		this.nextworksid = nextworksid;
	}
	public int getCommentcount() {
		return commentcount;
	}
	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getWorksname() {
		return worksname;
	}
	public void setWorksname(String worksname) {
		this.worksname = worksname;
	}
	public String getSupportcount() {
		return supportcount;
	}
	public void setSupportcount(String supportcount) {
		this.supportcount = supportcount;
	}
	public void setWorksId(String worksId) {
		this.worksId = worksId;
	}
	public String getWorksId() {
		return worksId;
	}
	public void setAccountid(String accountid) {
		this.accountid = accountid;
	}
	public String getAccountid() 
	{
		return accountid;
	}
	public void setAttentioncount(int attentioncount) {
		this.attentioncount = attentioncount;
	}
	public int getAttentioncount() {
		return attentioncount;
	}
	/**
	 * Lists most fields for logging. shareCount, activityName and attentioncount are left out, and
	 * the commentflag value is printed under the label commentfalg.
	 */
	@Override
	public String toString() 
	{
			
		return "WorkInfoBean [favoritecount=" + favoritecount + ", votecount="
				+ votecount + ", nickName=" + nickName + ", orderNum="
				+ orderNum + ", fileUrl=" + fileUrl + ", entryFlag="
				+ entryFlag + ", iconurl=" + iconurl + ", previousworksid="
				+ previousworksid + ", addtime=" + addtime + ", duration="
				+ duration + ", nextworksid=" + nextworksid + ", commentcount="
				+ commentcount + ", description=" + description + ", gender="
				+ gender + ", worksname=" + worksname + ", supportcount="
				+ supportcount + ", worksId=" + worksId + ", accountid="
				+ accountid + ", attentionflag=" + attentionflag
				+ ", supportflag=" + supportflag + ", voteflag=" + voteflag
				+ ", favoriteflag=" + favoriteflag + ", commentfalg="
				+ commentflag + ", listenedcount=" + listenedcount
				+ ", photourl=" + photourl + ", source=" + source + "]";
	}
	
}
