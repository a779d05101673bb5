package com.evdazo.voc.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evdazo.voc.module.news.ArticleDetailUI;
import com.evdazo.voc.module.rank.PkDetailPage;
import com.evdazo.voc.module.sing.PlayActivity;
import com.evdazo.voc.module.user.CommentPage;
import com.evdazo.voc.module.user.HomePage;
import com.evdazo.voc.module.user.MessageSend;
import com.evdazo.voc.module.video.VideoPlayerUI;

/** ActivityControler: each voc:// host opens its page with its Base64 parameters, then the dispatcher closes. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
	/**
	 * Standard Base64 alphabet with padding, over the string's bytes in the platform default
	 * charset; the dispatcher is expected to decode the query the same way.
	 */
	private static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes());
	}

	/** Opens the link as Android would and returns what the dispatcher started; it must have closed. */
	private static Activity controler;

	private static Intent open(Intent link) {
		// Only create() runs, so the dispatcher must route and close within onCreate; the
		// isFinishing assertion checks that it closed itself.
		controler = Robolectric.buildActivity(ActivityControler.class, link).create().get();
		assertTrue(controler.isFinishing());
		return shadowOf(controler).getNextStartedActivity();
	}

	private static Intent open(String host, String query) {
		return open(new Intent(Intent.ACTION_VIEW, Uri.parse("voc://" + host + "?" + b64(query))));
	}

	@Test
	public void eachHostOpensItsPage() {
		Intent i = open("worksplay", "obj=501&uid=1001");
		assertEquals(PlayActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("501", i.getStringExtra("worksId"));
		assertEquals("1001", i.getStringExtra("accountId"));

		i = open("comment", "obj=502&uid=0");
		assertEquals(CommentPage.class.getName(), i.getComponent().getClassName());
		assertEquals("502", i.getStringExtra("worksId"));

		i = open("newsdetail", "obj=77&uid=0");
		assertEquals(ArticleDetailUI.class.getName(), i.getComponent().getClassName());
		assertEquals("77", i.getStringExtra("msgID"));
		// newsdetail passes the same id twice: as msgID and as the first entry of articleIdArray.
		assertEquals("77", i.getStringArrayExtra("articleIdArray")[0]);

		i = open("videoplay", "obj=http://api.example/files/v.mp4&uid=0");
		assertEquals(VideoPlayerUI.class.getName(), i.getComponent().getClassName());
		assertEquals("http://api.example/files/v.mp4", i.getStringExtra("play_url"));

		i = open("userinfo", "obj=1002&uid=0");
		assertEquals(HomePage.class.getName(), i.getComponent().getClassName());
		assertEquals("1002", i.getStringExtra("accountId"));

		// An empty obj still opens MessageSend.
		assertEquals(MessageSend.class.getName(), open("sendmsg", "obj=&uid=0").getComponent().getClassName());

		i = open("pkroom", "obj=9&uid=0");
		assertEquals(PkDetailPage.class.getName(), i.getComponent().getClassName());
		assertEquals("9", i.getStringExtra("roomID"));

		// the contest links go on to EntryPage through the inner_ scheme
		i = open(new Intent(Intent.ACTION_VIEW, Uri.parse("voc://contestworks?" + b64("obj=501"))));
		// The contest link is started again with the inner_ prefix on its scheme, so the data
		// string equals the original link with "inner_" in front.
		assertEquals("inner_voc://contestworks?" + b64("obj=501"), i.getDataString());

		// an online page opens the page alone, with its decoded query
		i = open(new Intent(Intent.ACTION_VIEW, Uri.parse("voc://online_page?online_page=http://app.example/page&content=" + b64("a=1"))));
		// online_page carries its address in plain text and its content in Base64; the decoded
		// "a=1" is appended as the query. The null check that follows shows only that one page was
		// started.
		assertEquals("http://app.example/page?a=1", i.getDataString());
		assertNull(shadowOf(controler).getNextStartedActivity());

		// an unknown host, or no link at all, opens home
		assertEquals(HomeUI.class.getName(), open("nosuchhost", "obj=1").getComponent().getClassName());
		// Both an unrecognised host and a VIEW intent with no data fall back to HomeUI.
		assertEquals(HomeUI.class.getName(), open(new Intent(Intent.ACTION_VIEW)).getComponent().getClassName());
	}
}
