package com.evdazo.voc.module.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.module.user.LoginActivity;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.view.SwitchButton;

/** The settings page, from the login screen's settings icon: switches, SMS, pages, recording quality, clear cache. */
public class SettingsTest extends ServerTest {
	@Test
	public void settingsDoWhatTheySay() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.img_top_right).performClick();
		// The settings page is built from the intent that the icon click started.
		HomePage settings = Robolectric.buildActivity(HomePage.class, shadowOf(login).getNextStartedActivity()).setup().get();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

		// the push switch stops and starts the message alarm
		((SwitchButton) settings.findViewById(R.id.push_switchButton)).setChecked(false);
		// With push off, no alarm is scheduled; switching it back on schedules one again.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		((SwitchButton) settings.findViewById(R.id.push_switchButton)).setChecked(true);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		((SwitchButton) settings.findViewById(R.id.float_view_switchButton)).setChecked(false);
		// The default true would only come back if nothing had been saved, so a false result
		// proves the switch stored its state.
		assertFalse(new PreferencesManager(app).getWhetherShowAppFloatWindow(true));

		settings.findViewById(R.id.module_more_recommend).performClick();
		Intent sms = shadowOf(settings).getNextStartedActivity();
		// The SMS body ends with the download link.
		assertTrue(sms.getStringExtra("sms_body").endsWith("http://download.example"));
		settings.findViewById(R.id.module_more_help).performClick();
		assertEquals("http://api.example/wap/help/index", shadowOf(settings).getNextStartedActivity().getDataString());
		settings.findViewById(R.id.module_more_right).performClick();
		assertEquals("http://api.example/wap/copyright/index", shadowOf(settings).getNextStartedActivity().getDataString());

		// recording quality: kept in prefs and shown
		settings.findViewById(R.id.module_more_recorde).performClick();
		// The quality choices sit in the dialog that the row opened.
		Dialog quality = ShadowDialog.getLatestDialog();
		((RadioButton) quality.findViewById(R.id.recorde_menu_mid)).setChecked(true);
		idleUntil("the label", () -> "中音质".equals(((TextView) settings.findViewById(R.id.module_more_recordestatus)).getText().toString()));
		// The medium choice stores a sample rate of 22050 Hz and shows the label 中音质.
		assertEquals(22050, new PreferencesManager(app).getSampleRateInHz());

		// clear cache: the caches emptied, accompaniment MP3s kept; a second clear while one runs says so
		File cached = new File(Constants.STORE_CACHE, "x");
		File song = new File(Constants.STORE_ACCOMPANY, "song.mp3");
		File lyric = new File(Constants.STORE_ACCOMPANY, "song.lrc");
		// createNewFile is asserted true, so a file left from an earlier run fails here instead of
		// going unseen.
		for (File f : new File[] { cached, song, lyric }) {
			f.getParentFile().mkdirs();
			assertTrue(f.createNewFile());
		}
		// the clear's background task is held until the second tap, so that it is still running then
		PausedExecutorService background = new PausedExecutorService();
		// From here on, AsyncTasks queue on this executor until runAll, so the clear started by
		// the confirm button is still pending when the second tap comes.
		ShadowPausedAsyncTask.overrideExecutor(background);
		settings.findViewById(R.id.module_more_clearcache).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_positive_btn).performClick();
		settings.findViewById(R.id.module_more_clearcache).performClick();
		// The second tap must not start a second clear; it only reports that one is running.
		assertEquals(settings.getString(R.string.msg_clearcache_running), toast());
		background.runAll();
		idleUntil("the clear", () -> settings.getString(R.string.msg_clearcache_finish).equals(toast()));
		assertFalse(cached.exists());
		assertFalse(lyric.exists());
		// From the accompaniment folder only the .lrc file goes; the .mp3 stays.
		assertTrue(song.exists());
	}
}
