/*
 * Drives the home-screen widget and MusicService together. addWidget binds an id and sends the
 * update broadcast. tap clicks a button on the view the shadow builds from the stored RemoteViews.
 * Both then idle the looper and hand the commands to the service through MusicPlayTest.deliver,
 * reusing the service field's controller. The WidgetHost shadow keeps each widget's views, so
 * partial updates merge into the full one and later taps hit redrawn buttons. MusicService's
 * static musicItem and isPlaying are reset before each test and at the simulated restart, since
 * statics outlive the service object.
 */
package com.evdazo.voc.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.evdazo.voc.R;
import com.evdazo.voc.module.audio.MusicPlayTest;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.module.sing.PlayActivity;

/**
 * The home-screen widget driven as the launcher does: an update broadcast for a widget id, then taps on its buttons.
 * Play fetches a work and plays it, pause, next and previous walk the neighbours, the icon opens the work's page;
 * the last work is shown again at the next start.
 */
@Config(shadows = PlayWidgetTest.WidgetHost.class)
public class PlayWidgetTest extends ServerTest {
	/**
	 * The system's widget service, for a provider's updates. It keeps each widget's views and the launcher draws the
	 * widget from them (as after its restart): a full update replaces them, a partial one is merged into them.
	 */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// A full update by provider applies to every widget id bound to that provider.
			updateAppWidget(getAppWidgetIds(provider), views);
		}

		@Implementation
		protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
			for (int id : appWidgetIds) {
				// widgetInfos and lastRemoteViews are private shadow fields reached by reflection;
				// kept is the views last stored for this id.
				RemoteViews kept = ReflectionHelpers.getField(ReflectionHelpers.<Map<Integer, Object>>getField(this, "widgetInfos").get(id), "lastRemoteViews");
				// mergeRemoteViews applies the partial update's actions to the stored views. The
				// merged set is then stored as a full update, so the drawn widget keeps its
				// earlier content.
				ReflectionHelpers.callInstanceMethod(kept, "mergeRemoteViews", ClassParameter.from(RemoteViews.class, views));
				updateAppWidget(new int[] { id }, kept);
			}
		}
	}

	/**
	 * The widget id bound to the provider in addWidget and read back by widget().
	 */
	private static final int WIDGET = 7;
	private ServiceController<MusicService> service;

	@Before
	public void media() {
		for (String name : new String[] { "work.mp3" }) {
			// Gives the work's file URL a 30 s length with no preparation delay, so the shadow
			// MediaPlayer can prepare it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.example/files/" + name), new ShadowMediaPlayer.MediaInfo(30000, 0));
		}
		MusicService.musicItem = null;
		MusicService.isPlaying = false;
	}

	private void deliver() {
		// Keeps the returned controller, so every delivery goes to the same service.
		service = MusicPlayTest.deliver(MusicService.class, service);
	}

	/** The widget as the launcher draws it now. */
	private static View widget() {
		return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(WIDGET);
	}

	/** The launcher adds the widget: the id bound to the provider, then the update broadcast for it. */
	private void addWidget() {
		Context app = RuntimeEnvironment.getApplication();
		ComponentName provider = new ComponentName(app, PlayWidgetProvider.class);
		// The views are rebuilt on every update, so widget() always reflects the latest stored
		// RemoteViews.
		shadowOf(AppWidgetManager.getInstance(app)).setAlwaysRecreateViewsDuringUpdate(true);
		shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(WIDGET, provider);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { WIDGET }));
		// Runs the provider's broadcast before the service gets its commands.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		deliver();
	}

	/** A tap on a widget button: its PendingIntent's broadcast, then the service's commands. */
	private void tap(int button) {
		widget().findViewById(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		deliver();
	}

	private static String song() {
		return ((TextView) widget().findViewById(R.id.appwidget_tv_songname)).getText().toString();
	}

	private static int playIcon() {
		// The play button's icon as the drawable resource it was made from, so play and pause
		// states compare as resource ids.
		return shadowOf(((ImageView) widget().findViewById(R.id.appwidget_play)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playsWalksAndEntersTheWorks() throws Exception {
		addWidget();
		assertEquals(R.drawable.widget_play_n, playIcon());

		tap(R.id.appwidget_play);
		// Play fetches a work and then plays it, so the test waits for both the song line and
		// isPlaying.
		idleUntil("the first work", () -> "月亮代表我的心 - 小雨".equals(song()) && MusicService.isPlaying);
		assertEquals(R.drawable.widget_pause_n, playIcon());

		// the buttons still answer after the service's redraws
		tap(R.id.appwidget_play);
		assertFalse(MusicService.isPlaying);
		assertEquals(R.drawable.widget_play_n, playIcon());

		tap(R.id.appwidget_next);
		idleUntil("the next work", () -> "童话 - 阿杰".equals(song()) && MusicService.isPlaying);
		tap(R.id.appwidget_pre);
		idleUntil("the previous work", () -> "月亮代表我的心 - 小雨".equals(song()) && MusicService.isPlaying);

		// the icon pauses and opens the work's page
		tap(R.id.appwidget_img_icon);
		assertFalse(MusicService.isPlaying);
		Intent enter = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), enter.getComponent().getClassName());
		assertEquals("501", enter.getStringExtra("worksId"));
		assertEquals("1001", enter.getStringExtra("accountId"));

		// the next start (a new process) shows the last work before anything plays
		service.destroy();
		service = null;
		MusicService.musicItem = null;
		addWidget();
		assertEquals("月亮代表我的心 - 小雨", song());
	}
}
