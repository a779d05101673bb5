/*
 * A plain holder filled through setters. Nothing is set at construction, so every field is null
 * until its setter runs, and only the name and gender can be read back.
 */
package com.evdazo.voc.module.user;

/**
 * The profile a third-party sign-in returns, used to fill the register form.
 */
public class ORegisterUser {
	private String thirdId;
	private String uName;
	private String uGender;
	private String uIconUrl;

	public void setThirdId(String thirdId) {
		this.thirdId = thirdId;
	}

	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public String getuGender() {
		return uGender;
	}

	public void setuGender(String uGender) {
		this.uGender = uGender;
	}

	public void setuIconUrl(String uIconUrl) {
		this.uIconUrl = uIconUrl;
	}
}
