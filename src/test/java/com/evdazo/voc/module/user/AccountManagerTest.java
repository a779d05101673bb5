/*
 * Walks through account management after a QQ sign-in. The settings page starts
 * AccountManagerActivity for a result, and that screen shows which platforms are bound and which
 * is the main one. It refuses to unbind the main one, binds and then unbinds Sina Weibo, and logs
 * out. Tencent and Weibo test accounts are set before the screens that log in to them, and the
 * stub server and shared preferences are checked after each step.
 */
package com.evdazo.voc.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.framework.HomeUI;
import com.evdazo.voc.module.more.HomePage;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.authentication.qq.QQLoginActivity;
import com.evdazo.voc.utils.authentication.sinaweibo.SinaWeiboManager;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;

/** AccountManagerActivity from the settings page's account item: bound platforms, bind, unbind, log out. */
public class AccountManagerTest extends ServerTest {
	/**
	 * These are preferences over the application context, the same store the activities read. The
	 * test uses them to set the main platform and later to see it cleared.
	 */
	private final PreferencesManager pre = new PreferencesManager(RuntimeEnvironment.getApplication());

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsBindsUnbindsAndLogsOut() throws Exception {
		// signed in through QQ as LoginActivity leaves it: QQ's token, the main platform "4", the account
		Tencent.setTestAccount("qq-xiaoyu");
		// Setting up the QQ login activity is what stores the token for the test account.
		Robolectric.buildActivity(QQLoginActivity.class).setup();
		pre.setMainBindPlatform("4");
		signIn("1001");

		HomePage settings = Robolectric.buildActivity(HomePage.class).setup().get();
		settings.findViewById(R.id.module_more_account).performClick();
		IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
		// The activity is built with the very intent the settings page started, so it sees the
		// same extras.
		AccountManagerActivity manager = Robolectric.buildActivity(AccountManagerActivity.class, started.intent).setup().get();
		assertEquals("已绑定", text(manager, R.id.module_user_status_qq));
		assertEquals("主账号", text(manager, R.id.qqmain));
		assertEquals("未绑定", text(manager, R.id.module_user_status_sinawb));

		manager.findViewById(R.id.qq).performClick();
		assertEquals("主账号不能解除绑定哦", ShadowToast.getTextOfLatestToast());
		// The refusal leaves the QQ binding alone: the open id is still the test account's.
		assertEquals("qq-xiaoyu", QQLoginActivity.getOpenId(manager));

		Weibo.setTestAccount(5550002L, "小雨的微博");
		manager.findViewById(R.id.sinaweibo).performClick();
		// Binding waits on the server reply, and the status text changes only after it.
		idleUntil("the Sina bind", () -> "已绑定".equals(text(manager, R.id.module_user_status_sinawb)));
		assertEquals("绑定新浪微博成功", ShadowToast.getTextOfLatestToast());
		// A second tap on the now bound item unbinds at once, with no wait, and clears the local
		// Weibo login.
		manager.findViewById(R.id.sinaweibo).performClick();
		assertEquals("未绑定", text(manager, R.id.module_user_status_sinawb));
		assertFalse(SinaWeiboManager.hasLogin(manager));

		manager.findViewById(R.id.module_user_login_btn_logout).performClick();
		// Logout runs only after the positive button of the confirmation dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_positive_btn).performClick();
		// Logout clears the user id in memory and in preferences, the main platform, and the QQ
		// open id.
		assertEquals("", Constants.userId);
		assertEquals("", pre.getUserId(""));
		assertEquals("", pre.getMainBindPlatform());
		assertEquals("", QQLoginActivity.getOpenId(manager));
		Intent home = shadowOf(manager).getNextStartedActivity();
		assertEquals(HomeUI.class.getName(), home.getComponent().getClassName());
		// The activity returns to HomeUI on tab index 1, then finishes with RESULT_OK for the
		// settings page that started it.
		assertEquals(1, home.getIntExtra("tab_index", 0));
		assertTrue(manager.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
	}
}
