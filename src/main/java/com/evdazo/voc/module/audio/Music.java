/*
 * A serializable song record filled through the constructor; after that, only the download status
 * and the type can change.
 */
package com.evdazo.voc.module.audio;

import java.io.Serializable;

/**
 * A song of the music module, one row of the music_fav table. type: 1 收藏, 2 下载, 3 歌手的歌曲列表;
 * down_status: -1 none, 0 downloading, 1 done, 2 failed.
 */
public class Music implements Serializable {
	/**
	 * A fixed id keeps serialized copies readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int sid;
	private int mid;
	private String mname;
	private String actor;
	private int count;
	private String murl;
	private String mlrc;
	private String img01;
	private String img02;
	private String img03;
	private long time;
	/**
	 * setDown_status lets download code update the same object the list shows.
	 */
	private int down_status;
	private int type;

	/**
	 * The argument order must match the field order used by callers that build songs from table
	 * rows.
	 */
	public Music(int sid, int mid, String mname, String actor, int count, String murl, String mlrc, String img01,
			String img02, String img03, long time, int down_status, int type) {
		this.sid = sid;
		this.mid = mid;
		this.mname = mname;
		this.actor = actor;
		this.count = count;
		this.murl = murl;
		this.mlrc = mlrc;
		this.img01 = img01;
		this.img02 = img02;
		this.img03 = img03;
		this.time = time;
		this.down_status = down_status;
		this.type = type;
	}

	public int getSid() {
		return sid;
	}

	public int getMid() {
		return mid;
	}

	public String getMname() {
		return mname;
	}

	public String getActor() {
		return actor;
	}

	public int getCount() {
		return count;
	}

	public String getMurl() {
		return murl;
	}

	public String getMlrc() {
		return mlrc;
	}

	public String getImg01() {
		return img01;
	}

	public String getImg02() {
		return img02;
	}

	public String getImg03() {
		return img03;
	}

	public int getDown_status() {
		return down_status;
	}

	public void setDown_status(int down_status) {
		this.down_status = down_status;
	}

	public void setType(int type) {
		this.type = type;
	}
}
