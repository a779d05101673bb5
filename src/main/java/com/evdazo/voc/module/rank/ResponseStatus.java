/*
 * Holds the "result" and "notice" strings read from a JSON reply and reports success when the
 * result equals "true".
 */
package com.evdazo.voc.module.rank;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseStatus {
	protected String result;
	protected String notice;
	
	public ResponseStatus(JSONObject jObj) throws JSONException {
		setValueFromJson(jObj);
	}
	/**
	 * getString throws JSONException when either key is absent, so construction fails rather than
	 * leaving a field unset.
	 */
	public void setValueFromJson(JSONObject jObj) throws JSONException {
		result = jObj.getString("result");
		notice = jObj.getString("notice");
	}
	
	public boolean isSucceed() {
		// The comparison is exact and case-sensitive, so "True" or a null result counts as
		// failure.
		return "true".equals(result);
	}
	
	public String getNotice() {
		return notice;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
}
