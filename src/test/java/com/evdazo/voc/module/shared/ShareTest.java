/*
 * Checks sharing a work through the share menu. BaseActivity.showShareMenu opens a popup, one of
 * its buttons starts ShareActivity, and the title bar's right image sends. Each platform's SDK
 * class takes a test account and records posts in a static posted list. The test sets those
 * accounts and clears the lists first, because static lists outlive a single test. The server's
 * works record for 501 counts each completed share.
 */
package com.evdazo.voc.module.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.widget.EditText;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.framework.AboutUI;
import com.evdazo.voc.utils.authentication.tencentweibo.ShareTencentWeiboActivity;
import com.renren.api.connect.android.Renren;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.sdk.android.Weibo;

import stubserver.StubServer;

/** Sharing a work from the share menu to each platform: each stand-in records the text, the server counts the share. */
public class ShareTest extends ServerTest {
	/**
	 * About 55 characters, so a normal share keeps it whole, while three copies pass the
	 * 140-character limit in the first test.
	 */
	private static final String TEXT = "我在示例客户端唱了《月亮代表我的心》 http://share.example/worksplayer/501";

	/** The share menu as PlayActivity opens it, then the platform's button, the share screen and its send. */
	private static ShareActivity share(int button) {
		BaseActivity page = Robolectric.buildActivity(AboutUI.class).setup().get();
		// AboutUI serves only as a BaseActivity to host the menu.
		page.showShareMenu(TEXT, "http://share.example/worksplayer/501", "http://api.example/files/avatar.png", "501");
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		share.tbGetImageRight().performClick();
		return share;
	}

	private static int shares() {
		try {
			// optInt gives 0 while the record has no sharecount yet, so waiting for 1 works on a
			// fresh server.
			return StubServer.find("works", "worksid", "501").optInt("sharecount");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aTextOverTheLimitOpensCutToIt() throws Exception {
		BaseActivity page = Robolectric.buildActivity(AboutUI.class).setup().get();
		page.showShareMenu(TEXT + TEXT + TEXT, "http://share.example/worksplayer/501", "http://api.example/files/avatar.png", "501");
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_shared_torenren).performClick();
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		EditText text = (EditText) share.findViewById(R.id.et_shared_content);
		// Text over the limit is cut to its first 140 characters, with the cursor placed at the
		// end.
		assertEquals((TEXT + TEXT + TEXT).substring(0, 140), text.getText().toString());
		assertEquals(140, text.getSelectionStart());
	}

	@Test
	public void sharesToEachPlatform() throws Exception {
		signIn("1001");
		Weibo.setTestAccount(9001, "小雨");
		OAuthV2.setTestAccount("tx-xiaoyu", "小雨");
		Renren.setTestAccount(7001);
		// WeChat starts with no account, so its first send must post nothing.
		IWXAPI.setTestAccount(null);
		// The posted lists are static, so they are emptied before any size is checked.
		Weibo.posted.clear();
		OAuthV2.posted.clear();
		Renren.posted.clear();
		IWXAPI.posted.clear();

		// Sina: not signed in yet, so it signs in first, then posts and counts the share
		share(R.id.btn_shared_tosinaweibo);
		idleUntil("the Sina post", () -> Weibo.posted.size() == 1);
		assertEquals(TEXT, Weibo.posted.get(0));
		idleUntil("the share count", () -> shares() == 1);

		// Tencent Weibo posts through its own screen
		ShareActivity tencent = share(R.id.btn_shared_totencent);
		// The Tencent post happens only once its own share screen, started by ShareActivity, is
		// built.
		Robolectric.buildActivity(ShareTencentWeiboActivity.class, shadowOf(tencent).getNextStartedActivity()).setup();
		idleUntil("the Tencent post", () -> OAuthV2.posted.size() == 1);
		// Unlike the Sina post, which is the text unchanged, the Tencent post carries an @mention.
		assertTrue(OAuthV2.posted.get(0).contains("@example_client"));
		idleUntil("the second share count", () -> shares() == 2);

		share(R.id.btn_shared_torenren);
		idleUntil("the Renren share", () -> Renren.posted.size() == 1);
		idleUntil("the third share count", () -> shares() == 3);

		ShareActivity weixin = share(R.id.btn_shared_toweixin);
		assertTrue(IWXAPI.posted.isEmpty());
		IWXAPI.setTestAccount("xiaoyu");
		// With an account now set, sending again from the same screen does post.
		weixin.tbGetImageRight().performClick();
		idleUntil("the WeChat message", () -> IWXAPI.posted.size() == 1);
		assertEquals(TEXT, IWXAPI.posted.get(0));
	}
}
