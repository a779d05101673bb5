/*
 * Starts the player from a row of the first artist's tab and checks what it and its music service
 * do as each control is used. The activity is built from the intent that the row click started.
 * The service exists only through deliver, which drains the started-service intents and runs them
 * on one controller, so deliver follows every control that may start the service. Play state and
 * position come from MusicService's static methods, counts from the stub server's data, and lyrics
 * from the lyric view's field. Each test begins with one-minute fake media and cleared Weibo
 * stubs, and ends by closing the player.
 */
package com.evdazo.voc.module.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.app.Service;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.utils.DBTools;
import com.evdazo.voc.utils.authentication.sinaweibo.AccessTokenKeeper;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;

import stubserver.StubServer;

/** The player on an artist's songs, with its service: play, pause, steps, seek, counts, favourite, download, lyrics, share, bars. */
public class MusicPlayTest extends ServerTest {
	/**
	 * Made at the first delivered start and reused by every later delivery within a test.
	 */
	private ServiceController<MusicService> service;
	private ActivityController<MusicPlay> player;

	@Before
	public void freshDatabaseAndMedia() {
		// the songs' MP3s, a minute long for the player (no song ends during the test)
		for (String name : new String[] { "music1.mp3", "music2.mp3", "music3.mp3", "gone.mp3" }) {
			// Each URL gets a 60000 ms duration and no preparation delay; gone.mp3 is listed too,
			// so the song pointed at it in the download test still plays.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.example/files/" + name), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		// Account 0 with no name, and both post lists emptied, so posts from an earlier test are
		// never counted.
		Weibo.setTestAccount(0, null);
		Weibo.posted.clear();
		OAuthV2.posted.clear();
	}

	/** The screen goes away as after its finish (its lyric view's thread ends). */
	@After
	public void closePlayer() {
		if (player != null) {
			player.pause().stop().destroy();
		}
	}

	/** Runs the starts of a service class as Android would: the service made at the first, then each start delivered. */
	public static <T extends Service> ServiceController<T> deliver(Class<T> cls, ServiceController<T> service) {
		Intent i;
		// Every started service is taken off the queue, and starts meant for other classes are
		// dropped.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (cls.getName().equals(i.getComponent().getClassName())) {
				if (service == null) {
					// The controller is built with the first intent and created once; later starts
					// only deliver a command, as with a running service.
					service = Robolectric.buildService(cls, i).create();
				}
				// Every delivery uses start id 1 and flags 0.
				service.withIntent(i).startCommand(0, 1);
			}
		}
		return service;
	}

	private void deliver() {
		service = deliver(MusicService.class, service);
	}

	/** Opens 林小夏's songs from the drawer and taps a row: the player as that row starts it. */
	private MusicPlay open(int row) throws Exception {
		ListView lv = MusicListTest.list(MusicListTest.openTab(2, "林小夏", 3));
		lv.performItemClick(null, row, row);
		// The activity under test is built from the very intent the row click started, so it gets
		// the list, the position and the artist id.
		player = Robolectric.buildActivity(MusicPlay.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		MusicPlay play = player.get();
		// Any service start the player issued while setting up is delivered here, before the test
		// reads the service's state.
		deliver();
		return play;
	}

	/** A song's play count as the server keeps it. */
	private static int count(String mid) {
		try {
			// The read holds the StubServer class lock, and any failure ends the test as an
			// AssertionError.
			synchronized (StubServer.class) {
				return StubServer.find("musics", "mid", mid).getInt("count");
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String title(MusicPlay play) {
		return ((TextView) play.findViewById(R.id.music_player_title)).getText().toString();
	}

	private static LyricAdapter lyrics(MusicPlay play) {
		// The lyric view keeps its adapter in the field lrc, which is read by reflection.
		return ReflectionHelpers.getField(play.findViewById(R.id.music_player_lrc), "lrc");
	}

	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The downloaded file of a song, as the player names it. */
	private static File stored(String murl) {
		// For a negative hashCode the file name starts with a minus sign.
		return new File(Constants.STORE_MUSIC + murl.hashCode() + ".mp3");
	}

	@Test
	public void playsTheListFromTheChosenSong() throws Exception {
		// a bound Sina Weibo account, as its sign-in keeps it
		Weibo.setTestAccount(42, "小雨");
		AccessTokenKeeper.keepAccessToken(RuntimeEnvironment.getApplication(), new Oauth2AccessToken(Weibo.tokenOf(42), "86400"), "42");
		MusicPlay play = open(1);
		// Row 1 is the second song, mid 102, whose stored count of 35 becomes 36 once it plays.
		idleUntil("the chosen song", () -> MusicService.isPlay() && "夏夜".equals(title(play)));
		idleUntil("the play count", () -> count("102") == 36);
		idleUntil("its lyrics", () -> lyrics(play) != null && lyrics(play).getLyricCount() == 2);
		assertEquals("夏夜 第一句", lyrics(play).getLyric(0));

		// pause and resume
		play.findViewById(R.id.music_player_play).performClick();
		// deliver runs after each press, so any service start the press made is handled before the
		// play state is read.
		deliver();
		assertFalse(MusicService.isPlay());
		play.findViewById(R.id.music_player_play).performClick();
		deliver();
		assertTrue(MusicService.isPlay());

		// a drag of the bar seeks; the time and the lyric line follow
		SeekBar bar = (SeekBar) play.findViewById(R.id.music_player_seekbar);
		// The listener gets the progress first and then the end of the drag, and the seek happens
		// on the latter.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1500, true);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idleUntil("the seek", () -> MusicService.getCurrentPosition() >= 1500);
		// 1500 ms shows as 00:01 in whole seconds, and the 60000 ms track as 01:00.
		idleUntil("the time", () -> "00:01".equals(((TextView) play.findViewById(R.id.music_player_time)).getText().toString()));
		idleUntil("the second line", () -> lyrics(play).getCurrentLyric() == 1);
		assertEquals("01:00", ((TextView) play.findViewById(R.id.music_player_all_time)).getText().toString());

		// favourite on and off
		View fav = play.findViewById(R.id.music_player_fav);
		fav.performClick();
		// The favourite is kept by song 102 and artist 1, and the second press removes it.
		assertTrue(DBTools.getObj(play).checkMusic(102, 1));
		assertEquals(R.drawable.music_player_fav_selected, background(fav));
		fav.performClick();
		assertFalse(DBTools.getObj(play).checkMusic(102, 1));

		// the download: started, stored as the song's MP3, listed as done
		play.findViewById(R.id.music_player_down).performClick();
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		// Status 1 is a finished download; the failed one in the other test shows 2.
		idleUntil("the download", () -> DBTools.getObj(play).queryDownMusic().size() == 1 && DBTools.getObj(play).queryDownMusic().get(0).getDown_status() == 1);
		// The stored file must match the stub's file byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/music2.mp3")), Files.readAllBytes(stored("http://api.example/files/music2.mp3").toPath()));
		assertEquals(R.drawable.music_player_down_selected, background(play.findViewById(R.id.music_player_down)));

		// previous: the song before, its count and lyrics; a second download from the same screen
		play.findViewById(R.id.music_player_up).performClick();
		deliver();
		idleUntil("the previous song", () -> "晴天里".equals(title(play)) && MusicService.isPlay());
		// Previous from row 1 goes to row 0, song 101, whose count goes from 120 to 121.
		idleUntil("its count", () -> count("101") == 121);
		idleUntil("its lyrics", () -> lyrics(play).getLyricCount() == 3 && "第一句 晴天里".equals(lyrics(play).getLyric(0)));
		play.findViewById(R.id.music_player_down).performClick();
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		idleUntil("the second download", () -> stored("http://api.example/files/music1.mp3").exists());

		// next twice: the last song
		play.findViewById(R.id.music_player_next).performClick();
		// Two steps from row 0 reach row 2, the last song, and one deliver after both presses
		// handles their starts.
		play.findViewById(R.id.music_player_next).performClick();
		deliver();
		idleUntil("the last song", () -> "远方的信".equals(title(play)) && MusicService.isPlay());

		// share to the bound account
		play.findViewById(R.id.music_player_share).performClick();
		idleUntil("the share", () -> "发送微博成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[音乐] 分享：  远方的信 一起听听，真心不错～ （分享自@示例音乐客户端，http://share.example/app.html ）", Weibo.posted.get(0));
		// the token kept no longer accepted: the reply says so, and nothing more is posted
		Weibo.setTestAccount(43, "小雨");
		play.findViewById(R.id.music_player_share).performClick();
		idleUntil("the refusal", () -> "发送微博失败".equals(ShadowToast.getTextOfLatestToast()));
		// The refused share adds nothing to the post list.
		assertEquals(1, Weibo.posted.size());

		// a tap hides the bars, another shows them
		tap(play);
		// A tap on the screen hides the head and the bottom bar together.
		idleUntil("the bars to hide", () -> play.findViewById(R.id.music_player_head).getVisibility() == View.INVISIBLE);
		assertEquals(View.INVISIBLE, play.findViewById(R.id.music_player_bottom).getVisibility());
		tap(play);
		assertEquals(View.VISIBLE, play.findViewById(R.id.music_player_head).getVisibility());
		assertEquals(View.VISIBLE, play.findViewById(R.id.music_player_bottom).getVisibility());

		// next, then back within the second that the next song waits: the music stops, and the next song doesn't start
		play.findViewById(R.id.music_player_next).performClick();
		play.findViewById(R.id.music_player_back).performClick();
		deliver();
		assertTrue(play.isFinishing());
		// The main looper runs past the one-second wait and the thread gets half a second more.
		// From the last song, next would reach song 101, and its count still at 121 shows that it
		// never started.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Thread.sleep(500);
		assertFalse(MusicService.isPlay());
		assertEquals(121, count("101"));
	}

	private static void tap(MusicPlay play) {
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point, with no move between them, make a tap.
		play.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		play.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	@Test
	public void aFailedDownloadIsNotTheSongAndARefusedShareSaysSo() throws Exception {
		// the last song's MP3 is gone from the server; the Tencent Weibo token kept is no longer accepted
		StubServer.find("musics", "mid", "103").put("murl", "http://api.example/files/gone.mp3");
		// A kept token and open id in the prefs, while the OAuthV2 stub has no account set, so the
		// share is refused.
		RuntimeEnvironment.getApplication().getSharedPreferences("tencent_weibo_preferences", 0).edit().putString("token", "txwb_token_qq7")
				.putString("openid", "qq7").commit();
		OAuthV2.setTestAccount(null, null);
		// Row 2 is song 103, now pointing at the file given media info in setup.
		MusicPlay play = open(2);
		idleUntil("the song", () -> MusicService.isPlay() && "远方的信".equals(title(play)));

		play.findViewById(R.id.music_player_down).performClick();
		idleUntil("the download to fail", () -> DBTools.getObj(play).queryDownMusic().size() == 1
				&& DBTools.getObj(play).queryDownMusic().get(0).getDown_status() == 2);
		// A failed download leaves no file under the song's name.
		assertFalse(stored("http://api.example/files/gone.mp3").exists());

		play.findViewById(R.id.music_player_share).performClick();
		idleUntil("the refusal", () -> "发送微博失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(OAuthV2.posted.isEmpty());
	}
}
