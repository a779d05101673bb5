/*
 * Recomputes the Md5Verify signature by hand and compares it with Response.getVerify. Keys are
 * lower-cased and sorted, then joined as key=value with &, and the password is appended. The MD5
 * is taken over the UTF-8 bytes and written as hex.
 */
package com.evdazo.voc.utils.net;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.ContentValues;

import com.evdazo.voc.Constants;

/** The Md5Verify that every request carries: a wrong key order, key case, encoding or secret fails. */
@RunWith(RobolectricTestRunner.class)
public class ResponseTest {
	@Test
	public void signsSortedLowerCasedParametersWithThePassword() throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("worksid", "12");
		cv.put("nickname", "歌手");
		cv.put("accountId", "7");
		cv.put("type", 1);
		// accountId becomes accountid and sorts first; the integer 1 appears as "1".
		String plain = "accountid=7&nickname=歌手&type=1&worksid=12&password=" + Constants.password;
		byte[] md5 = MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"));
		// %032x over an unsigned BigInteger keeps leading zeros, giving 32 lowercase hex digits.
		assertEquals(String.format("%032x", new BigInteger(1, md5)), Response.getVerify(cv));
	}
}
