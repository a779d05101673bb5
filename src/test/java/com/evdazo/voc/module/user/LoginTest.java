/*
 * Drives LoginActivity through Robolectric against the server that ServerTest provides, covering
 * the password, bound QQ and unbound Sina routes. Each test builds the screen from an intent and
 * feeds it input through signInWith or choose. It then waits with idleUntil for the asynchronous
 * reply and checks the activity result, the static Constants.userId and the values
 * PreferencesManager saved. Where another screen returns a result, the test hands it back itself
 * with receiveResult, because activities built one by one under Robolectric pass no results to
 * each other.
 */
package com.evdazo.voc.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.framework.HomeUI;
import com.evdazo.voc.framework.MainUI;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.authentication.qq.QQLoginActivity;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;

import stubserver.StubServer;

/** LoginActivity: sign-in with a password, with a bound QQ account, and with an unbound Sina one through registration. */
public class LoginTest extends ServerTest {
	/**
	 * Built on the same application context the activities use, so it reads what the sign-in
	 * wrote.
	 */
	private final PreferencesManager pre = new PreferencesManager(RuntimeEnvironment.getApplication());

	private static LoginActivity login(Intent intent) {
		// setup() runs create, start and resume, so the returned screen has its views inflated and
		// is ready for input.
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/**
	 * Submits by sending the done action from the password field rather than clicking a button, so
	 * this editor-action path is the one the tests exercise.
	 */
	private static void signInWith(LoginActivity login, String name, String password) {
		((EditText) login.findViewById(R.id.module_user_login_et_username)).setText(name);
		EditText pwd = (EditText) login.findViewById(R.id.module_user_login_et_pwd);
		pwd.setText(password);
		pwd.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	private static void choose(LoginActivity login, int option) {
		// Position 0 is the QQ option and 1 the Sina option in these tests.
		GridView grid = (GridView) login.findViewById(R.id.login_gridVeiw);
		// getView builds a real item view so the grid's click listener receives one, as it would
		// from a touch.
		grid.performItemClick(grid.getAdapter().getView(option, null, grid), option, 0);
	}

	@Test
	public void passwordSignInFromMainUI() throws Exception {
		// HomeUI hosts MainUI through its LocalActivityManager, so MainUI is taken from there
		// rather than built alone.
		HomeUI home = Robolectric.buildActivity(HomeUI.class).setup().get();
		MainUI main = (MainUI) home.getLocalActivityManager().getActivity(MainUI.class.getName());
		main.findViewById(R.id.img_top_right).performClick();
		// The start is recorded on the host, home, not on the embedded MainUI.
		IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
		// 1001 is the request code the result must carry back to MainUI at the end.
		assertEquals(1001, started.requestCode);

		// the code's own checks send nothing
		LoginActivity login = login(started.intent);
		// An empty name, and then an empty password, each only set an error on their field; no
		// request is sent.
		signInWith(login, "", "123456");
		assertEquals("请填写账户", ((EditText) login.findViewById(R.id.module_user_login_et_username)).getError());
		signInWith(login, "xiaoyu", "");
		assertEquals("请填写密码", ((EditText) login.findViewById(R.id.module_user_login_et_pwd)).getError());

		// Cleared so the wait below reacts only to this attempt's toast.
		ShadowToast.reset();
		signInWith(login, "xiaoyu", "000000");
		idleUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
		assertEquals("账户或密码错误", toast());
		// A refused sign-in leaves Constants.userId empty.
		assertEquals("", Constants.userId);

		signInWith(login, "xiaoyu", "123456");
		// Success finishes the screen, so isFinishing marks that the reply has been handled.
		idleUntil("the sign-in", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("1001", pre.getUserId(""));
		assertEquals("1001", Constants.userId);

		// On RESULT_OK with request 1001, MainUI goes on to start HomePage through its host.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		assertEquals(HomePage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** QQ's button: the QQ sign-in screen, its result handed back to the login screen. */
	private static void signInWithQQ(LoginActivity login) {
		// Position 0 starts the QQ screen for a result.
		choose(login, 0);
		IntentForResult qq = shadowOf(login).getNextStartedActivityForResult();
		QQLoginActivity qqLogin = Robolectric.buildActivity(QQLoginActivity.class, qq.intent).setup().get();
		// QQLoginActivity finishes inside setup, so its result code and intent are already final
		// here.
		assertTrue(qqLogin.isFinishing());
		shadowOf(login).receiveResult(qq.intent, shadowOf(qqLogin).getResultCode(), shadowOf(qqLogin).getResultIntent());
	}

	@Test
	public void qqWithABoundAccount() throws Exception {
		// cancelled: the login screen stays, nothing started
		Tencent.setTestAccount(null);
		// With a null test account the QQ screen returns without one.
		LoginActivity login = login(new Intent());
		signInWithQQ(login);
		// After the cancel the login screen stays open and starts nothing else.
		assertTrue(!login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivityForResult());

		Tencent.setTestAccount("qq-xiaoyu");
		// The same screen is reused; this account is bound on the server, so it signs in with no
		// registration step.
		signInWithQQ(login);

		idleUntil("the sign-in", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("1001", Constants.userId);
		assertEquals("123456", pre.getUserPassword(""));
		// This route records "4" as the main bind platform.
		assertEquals("4", pre.getMainBindPlatform());
	}

	@Test
	public void sinaUnboundRegistersAndSignsIn() throws Exception {
		// An id with no bind on the server makes the login screen start RegisterActivity instead
		// of signing in.
		Weibo.setTestAccount(5550001L, "新浪歌手");
		Weibo.posted.clear();
		LoginActivity login = login(new Intent());
		choose(login, 1);
		// peek leaves the start in place for the get on the next line.
		idleUntil("the registration", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
		IntentForResult reg = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), reg.intent.getComponent().getClassName());

		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, reg.intent).setup().get();
		EditText nick = (EditText) register.findViewById(R.id.module_user_register_et_nickname);
		// The nickname field fills asynchronously from the Sina account.
		idleUntil("the Sina nickname", () -> nick.length() > 0);
		assertEquals("新浪歌手", nick.getText().toString());
		// The title bar's right image submits the registration.
		register.tbGetImageRight().performClick();
		idleUntil("the account", register::isFinishing);

		JSONObject account = StubServer.find("accounts", "nickname", "新浪歌手");
		// The new account's binds map key "2" holds the Sina id.
		assertEquals("5550001", account.getJSONObject("binds").getString("2"));
		assertEquals("男", account.getString("gender"));
		assertEquals(account.getString("accountid"), Constants.userId);
		assertEquals(account.getString("password"), pre.getUserPassword(""));

		// Given the registration's result, the login screen finishes with RESULT_OK and records
		// "2" as the main bind platform.
		shadowOf(login).receiveResult(reg.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("2", pre.getMainBindPlatform());
	}
}
