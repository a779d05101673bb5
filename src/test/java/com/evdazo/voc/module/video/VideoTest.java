/*
 * Drives the video list reached from the sliding menu, and the player a row opens, against
 * StubServer's data. The list's adapter positions include the pull list's header and footer, so
 * rows subtracts them and titles are read from offset first. The first test pages with the footer
 * and refreshes by calling the pull view's listener directly. Between steps it edits
 * StubServer.data to give a new video, an empty reply and a failing one. The second test registers
 * media info for the URL so the MediaPlayer shadow can prepare it and report a 65 s length.
 */
package com.evdazo.voc.module.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evdazo.voc.R;
import com.evdazo.voc.framework.SlideHomeUI;
import com.evdazo.voc.module.news.NewsTestBase;
import com.evdazo.voc.utils.view.PullToRefreshListView;

import stubserver.StubServer;

/** The videos from the drawer's video item: list, refresh, "more", a row into the player; the player's controls. */
public class VideoTest extends NewsTestBase {
	private static String title(ListView list, int row) {
		// Uses the full adapter, so row is an adapter position that already includes the header
		// offset.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.video_name)).getText().toString();
	}

	private static int rows(ListView list) {
		// A null adapter counts as zero, so idleUntil can poll before the list is filled.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void listsRefreshesPagesAndOpensThePlayer() throws Exception {
		SlideHomeUI home = Robolectric.buildActivity(SlideHomeUI.class).setup().get();
		home.findViewById(R.id.sliding_menu_video).performClick();
		// The video page runs as a child activity in the drawer's LocalActivityManager, found by
		// its class name.
		HomePage videos = (HomePage) home.getLocalActivityManager().getActivity(HomePage.class.getName());
		PullToRefreshListView pull = (PullToRefreshListView) videos.findViewById(R.id.pullable_scroll);
		ListView list = pull.getRefreshableView();
		idleUntil("the videos", () -> rows(list) == 10);
		// The header count turns data index 0 into an adapter position; later titles use first
		// plus a data index.
		int first = list.getHeaderViewsCount();
		assertEquals("好声音现场第12期", title(list, first));
		View row = list.getAdapter().getView(first, null, list);
		// Add time, duration and play count of the first row, joined by spaces.
		assertEquals("2013-06-12 20:00 02:00 1200", ((TextView) row.findViewById(R.id.video_addTime)).getText() + " "
				+ ((TextView) row.findViewById(R.id.video_duration)).getText() + " " + ((TextView) row.findViewById(R.id.video_playcount)).getText());

		// "more": the last two, then no footer
		View footerView = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footerView.findViewById(R.id.list_footer_content).performClick();
		// Ten on the first page plus the two left on the server make 12, so data row 11, the last
		// one, is 第1期.
		idleUntil("the second page", () -> rows(list) == 12);
		assertEquals("好声音现场第1期", title(list, first + 11));
		// With nothing more to fetch, both the footer's content and its spinner are hidden.
		assertEquals(View.GONE, footerView.findViewById(R.id.list_footer_content).getVisibility());
		assertEquals(View.GONE, footerView.findViewById(R.id.list_loading).getVisibility());

		// refresh: a new video first; an empty list on the server keeps the stored ones and is no failure
		StubServer.data.getJSONArray("videos").put(new JSONObject(StubServer.data.getJSONArray("videos").getJSONObject(0).toString())
				.put("videoid", 13).put("videoname", "好声音现场第13期"));
		pull.getOnRefreshListener().onRefresh();
		idleUntil("the refresh", () -> title(list, first).equals("好声音现场第13期") && rows(list) == 10);
		StubServer.data.put("videos", new JSONArray());
		pull.getOnRefreshListener().onRefresh();
		// isRefreshing turns false once the empty reply is handled. The ten stored rows must
		// remain, and the list-failure toast must not appear.
		idleUntil("the empty refresh", () -> !videos.isRefreshing);
		assertEquals(10, rows(list));
		assertTrue(ShadowToast.getLatestToast() == null || !"获取视频数据失败".equals(toast()));

		// a failed "more" says so and stops its spinner
		StubServer.data.remove("videos");
		footerView.findViewById(R.id.list_footer_content).performClick();
		idleUntil("the failure", () -> ShadowToast.getLatestToast() != null && "获取更多视频失败".equals(toast()));
		assertEquals(View.GONE, footerView.findViewById(R.id.list_loading).getVisibility());

		// a row opens the player with its address
		list.getAdapter().getView(first, null, list).performClick();
		// The player is started through the application context, so the application's shadow
		// records the start.
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoPlayerUI.class.getName(), play.getComponent().getClassName());
		assertEquals("http://api.example/files/video1.mp4", play.getStringExtra("play_url"));
	}

	@Test
	public void playsPausesSeeksAndHidesTheBars() throws Exception {
		String url = "http://api.example/files/video1.mp4";
		// MediaInfo(65000, 0) gives a duration of 65000 ms and no preparation delay; 65 s is shown
		// as "01:05".
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(65000, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerUI.class).putExtra("play_url", url);
		VideoPlayerUI player = Robolectric.buildActivity(VideoPlayerUI.class, intent).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.module_video_play_video);
		idleUntil("the video to play", video::isPlaying);
		assertEquals("01:05", ((TextView) player.findViewById(R.id.play_video_progess_alltime)).getText().toString());

		// Pressing the button while the video plays pauses it.
		player.findViewById(R.id.play_video_play_pause).performClick();
		assertTrue(!video.isPlaying());
		SeekBar progress = (SeekBar) player.findViewById(R.id.play_video_progess_seekbar);
		// The full start, change, stop sequence with fromUser true leaves the video at 30000 ms or
		// later and playing again.
		shadowOf(progress).getOnSeekBarChangeListener().onStartTrackingTouch(progress);
		shadowOf(progress).getOnSeekBarChangeListener().onProgressChanged(progress, 30000, true);
		shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
		idleUntil("the seek", () -> video.getCurrentPosition() >= 30000);
		assertTrue(video.isPlaying());

		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		SeekBar voice = (SeekBar) player.findViewById(R.id.play_video_play_voice);
		// The voice bar's progress sets the music stream volume one to one: progress 3 gives
		// volume 3.
		shadowOf(voice).getOnSeekBarChangeListener().onProgressChanged(voice, 3, true);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Volume up raises the stream by one step, from 3 to 4, and the voice bar follows to 4.
		player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(4, voice.getProgress());

		View top = player.findViewById(R.id.module_video_play_menu_top);
		assertEquals(View.VISIBLE, top.getVisibility());
		// The bars are visible at the start and hide on their own after a delay, which idleUntil
		// waits out.
		idleUntil("the bars to hide", () -> top.getVisibility() == View.GONE);
		assertEquals(View.GONE, player.findViewById(R.id.module_video_play_menu_bottom).getVisibility());
	}
}
