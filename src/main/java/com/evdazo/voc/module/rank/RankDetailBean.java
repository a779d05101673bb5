/*
 * Holds one ranking entry decoded from a JSON object. The constructor copies twenty-one keys into
 * fields, and the getters and setters then expose or replace them without checks. Every value
 * stays a String, including the rank, the vote count and the other counts, so callers must parse
 * them before comparing or doing arithmetic.
 */
package com.evdazo.voc.module.rank;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜明细信息
 */
public class RankDetailBean {
	//detailid 排行榜明细Id 
	private String detailId;
    //accountid        String        账号Id 
	private String accountId;
    //nickname	String	昵称
	private String nickname;
    //gender	String	性别
	private String gender;
    //用户头像
	private String iconUrl;
    //worksid	String	作品Id 
	private String worksId;
    //worksname	String	作品名称
	private String worksName;
    //fileurl 	String 	文件地址
	private String fileUrl;
	//zonecode	String	地区代码
	private String zoneCode;
	//zonename	String	地区名称
	private String zoneName;
    //排名
	private String orderNum;
    //votecount	String	票数
	private String voteCount;
     //票数差
    private String gapVoteCount;
   //关注量 
    private String attentionCount;
   //评论量
    private String commentCount;
  //支持量
    private String supportCount;
    //听众量
    private String listenedCount;
    //增量总量
    private String incrementCount;
    //rankchangecount	String	排名变化量
    private String rankincrCount;
    //description	String	描述
	private String description;
    //addtime	String	时间
	private String addTime;

	/**
	 * Each key is read with getString, which throws JSONException when the key is absent. A single
	 * missing key therefore aborts the whole bean instead of leaving that one field null. Keys are
	 * all lower-case while fields are camel-case, so renaming a field needs no change here, but
	 * renaming a server key does.
	 */
	public RankDetailBean(JSONObject jObj) throws JSONException{
		this.detailId = jObj.getString("detailid");
		this.accountId = jObj.getString("accountid");
		this.nickname = jObj.getString("nickname");
		this.gender = jObj.getString("gender");
		this.iconUrl = jObj.getString("iconurl");
		this.worksId = jObj.getString("worksid");
		this.worksName = jObj.getString("worksname");
		this.fileUrl = jObj.getString("fileurl");
		this.zoneCode = jObj.getString("zonecode");
		this.zoneName = jObj.getString("zonename");
		this.orderNum = jObj.getString("ordernum");
		this.voteCount = jObj.getString("votecount");
		this.gapVoteCount = jObj.getString("gapvotecount");
		this.attentionCount = jObj.getString("attentioncount");
		this.commentCount = jObj.getString("commentcount");
		this.supportCount = jObj.getString("supportcount");
		this.listenedCount = jObj.getString("listenedcount");
		// The key rankchangecount fills rankincrCount, the one field whose name does not follow
		// its key. It goes through the setter, which only assigns, so the effect matches the
		// direct assignments around it.
		this.setRankincrCount(jObj.getString("rankchangecount"));
		this.incrementCount = jObj.getString("incrementcount");
		this.description = jObj.getString("description");
		this.addTime = jObj.getString("addtime");
	}
	
	
	/**
	 * The value is returned as the raw JSON string; a value such as "120" must be parsed by the
	 * caller before it can be added to or compared numerically.
	 */
	public String getListenedCount() {
		return listenedCount;
	}


	/**
	 * Setters assign without validation, so a bean can hold values that never came from the JSON,
	 * and nothing keeps related counts consistent with each other.
	 */
	public void setListenedCount(String listenedCount) {
		this.listenedCount = listenedCount;
	}


	public String getIncrementCount() {
		return incrementCount;
	}


	public void setIncrementCount(String incrementCount) {
		this.incrementCount = incrementCount;
	}


	public String getZoneCode() {
		return zoneCode;
	}

	public void setZoneCode(String zoneCode) {
		this.zoneCode = zoneCode;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}


	public String getGender() {
		return gender;
	}


	public void setGender(String gender) {
		this.gender = gender;
	}


	public String getDetailId() {
		return detailId;
	}

	public void setDetailId(String detailId) {
		this.detailId = detailId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getWorksId() {
		return worksId;
	}

	public void setWorksId(String worksId) {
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

	/**
	 * The rank position is text, so ordering beans by it as a string would put "10" before "9";
	 * numeric order needs parsed integers.
	 */
	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getVoteCount() {
		return voteCount;
	}

	public void setVoteCount(String voteCount) {
		this.voteCount = voteCount;
	}

	/**
	 * The gap is taken as sent in gapvotecount and is not derived from voteCount here, so changing
	 * voteCount through its setter leaves this value as it was.
	 */
	public String getGapVoteCount() {
		return gapVoteCount;
	}

	public void setGapVoteCount(String gapVoteCount) {
		this.gapVoteCount = gapVoteCount;
	}

	public String getAttentionCount() {
		return attentionCount;
	}

	public void setAttentionCount(String attentionCount) {
		this.attentionCount = attentionCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getSupportCount() {
		return supportCount;
	}

	public void setSupportCount(String supportCount) {
		this.supportCount = supportCount;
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


	/**
	 * The value comes from the JSON key rankchangecount, not from a key matching this getter's
	 * name.
	 */
	public String getRankincrCount() {
		return rankincrCount;
	}


	public void setRankincrCount(String rankincrCount) {
		this.rankincrCount = rankincrCount;
	}


	/**
	 * Fields are concatenated in declaration order, and any field set to null prints as the text
	 * null.
	 */
	@Override
	public String toString() {
		return "RankDetailBean [detailId=" + detailId + ", accountId="
				+ accountId + ", nickname=" + nickname + ", gender=" + gender
				+ ", iconUrl=" + iconUrl + ", worksId=" + worksId
				+ ", worksName=" + worksName + ", fileUrl=" + fileUrl
				+ ", zoneCode=" + zoneCode + ", zoneName=" + zoneName
				+ ", orderNum=" + orderNum + ", voteCount=" + voteCount
				+ ", gapVoteCount=" + gapVoteCount + ", attentionCount="
				+ attentionCount + ", commentCount=" + commentCount
				+ ", supportCount=" + supportCount + ", listenedCount="
				+ listenedCount + ", incrementCount=" + incrementCount
				+ ", rankincrCount=" + rankincrCount + ", description="
				+ description + ", addTime=" + addTime + "]";
	}



	
}
