/*
 * Checks MyMoney for account 1001: the page its web view loads, the recharge page it sends to the
 * browser, and the balance it fetches. Both URLs must carry accountid=1001 first. They are then
 * fetched over HTTP with fetch to check the balance each page renders. The balance label fills
 * asynchronously and must show the same 20.
 */
package com.evdazo.voc.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdazo.voc.R;

/** MyMoney from the own home page: the coupon note page in its web view, the recharge page in the browser (unpaid). */
public class MyMoneyTest extends UserScreens {
	@Test
	public void notePageAndRechargePage() throws Exception {
		signIn("1001");
		MyMoney money = Robolectric.buildActivity(MyMoney.class).setup().get();
		String note = shadowOf((WebView) money.findViewById(R.id.wb)).getLastLoadedUrl();
		// The account id comes first; further query parameters follow it.
		assertTrue(note, note.startsWith("http://api.example/wap/pay/r?accountid=1001&"));
		// Fetching the URL shows the page the server renders for this account, not only that it
		// was loaded.
		assertTrue(fetch(note).contains("小雨，您当前有 20 金券"));

		// The title's right image opens recharge outside the app with an ACTION_VIEW intent.
		money.tbGetImageRight().performClick();
		Intent browser = shadowOf(money).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		String recharge = browser.getDataString();
		assertTrue(recharge, recharge.startsWith("http://api.example/wap/pay/m?accountid=1001&"));
		assertTrue(fetch(recharge).contains("当前余额：20 金券"));

		// the balance from user/GetUserInfo
		TextView balance = money.findViewById(R.id.tv_money_number);
		idleUntil("the balance", () -> balance.length() > 0);
		assertEquals("20", balance.getText().toString());
	}

	/** The page as a browser gets it from the stand-in server. */
	private static String fetch(String url) throws Exception {
		// try-with-resources closes the stream even if reading fails.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
