/*
 * Serializable record of one partner, filled from a JSON object and handed to PartnerPage inside a
 * list extra.
 */
package com.evdazo.voc.module.competition;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerBean implements Serializable {
	private String partnerId;
	private String partnerName;
	private String partnerImageUrl;
	private String partnerUrl;// wap URL，没有安装第三方客户端时，通过这个地址在web打开
	private String nativeUri;// APP URL，打开partner对应的APP
	private String alertMsg;//提示信息，当无法打开partner的app时，弹出该提示信息，引导用户下载partner app
	private String downloadUrl;//partner apk 或者app store下载地址
	
	/**
	 * partnerid, partnername, partnerimageurl and partnerurl are required and throw JSONException
	 * when absent; the redirect, alert and download fields use optString and become empty strings
	 * when missing.
	 */
	public PartnerBean(JSONObject jObj) throws JSONException{
		partnerId = jObj.getString("partnerid");
		partnerName = jObj.getString("partnername");
		partnerImageUrl = jObj.getString("partnerimageurl");
		partnerUrl = jObj.getString("partnerurl");
		nativeUri = jObj.optString("androidredirecturl");
		alertMsg = jObj.optString("alertmsg");
		downloadUrl = jObj.optString("downloadurl");
	}
	
	public String getPartnerId() {
		return partnerId;
	}
	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}
	public String getPartnerName() {
		return partnerName;
	}
	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}
	public String getPartnerImageUrl() {
		return partnerImageUrl;
	}
	public String getNativeUri() {
		return nativeUri;
	}

	public void setNativeUri(String nativeUri) {
		this.nativeUri = nativeUri;
	}

	public void setPartnerImageUrl(String partnerImageUrl) {
		this.partnerImageUrl = partnerImageUrl;
	}
	public String getPartnerUrl() {
		return partnerUrl;
	}
	public void setPartnerUrl(String partnerUrl) {
		this.partnerUrl = partnerUrl;
	}
	
	

	public String getAlertMsg() {
		return alertMsg;
	}

	public void setAlertMsg(String alertMsg) {
		this.alertMsg = alertMsg;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * Lists only the id, name, image URL and wap URL; the native URI, alert message and download
	 * URL are left out.
	 */
	@Override
	public String toString() {
		return "PartnerBean [partnerId=" + partnerId + ", partnerName=" + partnerName + ", partnerImageUrl="
				+ partnerImageUrl + ", partnerUrl=" + partnerUrl + "]";
	}
	
	
	

}
