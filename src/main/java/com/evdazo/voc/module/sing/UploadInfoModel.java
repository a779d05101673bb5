/*
 * Describes one recorded work (name, data id, status, URL, work id, source, duration, local path
 * and time) together with the SongItem it was sung to. It is Serializable, and the nested SongItem
 * is serialized along with it.
 */
package com.evdazo.voc.module.sing;

import java.io.Serializable;

public class UploadInfoModel implements Serializable {

	private static final long serialVersionUID = 47150854494023916L;

	private String workName;// 作品名称
	private String dataId;
	private int workStatus;// 作品状态
	private String workUrl;// 作品url
	private String workId;// 作品id
	private int source;// 录制作品用户来源
	private int duration;// 时长
	private String workPath;// 作品本地路径
	/**
	 * SongItem must remain Serializable; otherwise, serializing this object throws
	 * NotSerializableException whenever songItem is non-null.
	 */
	private SongItem songItem;// 歌曲实例
	private String workTime;// 作品获取当地时间

	/**
	 * These status values differ from SongItem's. Here 1 is STATUS_DONE, while
	 * SongItem.STATUS_DONE is 2, so the two sets must not be compared with each other.
	 */
	public static int STATUS_INIT = 0;
	public static int STATUS_DONE = 1;
	public static int STATUS_CANSAI = 2;

	public UploadInfoModel() {
	}

	/**
	 * Takes every field in declaration order. workPath is stored through its setter and the others
	 * are assigned directly, so any logic added to setWorkPath also runs here.
	 */
	public UploadInfoModel(String workName, String dataId, int workStatus, String workUrl, String workId, int source,
			int duration, String workPath, SongItem songItem, String workTime) {
		this.workName = workName;
		this.dataId = dataId;
		this.workStatus = workStatus;
		this.workUrl = workUrl;
		this.workId = workId;
		this.source = source;
		this.duration = duration;
		setWorkPath(workPath);
		this.songItem = songItem;
		this.workTime = workTime;
	}

	public String getWorkName() {
		return workName;
	}

	public void setWorkName(String workName) {
		this.workName = workName;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public int getWorkStatus() {
		return workStatus;
	}

	public void setWorkStatus(int workStatus) {
		this.workStatus = workStatus;
	}

	public String getWorkUrl() {
		return workUrl;
	}

	public void setWorkUrl(String workUrl) {
		this.workUrl = workUrl;
	}

	public String getWorkId() {
		return workId;
	}

	public void setWorkId(String workId) {
		this.workId = workId;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setWorkPath(String workPath) {
		this.workPath = workPath;
	}

	public String getWorkPath() {
		return workPath;
	}

	/**
	 * The output leaves out songItem and workTime, so logs built from it do not show the
	 * accompaniment.
	 */
	@Override
	public String toString() {
		return "UploadInfoModel [workName=" + workName + ", dataId=" + dataId + ", workStatus=" + workStatus
				+ ", workUrl=" + workUrl + ", workId=" + workId + ", source=" + source + ", duration=" + duration
				+ ", workPath=" + workPath + "]";
	}

	public void setSongItem(SongItem songItem) {
		this.songItem = songItem;
	}

	public SongItem getSongItem() {
		return songItem;
	}

	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}

	public String getWorkTime() {
		return workTime;
	}

}
