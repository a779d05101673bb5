/*
 * Decodes Base64 text with the platform decoder's default flags; malformed input throws
 * IllegalArgumentException.
 */
package com.evdazo.voc.utils;

import android.util.Base64;

/**
 * Base64 工具类
 */
public class Base64Util {

	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}
}
