/*
 * Checks the background message poll for account 1001: the start-up fetch, the repeating alarm,
 * the system notice and the settings switch. The first test moves an old-format table into the
 * store, marks everything read, then adds a server message and fires the alarm's PendingIntent
 * directly. Before each firing, tenMinutesOn moves the saved last push time back so the poll's
 * ten-minute wait counts as passed. The second test reads the alarm's presence as the push switch
 * is turned off and on.
 */
package com.evdazo.voc.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CompoundButton;

import com.evdazo.voc.R;
import com.evdazo.voc.framework.HomeUI;
import com.evdazo.voc.framework.WelcomeUI;
import com.evdazo.voc.utils.PreferencesManager;

import stubserver.StubServer;

/**
 * The message poll: the start's fetch, the alarm that App.startNotifyAlert sets, the notice it posts, a poll with nothing
 * new, and the push switch in settings.
 */
public class MessagePollTest extends UserScreens {
	@Test
	public void alarmFetchesStoresAndNotifiesOnlyNewMessages() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notices = shadowOf(manager);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Static flag reset so a value left by an earlier test does not carry over.
		HomeUI.isShowing = false;
		signIn("1001");
		// an older version's message, left in its table
		NDataBase db = new NDataBase(app);
		// An old-format table in the same database file gets one row; the start's poll brings it
		// over with the three fetched, making four.
		db.createOldNotificationTable();
		SQLiteDatabase old = SQLiteDatabase.openDatabase(app.getDatabasePath("notification_message.db").getPath(), null, 0);
		old.execSQL("insert into notification_message (msg_id, title_name, message, message_type, is_read) values (?, ?, ?, ?, ?)",
				new Object[] { "50", "旧消息", "旧版本的消息", "1", "1" });
		old.close();
		Robolectric.buildActivity(WelcomeUI.class).setup();
		idleUntil("the start's poll", () -> db.getMsgFromDB(10, 0, 0, "0", false).size() == 4);
		ShadowLooper.idleMainLooper();
		// Marked read and notices cleared so what follows counts only the new message.
		db.updateMsgIsRead("0");
		manager.cancelAll();

		// A new message for 1001 on the server gives the next poll something to bring.
		StubServer.data.getJSONArray("messages").put(new JSONObject().put("msgid", "104").put("title", "新评论")
				.put("message", "阿杰评论了你的作品").put("messagetype", "2").put("redirecturl", "").put("accountid", "1001")
				.put("iconurl", "").put("showtype", "1").put("addtime", "2013-06-07 09:00:00"));
		// ten minutes on, the alarm fires
		tenMinutesOn(app);
		// The alarm's PendingIntent is sent directly instead of advancing the clock.
		shadowOf(alarms).peekNextScheduledAlarm().operation.send();
		// The poll's notice is posted with id 10.
		idleUntil("the notice", () -> notices.getNotification(10) != null);
		assertEquals("阿杰评论了你的作品", shadowOf(notices.getNotification(10)).getContentText().toString());
		assertEquals(HomeUI.class.getName(),
				shadowOf(notices.getNotification(10).contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(1, db.getNoReadedMsgFromDB("0").size());
		// the user opens the app: HomeUI takes the notice away; then leaves it
		Robolectric.buildActivity(HomeUI.class).setup().pause();
		assertNull(notices.getNotification(10));

		// read; ten minutes on, a poll with nothing new: no notice, nothing unread again
		db.updateMsgIsRead("0");
		tenMinutesOn(app);
		shadowOf(alarms).peekNextScheduledAlarm().operation.send();
		// With nothing new there is no event to wait on, so the main looper and the background
		// fetch get about one second in total.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		assertEquals(0, notices.size());
		assertEquals(0, db.getNoReadedMsgFromDB("0").size());
		// Still five stored: four from the start plus the one new message, and the empty poll
		// added none.
		assertEquals(5, db.getMsgFromDB(10, 0, 0, "0", false).size());
	}

	/** The poll waits ten minutes after a fetch that brought messages: the last one moves back as time would. */
	private static void tenMinutesOn(Context app) {
		PreferencesManager pre = new PreferencesManager(app);
		// 600000 ms is ten minutes, so the next poll treats the wait as already over.
		pre.setLastPushTime(pre.getLastPushTime() - 600000);
	}

	@Test
	public void thePushSwitchStopsAndStartsTheAlarm() throws Exception {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// The alarm is already set before settings open.
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
		com.evdazo.voc.module.more.HomePage settings = Robolectric.buildActivity(com.evdazo.voc.module.more.HomePage.class).setup().get();
		CompoundButton push = settings.findViewById(R.id.push_switchButton);
		// The switch's listener runs at once: unchecking cancels the alarm and checking sets it
		// again.
		push.setChecked(false);
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		push.setChecked(true);
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
	}
}
