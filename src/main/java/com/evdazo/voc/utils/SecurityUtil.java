/*
 * Symmetric DES string encryption with logged failures returning null. Both directions build their
 * cipher through getCipher with the same key derivation. Text is UTF-8 on both sides.
 */
package com.evdazo.voc.utils;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加解密：DES/ECB/PKCS5Padding，密钥取 UTF-8 字节的前 8 个（不足补 0），密文为 Base64
 */
public class SecurityUtil {

	/**
	 * @return Base64 密文，失败时为 null
	 */
	public static String desEncrypt(String plain, String key) {
		try {
			byte[] data = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8"));
			// NO_WRAP yields a single line without line breaks.
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			LogManager.logEx(e);
			return null;
		}
	}

	/**
	 * @return 明文，失败时为 null
	 */
	public static String desDecrypt(String cipherText, String key) {
		try {
			// DEFAULT also accepts input containing line breaks.
			byte[] data = getCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.DEFAULT));
			return new String(data, "UTF-8");
		} catch (Exception e) {
			LogManager.logEx(e);
			return null;
		}
	}

	private static Cipher getCipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// Arrays.copyOf truncates or zero-pads to 8 bytes, so "abcdefghij" and "abcdefgh" give the
		// same key.
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 8), "DES"));
		return cipher;
	}
}
