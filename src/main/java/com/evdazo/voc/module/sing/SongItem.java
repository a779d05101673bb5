/*
 * Represents one accompaniment song, filled either from a server JSON object or field by field
 * through setters. The JSON constructor reads twelve keys in a fixed order. The on-device fields
 * (music, video and lyric paths) and songStatus stay unset until a setter assigns them. It is
 * Serializable and is nested inside UploadInfoModel.
 */
package com.evdazo.voc.module.sing;

import com.evdazo.voc.utils.LogUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SongItem implements Serializable {

	/**
	 * A fixed UID lets serialized instances still load after compatible field changes. Changing
	 * the value makes previously serialized objects unreadable.
	 */
	private static final long serialVersionUID = 978057343191783089L;

	/**
	 * Negative values are download states and 0 to 2 are playback states. All of them go into the
	 * single songStatus field, so an item holds either a download state or a playback state at any
	 * one time.
	 */
	public static final int DOWNLOADING = -1;// 下载中
	public static final int DOWNLOAD_FAIL = -2;// 下载失败
	public static final int DOWNLOAD_WAIT = -3;// 等待下载

	public static final int STATUS_INIT = 0;// 播放状态
	public static final int PAUSE = 1;// 播放状态
	public static final int STATUS_DONE = 2;// 播放状态

	private String songId;// 歌曲id
	private String songName;// 歌曲名称
	private String singerName;// 演唱者
	private String songPicUrlStr;// 歌曲图片
	private String songUrlStr;// 歌曲路径

	/**
	 * An unset songStatus is 0, which equals STATUS_INIT.
	 */
	private int songStatus;

	private String addTime;
	private int duration;
	private String description;

	private int ordernum;

	private String gender;
	private String lrcurl;

	private String musicPath;
	private String videoPath;
	private String lrcTxturl;
	private String lrcPath;

	public SongItem() {
	}

	/**
	 * A missing key or an unconvertible value throws JSONException at that getter. The exception
	 * is logged, fields read before it keep their values, and the rest stay null or 0. Example: if
	 * "gender" is absent, name, URL and order number are set, but id, picture, singer and both
	 * lyric URLs are not. getInt also accepts a numeric string such as "180". Only JSONException
	 * is caught, so a null infoObject throws out of the constructor.
	 */
	public SongItem(JSONObject infoObject) {
		try {
			setAddTime(infoObject.getString("addtime"));
			duration = infoObject.getInt("duration");
			setSongName(infoObject.getString("accompanyname"));
			description = infoObject.getString("description");
			ordernum = infoObject.getInt("ordernum");
			// Server keys differ from field names: "mp3url" fills songUrlStr, "accompanyid" fills
			// songId and "iconurl" fills songPicUrlStr. This mapping must follow the response
			// format.
			songUrlStr = infoObject.getString("mp3url");
			gender = infoObject.getString("gender");
			songId = infoObject.getString("accompanyid");
			songPicUrlStr = infoObject.getString("iconurl");
			singerName = infoObject.getString("artist");
			lrcurl = infoObject.getString("lrcurl");
			setLrcTxturl(infoObject.getString("lrctxturl"));
		} catch (JSONException e) {
			LogUtil.ex(e);
		}
	}

	public String getSongId() {
		return songId;
	}

	public void setSongId(String songId) {
		this.songId = songId;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getSingerName() {
		return singerName;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	public String getSongPicUrlStr() {
		return songPicUrlStr;
	}

	public void setSongPicUrlStr(String songPicUrlStr) {
		this.songPicUrlStr = songPicUrlStr;
	}

	public String getSongUrlStr() {
		return songUrlStr;
	}

	public void setSongUrlStr(String songUrlStr) {
		this.songUrlStr = songUrlStr;
	}

	@Override
	public String toString() {
		return "SongItem [songId=" + songId + ", songName=" + songName + ", singerName=" + singerName + ", songPicUrlStr="
				+ songPicUrlStr + ", songUrlStr=" + songUrlStr + ", songStatus=" + songStatus + ", addTime=" + addTime
				+ ", duration=" + duration + ", description=" + description + ", ordernum=" + ordernum + ", gender=" + gender
				+ ", lrcurl=" + lrcurl + ", musicPath=" + musicPath + ", videoPath=" + videoPath + ", lrcTxturl="
				+ lrcTxturl + ", lrcPath=" + lrcPath + "]";
	}

	public void setSongStatus(int songStatus) {
		this.songStatus = songStatus;
	}

	public int getSongStatus() {
		return songStatus;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(int ordernum) {
		this.ordernum = ordernum;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLrcurl() {
		return lrcurl;
	}

	public void setLrcurl(String lrcurl) {
		this.lrcurl = lrcurl;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setMusicPath(String musicPath) {
		this.musicPath = musicPath;
	}

	public String getMusicPath() {
		return musicPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public String getLrcTxturl() {
		return lrcTxturl;
	}

	public void setLrcTxturl(String lrcTxturl) {
		this.lrcTxturl = lrcTxturl;
	}

	public String getLrcPath() {
		return lrcPath;
	}

	public void setLrcPath(String lrcPath) {
		this.lrcPath = lrcPath;
	}
}
