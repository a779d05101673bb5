/*
 * Parses the city-list reply into a sorted city list with a header row before each run of cities
 * that share a pinyin initial. It also builds the index letters for a side bar.
 */
package com.evdazo.voc.module.competition;

import com.evdazo.voc.module.rank.ResponseStatus;
import com.evdazo.voc.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityManager {
	public CityManager() {
	}

	public Result parseJson(JSONObject jObj) {
		Result result = null;
		try {
			result = new Result(jObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static class Result extends ResponseStatus {
		private List<CityBean> cityList = new ArrayList<CityBean>();// 城市列表
		private List<String> cityIndexList = new ArrayList<String>();// 城市拼音Header

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			// 城市列表
			if (isSucceed()) {
				if (!jObj.isNull("info")) {
					JSONArray jArr = jObj.getJSONArray("info");
					int len = jArr.length();
					CityBean last;
					this.cityList.clear();
					for (int i = 0; i < len; ++i) {
						last = new CityBean(jArr.getJSONObject(i));
						this.cityList.add(last);
					}
					// Sorting puts cities with the same initial next to each other, which the
					// header pass below relies on.
					Collections.sort(cityList);// 排序
					// Walks backwards so that inserting a header at i does not shift entries still
					// to be visited. Example: baoding, beijing, changsha gets "c" before changsha
					// and "b" at index 0, giving b, baoding, beijing, c, changsha and index b, c.
					for (int i = cityList.size() - 1; i > -1; --i) {
						if (i > 0) {
							if (!compareFirstChar(cityList.get(i - 1).getPinYin(), cityList.get(i).getPinYin())) {
								// Appending "#" makes an empty pinyin yield "#" instead of failing
								// in substring.
								cityIndexList.add(0, (cityList.get(i).getPinYin() + "#").substring(0, 1));
								cityList.add(i, new CityBean(cityList.get(i).getPinYin()));
							}
						} else {
							cityIndexList.add(0, (cityList.get(i).getPinYin() + "#").substring(0, 1));
							cityList.add(i, new CityBean(cityList.get(i).getPinYin()));
						}
					}

					// "i" goes ahead of all the letters, even when the list held no cities.
					cityIndexList.add(0, "i");
				}
			}
		}

		/**
		 * 比较二个拼音的首字符是不是相同
		 * 
		 * @param pre
		 * @param next
		 * @return 相同返回 true
		 */
		private boolean compareFirstChar(String pre, String next) {
			// A null or empty pinyin on either side never counts as a match, so such a city always
			// gets its own header.
			boolean result = false;
			if (!StringUtil.isNullOrEmpty(pre) && !StringUtil.isNullOrEmpty(next)) {
				result = pre.substring(0, 1).equalsIgnoreCase(next.substring(0, 1));
			}
			return result;
		}

		public List<CityBean> getCityList() {
			return cityList;
		}

		public void setCityList(List<CityBean> cityList) {
			this.cityList = cityList;
		}

		public List<String> getCityIndexList() {
			return cityIndexList;
		}

	}
}
