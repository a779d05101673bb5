/*
 * Holds one singer as given to the constructor: name, id and three image strings, readable only
 * through getters.
 */
package com.evdazo.voc.module.audio;

/**
 * A singer of the music module (table music_star_title). The pseudo ids -10, -11 and -12 are the
 * 收藏, 添加 and 下载 tabs.
 */
public class Artist {
	private String starname;
	private int starid;
	/**
	 * Stored as passed, so any of the images may be null.
	 */
	private String img01;
	private String img02;
	private String img03;

	public Artist(String starname, int starid, String img01, String img02, String img03) {
		this.starname = starname;
		this.starid = starid;
		this.img01 = img01;
		this.img02 = img02;
		this.img03 = img03;
	}

	public String getStarname() {
		return starname;
	}

	public int getStarid() {
		return starid;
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
}
