package com.evdazo.voc.utils.authentication.mail139;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 在SharedPreferences中保存139邮箱的Token和用户账号
 */
public class Mail139TokenKeeper {
	private static final String PREFERENCES_NAME = "mail139_preferences";

	public static void keepAccessToken(Context context, Oauth2AccessToken token, String userAccount) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("token", token.getToken());
		editor.putString("user_account", userAccount);
		editor.commit();
	}

	public static void clear(Context context) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * 没有保存时返回Token为空的对象，不返回null
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		return new Oauth2AccessToken(context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
				.getString("token", ""), "0");
	}

	public static String getUid(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString("user_account", "");
	}
}
