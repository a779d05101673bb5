/*
 * Drives the launch path from WelcomeUI to HomeUI under Robolectric. WelcomeUI is built and the
 * main looper is moved on two seconds. The intent it starts is built as HelpGuideUI, the look
 * button is clicked, and the resulting intent is built as HomeUI. Each screen reached, and the
 * text read from it, passes through show into one list. A single assertion compares that whole
 * list in order, so the steps must run in this sequence and add exactly these lines.
 */
package com.evdazo.voc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.voc.framework.HelpGuideUI;
import com.evdazo.voc.framework.HomeUI;
import com.evdazo.voc.framework.MainUI;
import com.evdazo.voc.framework.WelcomeUI;
import com.evdazo.voc.module.user.Notification;

/**
 * The start (README): WelcomeUI and its 2 s splash, HelpGuideUI on a new version, "look around", then HomeUI with
 * MainUI's banner and the message list, against the stand-in server. Prints the screens reached and what they show.
 */
public class StartTest extends ServerTest {
	/**
	 * Every show call is recorded here in order; the final assertEquals compares it entry by
	 * entry, so an extra, missing or reordered show fails the test.
	 */
	private final List<String> shown = new ArrayList<String>();

	private void show(String line) {
		System.out.println(line);
		shown.add(line);
	}

	@Test
	public void startsFromWelcomeToHome() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeUI.class).setup().get();
		show("WelcomeUI");
		// Moves the main looper on by the two-second splash so that the intent WelcomeUI posts is
		// started before the next getNextStartedActivity reads it.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

		HelpGuideUI help = Robolectric.buildActivity(HelpGuideUI.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
		TextView count = (TextView) help.findViewById(R.id.guide_tv_count);
		// The sign-up count appears only after a server reply, so the test waits until the
		// TextView holds some text before reading it.
		idleUntil("the sign-up count", () -> count.length() > 0);
		show("HelpGuideUI: 报名人数 " + count.getText());
		help.findViewById(R.id.guide_btn_look).performClick();

		HomeUI home = Robolectric.buildActivity(HomeUI.class, shadowOf(help).getNextStartedActivity()).setup().get();
		show("HomeUI");
		// the middle page and the left menu are activities that HomeUI embeds through its LocalActivityManager
		ViewPager banner = (ViewPager) home.getLocalActivityManager().getActivity(MainUI.class.getName()).findViewById(R.id.viewPager);
		idleUntil("the banner", () -> banner.getChildCount() > 0);
		// A LinkedHashSet keeps the page texts in child order and drops repeats, so a page whose
		// view appears more than once among the pager's children is listed once.
		Set<CharSequence> pages = new LinkedHashSet<CharSequence>();
		for (int i = 0; i < banner.getChildCount(); i++) {
			pages.add(((TextView) banner.getChildAt(i).findViewById(R.id.content_textView)).getText());
		}
		show("MainUI banner: " + pages);
		ListView list = (ListView) home.getLocalActivityManager().getActivity(Notification.class.getName()).findViewById(R.id.lv_notification);
		// Waits for more than one adapter item because the loop below never reads the last
		// position; a count of 2 gives exactly one message row.
		idleUntil("the messages", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// Stops at getCount() - 1, so the adapter's last item is left out; with the two messages
		// expected, getCount() must be 3.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			show("Notification: " + ((TextView) row.findViewById(R.id.tv_notification_title)).getText() + " - "
					+ ((TextView) row.findViewById(R.id.tv_notification_message)).getText());
		}

		assertEquals(Arrays.asList("WelcomeUI", "HelpGuideUI: 报名人数 3", "HomeUI", "MainUI banner: [夏季好声音大赛火热报名中, 本周新歌伴奏已上线]",
				"Notification: 大赛开始 - 夏季好声音大赛今日开始报名", "Notification: 欢迎 - 欢迎来到好声音，快来录下你的歌声吧"), shown);
	}
}
