package com.evdazo.voc.module.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.evdazo.voc.R;
import com.evdazo.voc.framework.ActivityControler;
import com.evdazo.voc.framework.WelcomeUI;
import com.evdazo.voc.utils.view.PullToRefreshListView;

import stubserver.StubServer;

/** MessageSend from MyFans and from the sendmsg deep link: the checks, the send, and the fans' poll that receives it. */
public class MessageSendTest extends UserScreens {
	@Test
	public void sentToFansWhoReceiveItByThePoll() throws Exception {
		signIn("1001");
		// fansCount 14 is passed on to MessageSend as fans_count, the limit on recipients.
		MyFans fans = Robolectric.buildActivity(MyFans.class, new Intent().putExtra("fansCount", 14)).setup().get();
		rows(((PullToRefreshListView) fans.findViewById(R.id.lv_fans)).getRefreshableView(), 10);
		fans.tbGetImageRight().performClick();
		Intent sendIntent = shadowOf(fans).getNextStartedActivity();
		assertEquals(14, sendIntent.getIntExtra("fans_count", 0));
		MessageSend send = Robolectric.buildActivity(MessageSend.class, sendIntent).setup().get();
		// Half a second of looper time for the screen's start-up work.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

		// Empty text is refused with a toast; after that, 15 recipients against 14 fans is refused
		// too.
		send.tbGetImageRight().performClick();
		assertEquals("消息内容为空，请输入内容", toast());
		((EditText) send.findViewById(R.id.user_et_message)).setText("新歌上线，快来听听");
		((EditText) send.findViewById(R.id.people_number_editText)).setText("15");
		send.tbGetImageRight().performClick();
		assertEquals("人数不能超过粉丝总数", toast());

		((EditText) send.findViewById(R.id.people_number_editText)).setText("2");
		send.tbGetImageRight().performClick();
		idleUntil("the reply", () -> "消息已发送给2位粉丝".equals(dialogMessage()));
		// Dismissed so the next dialogMessage reads the next reply, not this one.
		ShadowDialog.getLatestDialog().dismiss();
		send.findViewById(R.id.message_send_type_random).performClick();
		// The 50 button asks for more than the 14 fans; the reply names 14, so the number is held
		// to the fan total.
		send.findViewById(R.id.people_number_button_50).performClick();
		send.tbGetImageRight().performClick();
		idleUntil("the reply", () -> "消息已发送给14位粉丝".equals(dialogMessage()));
		// The 3 messages the server started with, plus 2 and then 14 new ones.
		assertEquals(3 + 2 + 14, StubServer.data.getJSONArray("messages").length());

		// the newest fan (1212) got both; it receives them at its app's start through the poll
		signIn("1212");
		Robolectric.buildActivity(WelcomeUI.class).setup();
		NDataBase db = new NDataBase(RuntimeEnvironment.getApplication());
		// The messages are read back with the type argument "2".
		idleUntil("the messages", () -> db.getMsgFromDB(10, 0, 0, "2", false).size() == 2);
		List<NotificationBean> got = db.getMsgFromDB(10, 0, 0, "2", false);
		assertEquals("来自小雨的消息", got.get(0).getTitle());
		assertEquals("新歌上线，快来听听", got.get(1).getMessage());
	}

	@Test
	public void theDeepLinkSendsToAllFans() throws Exception {
		signIn("1001");
		// The link goes through ActivityControler, which starts MessageSend without a fans count.
		ActivityControler link = Robolectric.buildActivity(ActivityControler.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("voc://sendmsg"))).setup().get();
		MessageSend send = Robolectric.buildActivity(MessageSend.class, shadowOf(link).getNextStartedActivity()).setup().get();
		EditText count = send.findViewById(R.id.people_number_editText);
		// With no count in the intent the field starts at "0" and then fills from the account's
		// fan total, 14.
		idleUntil("the account", () -> !"0".equals(count.getText().toString()));
		assertEquals("14", count.getText().toString());
		((EditText) send.findViewById(R.id.user_et_message)).setText("谢谢大家");
		send.tbGetImageRight().performClick();
		idleUntil("the reply", () -> "消息已发送给14位粉丝".equals(dialogMessage()));
	}
}
