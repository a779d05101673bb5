/*
 * Tests HomeUI and MainUI under Robolectric against StubServer data: the once-a-day sign-in reward
 * dialog, MainUI's grid and activity label built from responses cached by other pages, the
 * system-message ticker, the activity each tile and bar button opens, the slide menu, the double
 * Back that exits, and receiver cleanup on destroy. The helpers pick ConfirmDialogs out of
 * Robolectric's shown-dialog list, empty the queue of started intents and read text views in a
 * dialog. Order matters: the data must be fetched and cached before HomeUI is built, and started
 * intents are drained before each run of clicks is read.
 */
package com.evdazo.voc.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.module.competition.CompetitionConstants;
import com.evdazo.voc.module.competition.HomePageBean;
import com.evdazo.voc.module.competition.HomePageManager;
import com.evdazo.voc.module.rank.RankConstants;
import com.evdazo.voc.utils.net.ResponseJsonClient;
import com.evdazo.voc.utils.view.ConfirmDialog;
import com.evdazo.voc.utils.view.SlideMenuLayout;

import stubserver.StubServer;

/** HomeUI and MainUI: the daily sign-in reward; the tiles, title bar and search box; the cached grid and label; the message ticker; Back. */
public class HomeTest extends ServerTest {
	@Before
	public void phone() {
		// the host: a phone with room on its card (HomeUI warns below 50 MB)
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	private static List<ConfirmDialog> confirms() {
		// Keeps only ConfirmDialogs, in the order they were shown, so a test can count them or
		// take the latest with get(size - 1).
		List<ConfirmDialog> shown = new ArrayList<ConfirmDialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ConfirmDialog) {
				shown.add((ConfirmDialog) d);
			}
		}
		return shown;
	}

	/** Forgets the activities started so far. */
	private static void drain(Activity a) {
		// Pops pending intents until none is left, so the next getNextStartedActivity call returns
		// only an intent started after this point.
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
	}

	private static String text(Dialog d, int id) {
		// Casts without a check, so the id must name a TextView inside the dialog's own view tree.
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void signInRewardOncePerDay() throws Exception {
		signIn("1001");
		Robolectric.buildActivity(HomeUI.class).setup();
		// The reward dialog comes after the asynchronous sign-in reply, so the test polls for it
		// instead of asserting at once.
		idleUntil("the reward", () -> confirms().size() == 1);
		ConfirmDialog reward = confirms().get(0);
		assertEquals("今日签到成功，送您10个金券", text(reward, R.id.confirm_txt_message));
		assertEquals("领取", reward.getPositiveButton().getText().toString());
		// The click writes the amount into the alert line of the same dialog, so the dialog is
		// read again after it.
		reward.getPositiveButton().performClick();
		assertEquals("+10", text(reward, R.id.confirm_txt_alert));

		// the same day again: signed in, no reward
		HomeUI again = Robolectric.buildActivity(HomeUI.class).setup().get();
		// The test waits for isSign before counting dialogs, so a pass can't come just from the
		// second sign-in not having finished. A count that stays at 1 means the second launch
		// showed no reward.
		idleUntil("the second sign-in", () -> again.isSign);
		assertEquals(1, confirms().size());
	}

	@Test
	public void tilesTickerAndBack() throws Exception {
		// the works wall holds more than five works; it and the rank list fetch (and cache) what MainUI shows
		JSONArray works = StubServer.data.getJSONArray("works");
		// Pads the stub's works to six by copying work 0 with new ids 600 + i. For example, with 2
		// works it adds ids 602 to 605. The grid skips the first work and shows the next four.
		for (int i = works.length(); i < 6; i++) {
			works.put(new JSONObject(works.getJSONObject(0).toString()).put("worksid", String.valueOf(600 + i)).put("worksname", "作品" + i));
		}
		Robolectric.buildActivity(com.evdazo.voc.module.competition.HomePage.class).setup();
		Activity rank = Robolectric.buildActivity(com.evdazo.voc.module.rank.HomePage.class).setup().get();
		// The cache keys must match the requests the two pages made: the rank list with no params,
		// and the works list with params ("", 0, 48, 1). Otherwise getCache would find nothing.
		idleUntil("the works wall and rank list", () -> !ResponseJsonClient.getCache(RankConstants.INTERFACE_GET_RANKLIST, null).isEmpty()
				&& !ResponseJsonClient.getCache(CompetitionConstants.INTERFACE_GET_WORKSLIST, HomePageManager.getCompetitionParams("", 0, 48, 1)).isEmpty());
		JSONArray wall = new JSONObject(ResponseJsonClient.getCache(CompetitionConstants.INTERFACE_GET_WORKSLIST, HomePageManager.getCompetitionParams("", 0, 48, 1))).getJSONArray("info");
		JSONObject firstRank = new JSONObject(ResponseJsonClient.getCache(RankConstants.INTERFACE_GET_RANKLIST, null)).getJSONArray("info").getJSONObject(0);
		// Clears any intents started while the two pages loaded, so they aren't taken for ones
		// started by the splash or by MainUI's clicks.
		drain(rank);

		// the start: Back on the splash opens home, once
		Activity welcome = Robolectric.buildActivity(WelcomeUI.class).setup().get();
		welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent start = shadowOf(welcome).getNextStartedActivity();
		assertEquals(HomeUI.class.getName(), start.getComponent().getClassName());
		// Two seconds of looper time let any delayed start from the splash run; the null that
		// follows proves Back opened home only once.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(shadowOf(welcome).getNextStartedActivity());
		// Built from the splash's own intent, as the system would launch it.
		ActivityController<HomeUI> homeRun = Robolectric.buildActivity(HomeUI.class, start).setup();
		HomeUI home = homeRun.get();
		// MainUI runs embedded in HomeUI through its LocalActivityManager and is looked up by its
		// class name.
		Activity main = home.getLocalActivityManager().getActivity(MainUI.class.getName());

		// the recommended grid: works 2-5 of the wall; the activity label: the first rank list
		GridView grid = (GridView) main.findViewById(R.id.gv_recommend);
		assertEquals(4, grid.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			// Grid item i matches wall entry i + 1, so entry 0 is the one left out of the grid.
			assertEquals(wall.getJSONObject(i + 1).getString("worksname"), ((HomePageBean) grid.getAdapter().getItem(i)).getWorksName());
		}
		assertEquals(firstRank.getString("rankname"), ((TextView) main.findViewById(R.id.main_activity_msg)).getText().toString());
		assertEquals(firstRank.getInt("entercount") + "人参加", ((TextView) main.findViewById(R.id.main_activity_count)).getText().toString());

		// the ticker shows the system messages in turn (under Robolectric the text may sit in either of the
		// switcher's two views); a tap shows the one shown whole
		List<String> system = new ArrayList<String>();
		for (int i = 0; i < StubServer.data.getJSONArray("messages").length(); i++) {
			JSONObject m = StubServer.data.getJSONArray("messages").getJSONObject(i);
			// Only messages of type "1" are expected in the ticker, each as the prefix followed by
			// the message body.
			if ("1".equals(m.getString("messagetype"))) {
				system.add("系统消息: " + m.getString("message"));
			}
		}
		TextSwitcher ticker = (TextSwitcher) main.findViewById(R.id.main_msg_tv);
		// Either child may hold the current text, so a match in either one counts.
		idleUntil("the ticker", () -> system.contains(((TextView) ticker.getChildAt(0)).getText().toString())
				|| system.contains(((TextView) ticker.getChildAt(1)).getText().toString()));
		ticker.performClick();
		// The tap adds a dialog; the newest ConfirmDialog is the last one in the list.
		ConfirmDialog whole = confirms().get(confirms().size() - 1);
		// The prefix becomes the title on its own, and the body alone becomes the message, which
		// is why the prefix is added back before the lookup.
		assertEquals("系统消息: ", text(whole, R.id.confirm_txt_title));
		assertTrue(system.contains("系统消息: " + text(whole, R.id.confirm_txt_message)));

		// the tiles, the title bar's middle and right, the search box, the recommended grid
		int[] clicks = { R.id.frame_main_tuijian_rl, R.id.frame_main_activity_rl, R.id.frame_main_here_rl, R.id.frame_main_setting_rl,
				R.id.content_title_img, R.id.img_top_right, R.id.main_search_song_autotv };
		List<String> opened = new ArrayList<String>();
		// Without this drain, intents from MainUI's setup would be read as the results of the
		// first clicks and shift the whole list.
		drain(main);
		for (int id : clicks) {
			main.findViewById(id).performClick();
			// Each click must start exactly one activity; a click that starts none would make
			// getNextStartedActivity return null and fail here.
			opened.add(shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
		}
		// Position 0 of the grid opens the competition page, the same one as the first tile.
		grid.performItemClick(null, 0, 0);
		opened.add(shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
		assertEquals(Arrays.asList(".module.competition.HomePage", ".module.rank.HomePage", ".module.video.HomePage",
				".module.user.LoginActivity", ".module.sing.HomePage", ".module.user.LoginActivity", ".module.more.SearchActivity",
				".module.competition.HomePage"), opened);

		// the title bar's left and Back open the left menu; on it a second Back within 4 s exits
		SlideMenuLayout menu = (SlideMenuLayout) home.findViewById(R.id.framework_slidemenulayout);
		// The left button toggles the menu: the first click slides to LEFT and the second slides
		// back to MIDDLE. Each wait also requires the slide to have stopped.
		main.findViewById(R.id.btn_exit).performClick();
		idleUntil("the left menu", () -> menu.getCurrengPage() == SlideMenuLayout.Page.LEFT && !menu.isSliding());
		main.findViewById(R.id.btn_exit).performClick();
		idleUntil("the middle page", () -> menu.getCurrengPage() == SlideMenuLayout.Page.MIDDLE && !menu.isSliding());
		// Back on the middle page opens the left menu instead of leaving.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idleUntil("the left menu", () -> menu.getCurrengPage() == SlideMenuLayout.Page.LEFT && !menu.isSliding());
		// The first Back on the left menu only shows the toast; the third press, within 4 s,
		// finishes.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("亲~ 再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
		// gone, home leaves no receiver of its page behind
		Object receiver = ReflectionHelpers.getField(main, "bReceiver");
		homeRun.destroy();
		for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Compares by reference, so only main's own receiver counts; any other receiver may
			// stay registered.
			assertFalse(registered.getBroadcastReceiver() == receiver);
		}
	}
}
