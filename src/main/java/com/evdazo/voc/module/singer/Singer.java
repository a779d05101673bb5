/*
 * Holds one singer entry as read from the web service: an id, a name, an icon address, an order
 * number, an introduction and a description. HomePage builds each one from a JSON object, shows
 * the name and icon in its list, and writes the introduction out as HTML.
 */
package com.evdazo.voc.module.singer;

public class Singer {
	
	private int traineeid;
	private String name;
	private String iconurl;
	private int ordernum;
	private String introductions;
	private String description;
	
	public int getTraineeid() {
		return traineeid;
	}
	public void setTraineeid(int traineeid) {
		this.traineeid = traineeid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIconurl() {
		return iconurl;
	}
	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}
	public int getOrdernum() {
		return ordernum;
	}
	public void setOrdernum(int ordernum) {
		this.ordernum = ordernum;
	}
	public String getIntroductions() {
		return introductions;
	}
	public void setIntroductions(String introductions) {
		this.introductions = introductions;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Takes the fields in the same order that getSingerList reads them from the JSON.
	 */
	public Singer(int traineeid, String name, String iconurl, int ordernum,
			String introductions, String description) {
		this.traineeid = traineeid;
		this.name = name;
		this.iconurl = iconurl;
		this.ordernum = ordernum;
		this.introductions = introductions;
		this.description = description;
	}
	
}
