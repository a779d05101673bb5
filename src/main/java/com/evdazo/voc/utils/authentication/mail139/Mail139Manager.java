/*
 * Helpers around the stored 139 mail login: clearing it, checking for it, reading a user id from
 * preferences, shortening text and parsing OAuth callback URLs into Bundles. Login state comes
 * from Mail139TokenKeeper, so hasLogin depends on what Mail139Login saved there. parseUrl feeds
 * both the query and the fragment of a URL through decodeUrl.
 */
package com.evdazo.voc.utils.authentication.mail139;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.evdazo.voc.utils.PreferencesManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class Mail139Manager {
	private final int MAX_WEIBO_LEGNTH = 140;

	public void clearUserInfo(Context context){
		Mail139TokenKeeper.clear(context);
	}
	
	public String getLengthLimitedString(String prevStr){
		// Text longer than 140 characters is cut to 137 and followed by "...", so a 200-character
		// string becomes exactly 140.
		return prevStr.length()>MAX_WEIBO_LEGNTH?(prevStr.substring(0,MAX_WEIBO_LEGNTH - 3)+ "..."):prevStr;
	}
	

	public static String getUserId(Context context,Oauth2AccessToken mAccessToken) {
		String userName="";
		try
		{
			PreferencesManager pre=new PreferencesManager(context);
			// The mAccessToken argument is not read; the id comes from preferences, and "" is
			// returned if reading them throws.
			userName=pre.getSinaUserId();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return userName;
	}
	
	/**
	 * 将url字符串解析成Bundle
	 * 
	 * @param s
	 *            String类型的url参数字符串
	 * @return Bundle
	 */
	public static Bundle decodeUrl(String s) {
		Bundle params = new Bundle();
		if (s != null) {
			String array[] = s.split("&");
			for (String parameter : array) {
				// The key is the text before the first '=' and the value the text between the
				// first and second, so "a=b=c" gives a = "b". A pair with no '=' gets the value
				// "", and null input gives an empty Bundle.
				String v[] = parameter.split("=");
				params.putString(URLDecoder.decode(v[0]), v.length > 1 ? URLDecoder
						.decode(v[1]) : "");
			}
		}
		return params;
	}

	/**
	 * 解析url参数
	 * 
	 * @param url
	 *            String类型的url
	 * @return Bundle
	 * @see {@link #decodeUrl(String)}
	 */
	public static Bundle parseUrl(String url)
	{
		// Swapping the scheme lets java.net.URL parse callback URLs it would otherwise reject.
		url = url.replace("weiboconnect", "http");
		try
		{
			URL u = new URL(url);
			Bundle b = decodeUrl(u.getQuery());
			// Fragment parameters are added after query ones, so a key found in both ends up with
			// its fragment value.
			b.putAll(decodeUrl(u.getRef()));
			return b;
		}
		catch (MalformedURLException e)
		{

		}
		// A URL that still cannot be parsed yields an empty Bundle rather than an exception.
		return new Bundle();
	}

	
	public static boolean hasLogin(Context activity)
	{
		Oauth2AccessToken token = Mail139TokenKeeper.readAccessToken(activity);
		// Login is judged only by a non-empty stored token, not by whether it has expired.
		return !TextUtils.isEmpty(token.getToken());
	}

}
