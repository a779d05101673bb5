/*
 * Streams a file through MD5 in 8 KB chunks and returns the digest as 32 lowercase hex characters.
 * On any failure, such as a missing file, it logs the exception and returns null.
 */
package com.evdazo.voc.module.sing;

import com.evdazo.voc.utils.LogManager;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class Md5Util {

	/**
	 * 文件内容的MD5（小写十六进制），出错时返回 null
	 */
	public static String getFileMD5(File file) {
		FileInputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// The mask gives an int in 0..255, so byte -1 is written as "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			LogManager.logEx(e);
			return null;
		} finally {
			try {
				if (in != null) {
					// A failure while closing is swallowed and does not change the value already
					// chosen for return.
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
