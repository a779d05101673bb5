package com.evdazo.voc.utils.authentication.tencentweibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;

public class TencentWeiboManager {
	static final String PREF_FILE_NAME = "tencent_weibo_preferences";
	static final String PREF_TOKEN = "token";
	static final String PREF_OPENID = "openid";
	static final String PREF_NAME = "name";

	/**
	 * 读取保存的腾讯微博Token，没有登录时Token和openid为空
	 */
	public static OAuthV2 readTokenFromFile(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		OAuthV2 oAuth = new OAuthV2();
		oAuth.setAccessToken(pref.getString(PREF_TOKEN, ""));
		oAuth.setOpenid(pref.getString(PREF_OPENID, ""));
		return oAuth;
	}

	/**
	 * 发表一条微博（网络请求，不要在UI线程调用）
	 * @return 服务器返回的结果
	 */
	public static String sendWeibo(Context context, OAuthV2 oAuth, String content, String format, String clientIp) {
		return new TAPI().add(oAuth, format, content, clientIp);
	}
}
