/*
 * String helpers for empty checks, MD5 hex, current time formatting, query-string parsing, small
 * HTML fragments and phone-number patterns.
 */
package com.evdazo.voc.utils;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * 字符串工具类
 */
public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 32 位小写十六进制 MD5（UTF-8），用作缓存文件名和请求签名
	 */
	public static String toMD5(String str) {
		// Depends on ByteUtil.md5; when it returns null the result is an empty string.
		byte[] md5 = ByteUtil.md5(str);
		if (md5 == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : md5) {
			// Masking with 0xFF keeps negative bytes from sign-extending, so -1 prints as "ff"
			// rather than "ffffffff".
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	public static String getCurrentTime(String pattern) {
		// Uses the default locale and time zone.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * 解析 a=b&c=d 形式的参数。传入完整 URL 时只取 "?" 之后的部分，"#" 之后的不算
	 * @param decode 是否对值做 URL 解码
	 */
	public static Hashtable<String, String> getUrlParam(String str, boolean decode) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		if (isNullOrEmpty(str)) {
			return table;
		}
		int q = str.indexOf('?');
		int e = str.indexOf('=');
		// A '?' only starts the query when it comes before the first '=': "a=1?x" keeps the whole
		// string.
		if (q >= 0 && (e < 0 || q < e)) {
			str = str.substring(q + 1);
		}
		int h = str.indexOf('#');
		if (h >= 0) {
			str = str.substring(0, h);
		}
		for (String pair : str.split("&")) {
			int i = pair.indexOf('=');
			// Pairs without '=' or with an empty name are skipped; a repeated name keeps its last
			// value.
			if (i <= 0) {
				continue;
			}
			String value = pair.substring(i + 1);
			if (decode) {
				try {
					value = URLDecoder.decode(value, "utf-8");
				} catch (Exception ex) {
					// On a decoding error the raw value is stored instead.
					LogManager.logEx(ex);
				}
			}
			table.put(pair.substring(0, i), value);
		}
		return table;
	}

	/**
	 * 新闻正文的一段
	 */
	public static String getHtmlString(String text, String attrs) {
		return "<p " + attrs + ">" + text + "</p>";
	}

	/**
	 * 本地 html 文件绝对路径前的前缀
	 */
	public static String getHtmlLocalPath() {
		return "file://";
	}

	/**
	 * 是否手机号码
	 */
	public static boolean IsUserNumber(String str) {
		// Exactly 11 digits starting with 1.
		return str != null && str.matches("1\\d{10}");
	}

	/**
	 * 是否是一个或多个（以逗号、分号或空白分隔的）手机号码
	 */
	public static boolean IsManyUserNumber(String str) {
		// Separators may be ASCII or full-width commas and semicolons or whitespace, in any run;
		// leading or trailing separators fail the match.
		return str != null && str.matches("1\\d{10}([,;，；\\s]+1\\d{10})*");
	}
}
