/*
 * Holds one user's profile as returned when looking up an account, including the city code and
 * name. The JSONObject constructor copies each field from the server reply. After that, the
 * getters and setters read or replace single fields, with no checks and no link between fields.
 * The no-argument constructor leaves every String null, every count 0 and the flag false. Because
 * the class is Serializable, the whole object can be passed through Java serialization.
 */
package com.evdazo.voc.module.user;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过账号获取个人信息时用到，包含账号的城市编码和城市名称
 */
public class UserInfoItem implements Serializable {
	/**
	 * Pinning the serial version keeps earlier serialized instances readable; changing it makes
	 * them fail with InvalidClassException when deserialized.
	 */
	private static final long serialVersionUID = -1804026465910450791L;

	/**
	 * Each field here and below is filled from a JSON key that is the field name in lowercase, for
	 * example accountId from accountid and fansCount from fanscount.
	 */
	private String accountId;
	private String nickName;
	private String userName;
	private String idNumber;
	private String msisdn;

	/**
	 * 性别
	 */
	private String gender;
	/**
	 * 头像路径
	 */
	private String iconUrl;
	/**
	 * 等级
	 */
	private int levelnum;
	/**
	 * 生日
	 * */
	private String birthday;
	/**
	 * 地址
	 */
	private String address;
	/**
	 * 我的作品数
	 */
	private int workscount;
	/**
	 * 我的投票数
	 */
	private int votecount;
	/**
	 * 关注数
	 */
	private int attentioncount;
	/**
	 * 粉丝数
	 */
	private int fansCount;
	/**
	 * 收藏数
	 */
	private int favoritecount;
	/**
	 * 金币余额
	 */
	private int goldcoinamount;
	/**
	 * 收听数
	 */
	private int listenedcount;
	/**
	 * 个性签名
	 */
	private String signature;
	/**
	 * 简介
	 */
	private String resume;
	/**
	 * 头像大图路径
	 */
	private String photoUrl;

	/**
	 * 所在城市ID
	 */
	private String cityCode;

	/**
	 * 所在城市名称
	 */
	private String cityName;

	/**
	 * Read with optString, so unlike the int counts it keeps the server's text form, and an absent
	 * key gives an empty string instead of 0.
	 */
	private String allcount;
	/**
	 * 关注标识
	 */
	private boolean attentionflag;
	/**
	 * 构造函数，取出用户信息
	 * 
	 * @param object
	 * @throws JSONException
	 */
	public UserInfoItem(JSONObject object) throws JSONException {
		// Every read uses an opt method, so a missing key never throws: strings fall back to an
		// empty string, ints to 0 and the flag to false. The object itself must not be null, or
		// the first read throws NullPointerException.
		accountId = object.optString("accountid");
		nickName = object.optString("nickname");
		userName = object.optString("username");
		idNumber = object.optString("idnumber");
		msisdn = object.optString("msisdn");
		gender = object.optString("gender");
		iconUrl = object.optString("iconurl");
		// optInt also accepts a numeric string, so "3" yields 3; text that is not a number yields
		// 0.
		levelnum = object.optInt("levelnum");
		birthday = object.optString("birthday");
		// City code and name go through their setters, which only assign, so the result is the
		// same as assigning directly.
		setCityCode(object.optString("citycode"));
		setCityName(object.optString("cityname"));

		address = object.optString("address");
		workscount = object.optInt("workscount");
		votecount = object.optInt("votecount");
		attentioncount = object.optInt("attentioncount");
		fansCount = object.optInt("fanscount");
		favoritecount = object.optInt("favoritecount");
		goldcoinamount = object.optInt("goldcoinamount");
		listenedcount = object.optInt("listenedcount");
		signature = object.optString("signature");
		resume = object.optString("resume");
		photoUrl = object.optString("photourl");
		allcount = object.optString("allcount");
		// optBoolean also takes the strings "true" or "false" in any case; anything else, or no
		// key, gives false.
		setAttentionflag(object.optBoolean("attentionflag"));
	}

	/**
	 * For building an instance through the setters instead of from JSON; every field starts at its
	 * default.
	 */
	public UserInfoItem() {
	}

	public boolean isAttentionflag() {
		return attentionflag;
	}

	public void setAttentionflag(boolean attentionflag) {
		this.attentionflag = attentionflag;
	}

	public String getAllcount() {
		return allcount;
	}

	public void setAllcount(String allcount) {
		this.allcount = allcount;
	}

	public int getFansCount() {
		return fansCount;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getLevelnum() {
		return levelnum;
	}

	public void setLevelnum(int levelnum) {
		this.levelnum = levelnum;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getWorkscount() {
		return workscount;
	}

	public void setWorkscount(int workscount) {
		this.workscount = workscount;
	}

	public int getVotecount() {
		return votecount;
	}

	public void setVotecount(int votecount) {
		this.votecount = votecount;
	}

	public int getAttentioncount() {
		return attentioncount;
	}

	public void setAttentioncount(int attentioncount) {
		this.attentioncount = attentioncount;
	}

	public int getFavoritecount() {
		return favoritecount;
	}

	public void setFavoritecount(int favoritecount) {
		this.favoritecount = favoritecount;
	}

	public int getGoldcoinamount() {
		return goldcoinamount;
	}

	public void setGoldcoinamount(int goldcoinamount) {
		this.goldcoinamount = goldcoinamount;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getResume() {
		return resume;
	}

	public void setResume(String resume) {
		this.resume = resume;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public int getListenedcount() {
		return listenedcount;
	}

	public void setListenedcount(int listenedcount) {
		this.listenedcount = listenedcount;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityName() {
		return cityName;
	}

	@Override
	public String toString() {
		// Lists every field by name; a newly added field appears here only if it is added to this
		// string too.
		return "UserInfoItem [accountId=" + accountId + ", userName="
				+ userName + ", nickName=" + nickName + ", idNumber="
				+ idNumber + ", gender=" + gender + ", iconUrl=" + iconUrl
				+ ", msisdn=" + msisdn + ", levelnum=" + levelnum
				+ ", birthday=" + birthday + ", address=" + address
				+ ", workscount=" + workscount + ", votecount=" + votecount
				+ ", attentioncount=" + attentioncount + ", fansCount="
				+ fansCount + ", favoritecount=" + favoritecount
				+ ", goldcoinamount=" + goldcoinamount + ", listenedcount="
				+ listenedcount + ", signature=" + signature + ", resume="
				+ resume + ", photoUrl=" + photoUrl + ", cityCode=" + cityCode
				+ ", cityName=" + cityName + ", allcount=" + allcount
				+ ", attentionflag=" + attentionflag + "]";
	}
	
}
