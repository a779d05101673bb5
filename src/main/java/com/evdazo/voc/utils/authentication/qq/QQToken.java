package com.evdazo.voc.utils.authentication.qq;

/**
 * QQ登录的Token、openid和过期时间（毫秒）
 */
public class QQToken {
	private String openid;
	private String token;
	private long expire_in;

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setExpire_in(long expire_in) {
		this.expire_in = expire_in;
	}
}
