/*
 * Walks a PK link from the list page to the room while signed out. Each WebView's last loaded URL
 * is fetched over plain HTTP so the served HTML can be checked. The link's tap must be intercepted
 * and start LoginActivity for a result. The RESULT_OK that follows sign-in then re-opens the link
 * as an intent carrying it as data, which ActivityControler routes on to PkDetailPage.
 */
package com.evdazo.voc.module.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.framework.ActivityControler;
import com.evdazo.voc.module.user.LoginActivity;

/** The PK tab's page, a room link tapped signed out (sign-in, then the room by its deep link), the room and its rules. */
public class PkTest extends ServerTest {
	/**
	 * Reads a whole URL body as UTF-8, which is how the test sees what the WebViews were pointed
	 * at.
	 */
	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void pkPagesFromTheServersData() throws Exception {
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		home.findViewById(R.id.title_pk_ll).performClick();
		WebView web = (WebView) home.findViewById(R.id.wv_rank_pk);
		String list = get(shadowOf(web).getLastLoadedUrl());
		assertTrue(list.contains(">月亮代表我的心 VS 童话</a>"));
		// Takes the text between the first href=" and the first "> as the room link, so the page's
		// first "> must close that href.
		String link = list.substring(list.indexOf("href=\"") + 6, list.indexOf("\">"));

		// signed out, the tapped link asks for sign-in and opens after it
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Signed in before the result is delivered, as the login screen would leave things.
		signIn("1001");
		shadowOf(home).receiveResult(login, Activity.RESULT_OK, new Intent());
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(link, view.getDataString());

		// the pkroom deep link opens the room; its rules from the title bar, the same on each tap
		ActivityControler controler = Robolectric.buildActivity(ActivityControler.class, view).setup().get();
		PkDetailPage room = Robolectric.buildActivity(PkDetailPage.class, shadowOf(controler).getNextStartedActivity()).setup().get();
		String page = get(shadowOf((WebView) room.findViewById(R.id.wv_pk_detail)).getLastLoadedUrl());
		assertTrue(page.contains("小雨《月亮代表我的心》12票") && page.contains("阿杰《童话》8票") && page.contains("function stopmusic()"));
		// The right title-bar image opens the rules; a second tap must give the same URL, so the
		// rules link does not change between taps.
		room.tbGetImageRight().performClick();
		String rules = shadowOf(room).getNextStartedActivity().getDataString();
		room.tbGetImageRight().performClick();
		assertEquals(rules, shadowOf(room).getNextStartedActivity().getDataString());
		assertTrue(get(rules).contains("月亮代表我的心 VS 童话：两首作品同台PK"));
	}
}
