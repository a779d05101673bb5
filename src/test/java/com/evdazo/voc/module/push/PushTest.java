/*
 * Drives the app's push handling end to end under Robolectric. After sign-in, the welcome screen's
 * start-up poll fills the message store with three entries. The test then broadcasts a bind
 * result, two pass-through messages and a notification click as the push service sends them. The
 * assertions tie each broadcast to its effect: the bind's channel id lands in preferences, the
 * messages grow the stored list to five and head the notification list newest first, and the click
 * starts HomeUI carrying the tapped content.
 */
package com.evdazo.voc.module.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.framework.HomeUI;
import com.evdazo.voc.framework.WelcomeUI;
import com.evdazo.voc.module.user.NDataBase;
import com.evdazo.voc.module.user.Notification;
import com.evdazo.voc.utils.PreferencesManager;

/** PushMessageReceiver: the push service's broadcasts (bind result, pass-through messages, a notice click) as it sends them. */
public class PushTest extends ServerTest {
	@Test
	public void bindMessagesAndClick() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		signIn("1001");
		Robolectric.buildActivity(WelcomeUI.class).setup();
		NDataBase db = new NDataBase(app);
		idleUntil("the start's poll", () -> db.getMsgFromDB(10, 0, 0, "0", false).size() == 3);
		HomeUI home = Robolectric.buildActivity(HomeUI.class).setup().get();
		// The notification list lives in an activity embedded in HomeUI's LocalActivityManager, so
		// it is reached through that activity by its class name.
		ListView list = home.getLocalActivityManager().getActivity(Notification.class.getName()).findViewById(R.id.lv_notification);

		// content carries the bind reply as UTF-8 JSON bytes, and its channel_id is the value that
		// must end up in preferences.
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE").putExtra("method", "method_bind")
				.putExtra("error_msg", 0).putExtra("content",
						"{\"response_params\":{\"appid\":\"1001\",\"channel_id\":\"c-42\",\"user_id\":\"u-7\"}}".getBytes(StandardCharsets.UTF_8)));
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", "今晚八点直播开唱"));
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", "新歌伴奏上线"));
		// Broadcast delivery and the list refresh run on the main looper, so it is drained before
		// anything is checked.
		ShadowLooper.idleMainLooper();
		assertEquals("c-42", new PreferencesManager(app).getString("baidupush_channelid", ""));
		// both kept, newest first, in the message centre
		assertEquals(5, db.getMsgFromDB(10, 0, 0, "0", false).size());
		assertEquals("新歌伴奏上线", title(list, 0));
		assertEquals("今晚八点直播开唱", title(list, 1));

		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.notification.CLICK")
				.putExtra("notification_title", "好声音").putExtra("notification_content", "新歌伴奏上线"));
		ShadowLooper.idleMainLooper();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeUI.class.getName(), opened.getComponent().getClassName());
		assertEquals("新歌伴奏上线", opened.getStringExtra("notification_content"));
	}

	/**
	 * Renders row i through the adapter instead of reading a child view, so it works whether or
	 * not the list has been laid out.
	 */
	private static String title(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_notification_title)).getText().toString();
	}
}
