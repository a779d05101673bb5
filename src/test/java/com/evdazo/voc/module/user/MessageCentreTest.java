/*
 * Checks the message list that HomeUI embeds as Notification. WelcomeUI's start-up poll stores the
 * messages in NDataBase, and the list shows them newest first, bold until shown once. A tap opens
 * a message, and the context menu removes one or clears all. The list's adapter holds one extra
 * row after the messages, which is why the counts and the titles helper stop at getCount() - 1.
 */
package com.evdazo.voc.module.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.voc.R;
import com.evdazo.voc.framework.HomeUI;
import com.evdazo.voc.framework.WelcomeUI;

/** The message centre, HomeUI's left menu: stored messages newest first, read state, opening, deleting, clearing. */
public class MessageCentreTest extends UserScreens {
	@Test
	public void listOpenDeleteAndClear() throws Exception {
		signIn("1001");
		// the start's poll stores the messages; HomeUI then embeds the message list
		Robolectric.buildActivity(WelcomeUI.class).setup();
		NDataBase db = new NDataBase(RuntimeEnvironment.getApplication());
		// Three rows means the start's poll has stored every message the server holds for this
		// account.
		idleUntil("the poll", () -> db.getMsgFromDB(10, 0, 0, "0", false).size() == 3);
		// Runs what the poll posted to the main thread before HomeUI reads the database.
		ShadowLooper.idleMainLooper();
		HomeUI home = Robolectric.buildActivity(HomeUI.class).setup().get();
		Notification centre = (Notification) home.getLocalActivityManager().getActivity(Notification.class.getName());
		ListView list = centre.findViewById(R.id.lv_notification);
		assertEquals("新粉丝 大赛开始 欢迎", titles(list));
		// Bold marks the first row as unread at the time of this first display.
		assertEquals(Typeface.BOLD, title(list, 0).getTypeface().getStyle());
		// shown once, now read: a reload shows them plain
		centre.sendBroadcast(new Intent("com.evdazo.voc.notification_msg_action"));
		ShadowLooper.idleMainLooper();
		assertEquals(Typeface.NORMAL, title(list, 0).getTypeface().getStyle());

		// A plain message opens a dialog with its text; the second row carries a redirect URL and
		// starts a view of it.
		list.performItemClick(null, 0, 0);
		assertEquals("小雨关注了你", dialogMessage());
		list.performItemClick(null, 1, 1);
		assertEquals("http://app.example/contest", shadowOf(centre).getNextStartedActivity().getDataString());

		// Delete on row 0 removes it from both the list and the database; clear then empties both
		// and shows the empty label.
		menu(centre, list, 0, 0);
		assertEquals("大赛开始 欢迎", titles(list));
		assertEquals(2, db.getMsgFromDB(10, 0, 0, "0", false).size());
		menu(centre, list, 0, 1);
		// Only the extra adapter row is left.
		assertEquals(0, list.getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, centre.findViewById(R.id.tv_no_msg).getVisibility());
		assertEquals(0, db.getMsgFromDB(10, 0, 0, "0", false).size());
	}

	/** A long press on row i, then the menu item (0 delete, 1 clear). */
	private static void menu(Notification centre, ListView list, int i, int item) {
		// A long press is imitated by showing the context menu and then selecting an item by id, 0
		// for delete and 1 for clear.
		list.showContextMenuForChild(list.getChildAt(i));
		centre.onContextItemSelected(new RoboMenuItem(item));
	}

	private static TextView title(ListView list, int i) {
		return (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_notification_title);
	}

	private static String titles(ListView list) {
		StringBuilder b = new StringBuilder();
		// Stops before the adapter's extra last row, which holds no message.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			b.append(i > 0 ? " " : "").append(title(list, i).getText());
		}
		return b.toString();
	}
}
