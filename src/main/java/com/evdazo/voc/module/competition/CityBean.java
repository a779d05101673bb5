/*
 * Holds one city, read from a JSON object, or a one-character header row built from a string;
 * cities sort by pinyin ignoring case.
 */
package com.evdazo.voc.module.competition;

import com.evdazo.voc.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CityBean implements Comparable<CityBean> {
	private String cityCode;// 城市code
	private String cityName;// 城市名字
	private String pinYin;// 城市拼音
	private String abbPinYin;// 城市拼音缩写

	/**
	 * Every key is read with getString, so a missing key throws JSONException and the whole list
	 * parse fails.
	 */
	public CityBean(JSONObject jObj) throws JSONException {
		cityCode = jObj.getString("citycode");
		cityName = jObj.getString("cityname");
		pinYin = jObj.getString("pinyin");
		abbPinYin = jObj.getString("abbpinyin");
	}

	/**
	 * Builds a header row: code "-1" marks it as not selectable, and name and pinyin both become
	 * the first character of typeName, or "#" when it is null or empty; for example "beijing"
	 * gives "b".
	 */
	public CityBean(String typeName) {
		super();
		this.cityCode = "-1";
		if (StringUtil.isNullOrEmpty(typeName)) {
			typeName = "#";
		}
		if (typeName.length() > 1) {
			typeName = typeName.substring(0, 1);
		}
		this.cityName = typeName;
		this.pinYin = typeName;
		this.abbPinYin = "";
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getPinYin() {
		return pinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}

	public String getAbbPinYin() {
		return abbPinYin;
	}

	public void setAbbPinYin(String abbPinYin) {
		this.abbPinYin = abbPinYin;
	}

	@Override
	public String toString() {
		return "CityListBean [cityCode=" + cityCode + ", cityName=" + cityName + ", pinYin=" + pinYin + ", abbPinYin="
				+ abbPinYin + "]";
	}

	@Override
	public int compareTo(CityBean another) {
		return this.getPinYin().compareToIgnoreCase(another.getPinYin());
	}

}
