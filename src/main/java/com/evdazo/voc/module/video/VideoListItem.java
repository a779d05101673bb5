/*
 * A mutable bean for one video, with a no-argument constructor for filling through setters and a
 * full constructor taking every field. Only vId and duration are numbers. The times, size and play
 * count stay strings and are never parsed here.
 */
package com.evdazo.voc.module.video;

/**
 * A video of the video list. The play count is set as Playcount and read as Palycount.
 */
public class VideoListItem {
	private int vId;
	private String description;
	private String liveUrl;
	private String thumbNail;
	private String title;
	private String vodUrl;
	private int duration;
	private String startTime;
	private String endTime;
	private String size;
	private String addTime;
	private String playcount;

	/**
	 * Leaves the strings null and the numbers 0 until the setters run.
	 */
	public VideoListItem() {
	}

	/**
	 * Arguments follow the field order: vodUrl sits between title and duration, and playcount
	 * comes last. With so many String parameters in a row, mixing up their order still compiles.
	 */
	public VideoListItem(int vId, String description, String liveUrl, String thumbNail, String title,
			String vodUrl, int duration, String startTime, String endTime, String size, String addTime,
			String playcount) {
		this.vId = vId;
		this.description = description;
		this.liveUrl = liveUrl;
		this.thumbNail = thumbNail;
		this.title = title;
		this.vodUrl = vodUrl;
		this.duration = duration;
		this.startTime = startTime;
		this.endTime = endTime;
		this.size = size;
		this.addTime = addTime;
		this.playcount = playcount;
	}

	public int getvId() {
		return vId;
	}

	public void setvId(int vId) {
		this.vId = vId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getThumbNail() {
		return thumbNail;
	}

	public void setThumbNail(String thumbNail) {
		this.thumbNail = thumbNail;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVodUrl() {
		return vodUrl;
	}

	public void setVodUrl(String vodUrl) {
		this.vodUrl = vodUrl;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getPalycount() {
		return playcount;
	}

	/**
	 * Pairs with getPalycount above; both touch the same field.
	 */
	public void setPlaycount(String playcount) {
		this.playcount = playcount;
	}
}
