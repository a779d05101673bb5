/*
 * Saves a password through one PreferencesManager and reads it through a new one, so the value
 * must come from the stored preferences. The raw stored string must be non-empty and differ from
 * what was typed, while getUserPassword returns the typed text.
 */
package com.evdazo.voc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

/** The login password kept for the next start: stored DES-encrypted, read back as typed. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesManagerTest {
	@Test
	public void storesThePasswordEncryptedAndReadsItBack() {
		Context context = RuntimeEnvironment.getApplication();
		new PreferencesManager(context).setUserPassword("密码pass123");
		PreferencesManager pre = new PreferencesManager(context);
		String stored = pre.getString(PreferencesManager.USER_PASSWORD_PREFERENCE);
		assertNotEquals("", stored);
		assertNotEquals("密码pass123", stored);
		assertEquals("密码pass123", pre.getUserPassword(""));
	}
}
