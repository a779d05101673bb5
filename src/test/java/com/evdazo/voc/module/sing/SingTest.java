/*
 * Robolectric tests of the sing module against StubServer: the accompaniment catalogue with paging
 * and search, downloads and their deletion, recording from a synthetic microphone, the adjust
 * sliders, the mix and save, playback, upload with resume, and contest entry. Helpers open the
 * sing HomePage, find its tab fragments, tap a row's download button and wait on the SongItem
 * status, feed the mic a tone, and measure decoded audio at one frequency. The helpers build on
 * each other: openRecordScreen downloads row 0 before it opens RecordActivity, and sing needs that
 * screen running.
 */
package com.evdazo.voc.module.sing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cdm.android.utils.AudioConvertUtil;

import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.module.competition.EntryPage;
import com.evdazo.voc.utils.FileUploadHander;
import com.evdazo.voc.utils.FileUploadUtil;
import com.evdazo.voc.utils.view.VerticalSeekBar;

import stubserver.StubServer;

/** The sing home page (MainUI's title image): accompaniments, downloads, recording, mixing and the works. */
public class SingTest extends ServerTest {

	/** The sing home page as MainUI's title image opens it, with its three tabs' fragments. */
	static HomePage openSing() {
		return Robolectric.buildActivity(HomePage.class).setup().get();
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T tab(HomePage home, Class<T> type) {
		// Returns the first attached fragment of the given type; the cast is sound because
		// isInstance has just passed.
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		// Thrown when the tab's fragment hasn't been added to the manager yet.
		throw new AssertionError("no tab " + type.getSimpleName());
	}

	static ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.songListView);
	}

	static SongItem song(ListView list, int row) {
		// The adapter has one more entry than there are songs, the footer, which is why the
		// expected counts below are written as n + 1.
		return (SongItem) list.getAdapter().getItem(row);
	}

	/** Taps the download button of a row of 点唱 and waits for it to end; returns the button's faces on the way. */
	static List<String> download(ListView list, int row) throws Exception {
		// Rows tag their download button with the song id, so a lookup by tag finds the button
		// even when the row isn't the first child.
		Button button = (Button) list.findViewWithTag(song(list, row).getSongId());
		List<String> faces = new ArrayList<String>();
		button.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Records each text the button takes after a change, so the list holds every face in
			// the order shown.
			public void afterTextChanged(Editable s) {
				faces.add(s.toString());
			}
		});
		button.performClick();
		SongItem item = song(list, row);
		// The wait ends on status 2 or -2, the two end states it accepts; the caller asserts which
		// one it got.
		idleUntil("the download", () -> item.getSongStatus() == 2 || item.getSongStatus() == -2);
		return faces;
	}

	@Test
	public void accompanimentsPageSearchAndDownload() throws Exception {
		HomePage home = openSing();
		ListView list = list(tab(home, DiangeFragment.class));
		// The first page is 20 songs plus the footer.
		idleUntil("the first page", () -> list.getAdapter().getCount() == 20 + 1);
		assertEquals("成都", song(list, 0).getSongName());
		assertEquals("童话", song(list, 19).getSongName());
		// Opening the page also started a tip activity whose extra names the fragment, and it is
		// the first intent in the queue.
		assertEquals(DiangeFragment.class.getSimpleName(), shadowOf(home).getNextStartedActivity().getStringExtra("tip_pagename"));
		home.findViewById(R.id.list_footer_content).performClick();
		// The footer loads the next page, which adds 2 songs for 22 in all.
		idleUntil("the second page", () -> list.getAdapter().getCount() == 22 + 1);
		assertEquals("夏日微风", song(list, 21).getSongName());

		EditText text = (EditText) tab(home, DiangeFragment.class).getView().findViewById(R.id.searchtext);
		text.setText("王菲");
		tab(home, DiangeFragment.class).getView().findViewById(R.id.search).performClick();
		idleUntil("the search", () -> list.getAdapter().getCount() == 3 + 1);
		assertEquals("共搜到3首歌曲", ShadowToast.getTextOfLatestToast());
		assertEquals("传奇", song(list, 0).getSongName());
		// a blank name searches nothing: the list is the catalogue again
		tab(home, DiangeFragment.class).getView().findViewById(R.id.search).performClick();
		idleUntil("the catalogue", () -> list.getAdapter().getCount() == 20 + 1);

		List<String> faces = download(list, 0);
		assertEquals(2, song(list, 0).getSongStatus());
		// The faces run in order: a waiting text, then download progress texts, and finally an
		// empty face once the download is done.
		assertTrue(faces.toString(), faces.get(0).equals("等待...") && faces.get(1).startsWith("下载..."));
		assertEquals("", faces.get(faces.size() - 1));
		// downloaded it stays when the catalogue loads again
		SongItem before = song(list, 0);
		tab(home, DiangeFragment.class).getView().findViewById(R.id.search).performClick();
		// Compared by reference, because a reload builds new SongItem objects; this shows the list
		// really was rebuilt.
		idleUntil("the catalogue again", () -> song(list, 0) != before);
		assertEquals(2, song(list, 0).getSongStatus());
		// Row 0 is song 22, and the files are stored under its id in the accompaniment and lyric
		// folders.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/accompany.mp3")),
				Files.readAllBytes(new File(Constants.STORE_ACCOMPANY + "22.mp3").toPath()));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/accompany.lrc")),
				Files.readAllBytes(new File(Constants.STORE_LRC + "22.lrc").toPath()));
	}

	@Test
	public void downloadedListOpensRecordAndDeletes() throws Exception {
		HomePage home = openSing();
		ListView diange = list(tab(home, DiangeFragment.class));
		idleUntil("the first page", () -> diange.getAdapter().getCount() > 1);
		download(diange, 0);
		home.findViewById(R.id.yidianlayout).performClick();
		ListView yidian = list(tab(home, YidianFragment.class));
		idleUntil("the downloaded list", () -> yidian.getAdapter().getCount() == 1 + 1);
		assertEquals("成都", song(yidian, 0).getSongName());

		// getView builds a fresh row; on this tab its button opens RecordActivity and passes the
		// SongItem as a serializable extra.
		yidian.getAdapter().getView(0, null, yidian).findViewById(R.id.download).performClick();
		Intent record = shadowOf(home).getNextStartedActivity();
		assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
		assertEquals("22", ((SongItem) record.getSerializableExtra("song")).getSongId());

		// the long press menu's 删除伴奏 on the row
		View row = yidian.getChildAt(0);
		// The overridden getMenuInfo gives the handler position 0, the same data a real long press
		// on the row would attach.
		home.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(1) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
			}
		});
		assertEquals("删除伴奏成功", ShadowToast.getTextOfLatestToast());
		// Only the footer remains after the deletion.
		assertEquals(0 + 1, yidian.getAdapter().getCount());
		assertFalse(new File(Constants.STORE_ACCOMPANY + "22.mp3").exists() || new File(Constants.STORE_LRC + "22.lrc").exists());
		// Deleting on this tab also resets the catalogue row's status to 0.
		idleUntil("the song not downloaded", () -> song(diange, 0).getSongStatus() == 0);
		// and so it stays when 点唱 loads the catalogue again
		tab(home, DiangeFragment.class).getView().findViewById(R.id.search).performClick();
		idleUntil("the catalogue again", () -> song(diange, 0) != null && diange.getAdapter().getCount() == 20 + 1);
		// One more idle lets any pending update that could set the status run before it is
		// checked.
		ShadowLooper.idleMainLooper();
		assertEquals(0, song(diange, 0).getSongStatus());
	}

	/** The microphone: a 880 Hz tone in real time, 16-bit mono at 44100 Hz. */
	static final ShadowAudioRecord.AudioRecordSource MIC = new ShadowAudioRecord.AudioRecordSource() {
		// A running sample index across reads, so the sine carries on without a phase jump between
		// buffers.
		private long n;

		@Override
		public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
			// Writes 16-bit samples low byte first, with a peak of 8000. The bound i + 1 < size
			// leaves a trailing odd byte unwritten.
			for (int i = 0; i + 1 < size; i += 2, n++) {
				short s = (short) (8000 * Math.sin(2 * Math.PI * 880 * n / 44100));
				data[offset + i] = (byte) s;
				data[offset + i + 1] = (byte) (s >> 8);
			}
			try {
				// Sleeps as long as the samples would take to play. For example, 8820 bytes is
				// 4410 samples, and at 44100 per second that is 100 ms.
				Thread.sleep(size * 1000L / 2 / 44100);
			} catch (InterruptedException e) {
			}
			return size;
		}
	};

	/** Opens the record screen from the downloaded first row of 点唱, as its button does. */
	static RecordActivity openRecord(HomePage home, ListView diange) throws Exception {
		return openRecordScreen(home, diange).get();
	}

	static ActivityController<RecordActivity> openRecordScreen(HomePage home, ListView diange) throws Exception {
		idleUntil("the first page", () -> diange.getAdapter().getCount() > 1);
		download(diange, 0);
		// The download must finish first so the file exists. The 10 s media info lets
		// ShadowMediaPlayer prepare that path, and the mic source must be set before the activity
		// opens its AudioRecord.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constants.STORE_ACCOMPANY + "22.mp3"), new MediaInfo(10000, 0));
		ShadowAudioRecord.setSource(MIC);
		((Button) diange.findViewWithTag("22")).performClick();
		// The record screen is built from the intent the row's button started, so it gets the same
		// extras as in the app.
		return Robolectric.buildActivity(RecordActivity.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	/** Sings until the time shows five seconds, then taps 完成: the adjust screen's intent. */
	static Intent sing(RecordActivity record) throws Exception {
		TextView time = (TextView) record.findViewById(R.id.module_sing_txt_songtime);
		// Polls until the time label reads 00:05/, so at least five seconds have been sung.
		idleUntil("five seconds sung", () -> time.getText().toString().startsWith("00:05/"));
		record.findViewById(R.id.module_sing_btn_complete).performClick();
		Thread.sleep(500);
		return shadowOf(record).getNextStartedActivity();
	}

	/** An MP3 decoded back through jump3r (the stand-in's own decoder): samples per channel; format gets rate and channels. */
	static short[][] decode(String path, int[] format) {
		// Reaches decode by reflection, using its name and parameter types. The result holds one
		// short array per channel, with format[0] set to the rate and format[1] to the channel
		// count.
		return ReflectionHelpers.callStaticMethod(AudioConvertUtil.class, "decode", ClassParameter.from(String.class, path),
				ClassParameter.from(int[].class, format));
	}

	/** The amplitude of one frequency in the samples (Goertzel): about half the tone's peak, near 0 if absent. */
	static double tone(short[] s, int from, int to, int rate, double f) {
		// Goertzel recurrence: c = 2cos(2πf/rate), p = x + c·p1 − p2. The squared magnitude is p1²
		// + p2² − c·p1·p2, and dividing by N gives about half the peak. For example, the mic's
		// 8000-peak tone gives near 4000, above the 3000 checked below. An empty range gives NaN.
		double c = 2 * Math.cos(2 * Math.PI * f / rate), p1 = 0, p2 = 0;
		for (int i = from; i < to; i++) {
			double p = s[i] + c * p1 - p2;
			p2 = p1;
			p1 = p;
		}
		return Math.sqrt(p1 * p1 + p2 * p2 - c * p1 * p2) / (to - from);
	}

	@Test
	public void recordsOverTheAccompanimentWithLyrics() throws Exception {
		HomePage home = openSing();
		RecordActivity record = openRecord(home, list(tab(home, DiangeFragment.class)));
		assertEquals("成都", ((TextView) record.findViewById(R.id.module_sing_song_txt)).getText().toString());
		// after the 2 s of loading the accompaniment plays; at 2.5 s the second line is the one lit
		ShadowLooper.idleMainLooper(2000 + 2500, TimeUnit.MILLISECONDS);
		Thread.sleep(300);
		// Index 1 is the second lyric line.
		assertEquals(1, (int) ReflectionHelpers.getField(record.findViewById(R.id.mylrc), "index"));

		record.findViewById(R.id.lrc_error_view).performClick();
		idleUntil("the lyric report", () -> StubServer.data.optJSONArray("advices").length() > 0);
		// The report reaches StubServer's advices as the song id and name joined by dashes.
		assertEquals("22-成都-", StubServer.data.getJSONArray("advices").getJSONObject(0).getString("content"));

		Intent adjust = sing(record);
		assertEquals(RecordAdjustActivity.class.getName(), adjust.getComponent().getClassName());
		assertEquals(Constants.STORE_RECORD + "temp.mp3", adjust.getStringExtra("record_path"));
		int[] format = new int[2];
		// Only channel 0 is kept. The checks need at least 4 s of samples, and they measure the
		// tone over the second second, samples 44100 to 88200.
		short[] voice = decode(adjust.getStringExtra("record_path"), format)[0];
		assertEquals(44100, format[0]);
		assertTrue(voice.length + " samples", voice.length >= 4 * 44100);
		assertTrue(tone(voice, 44100, 2 * 44100, 44100, 880) > 3000);
	}

	@Test
	public void leftWithinItsLoadingTheRecordScreenStartsNothing() throws Exception {
		HomePage home = openSing();
		ActivityController<RecordActivity> screen = openRecordScreen(home, list(tab(home, DiangeFragment.class)));
		// The screen is destroyed before its 2 s loading delay ends. Idling 2.5 s then runs any
		// delayed start, and neither recording nor the accompaniment may have begun.
		screen.pause().stop().destroy();
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		assertFalse((Boolean) ReflectionHelpers.getField(screen.get(), "recIsRecord"));
		assertFalse(((MediaPlayer) ReflectionHelpers.getField(screen.get(), "mpAccompany")).isPlaying());
	}

	/** Drags a slider of the adjust screen to a value and lets go. */
	static void slide(VerticalSeekBar bar, int progress) {
		int inner = bar.getHeight() - bar.getPaddingLeft() - bar.getPaddingRight();
		// Maps progress to a y measured up from the bottom, taking the left and right paddings as
		// the track's ends. For example, with height 200, both paddings 10 and max 100, the track
		// is 180, so progress 70 gives y = 200 − 10 − 126 = 64.
		float y = bar.getHeight() - bar.getPaddingLeft() - inner * progress / (float) bar.getMax();
		// A press and a release at the same point set the value and end the drag at once.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
		// Lets the change listeners run and show their toasts before the caller reads them.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void adjustsMixesAndSavesTheWork() throws Exception {
		HomePage home = openSing();
		RecordActivity record = openRecord(home, list(tab(home, DiangeFragment.class)));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent toAdjust = sing(record);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constants.STORE_RECORD + "temp.mp3"), new MediaInfo(5000, 0));
		RecordAdjustActivity adjust = Robolectric.buildActivity(RecordAdjustActivity.class, toAdjust).setup().get();

		// Each toast reports the change from the slider's starting value; the volumes checked
		// later, 0.7 and 0.4, match progress / 100.
		slide((VerticalSeekBar) adjust.findViewById(R.id.sb_record_volume), 70);
		assertEquals("人声音量增加20%", ShadowToast.getTextOfLatestToast());
		slide((VerticalSeekBar) adjust.findViewById(R.id.sb_accompany_volume), 40);
		assertEquals("伴奏音量减少10%", ShadowToast.getTextOfLatestToast());
		slide((VerticalSeekBar) adjust.findViewById(R.id.sb_delay), 60);
		assertEquals("伴奏向前移动0.2秒", ShadowToast.getTextOfLatestToast());
		// the preview again, with these: the voice at 0.7, the accompaniment at 0.4 and 200 ms later
		adjust.findViewById(R.id.btn_listening).performClick();
		adjust.findViewById(R.id.btn_listening).performClick();
		MediaPlayer voice = ReflectionHelpers.getField(adjust, "mpvRecord"), acc = ReflectionHelpers.getField(adjust, "mpAccompany");
		// At 100 ms only the voice plays, and by 250 ms the accompaniment has started as well,
		// which matches the 200 ms delay set above.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(voice.isPlaying() && !acc.isPlaying());
		ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
		assertTrue(acc.isPlaying());
		assertEquals(0.7f, shadowOf(voice).getLeftVolume(), 0.01f);
		assertEquals(0.4f, shadowOf(acc).getLeftVolume(), 0.01f);

		adjust.findViewById(R.id.btn_save).performClick();
		// The save mixes in the background, and finishing marks its end.
		idleUntil("the mix", adjust::isFinishing);
		ShadowLooper.idleMainLooper();
		assertEquals("保存成功", toast());
		String work = shadowOf(adjust).getResultIntent().getStringExtra("workspath");
		// The work's file name starts with the song id and an underscore, and the file must not be
		// empty.
		assertTrue(work, work.startsWith(Constants.STORE_WORKS + "22_") && new File(work).length() > 0);
		// Results are passed back by hand: the adjust screen's result goes to record, which then
		// finishes, and record's result goes to home.
		shadowOf(record).receiveResult(toAdjust, Activity.RESULT_OK, shadowOf(adjust).getResultIntent());
		assertTrue(record.isFinishing());
		shadowOf(home).receiveResult(record.getIntent(), shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
		ShadowLooper.idleMainLooper();

		// Page 2 is the works tab, which the result switches to.
		assertEquals(2, home.mPager.getCurrentItem());
		// Unlike the other tabs, this fragment's root view is itself the ListView.
		ListView works = (ListView) tab(home, ZuopinFragment.class).getView();
		assertEquals(1, works.getAdapter().getCount());
		UploadInfoModel saved = (UploadInfoModel) works.getAdapter().getItem(0);
		assertEquals(work, saved.getWorkPath());
		assertEquals(UploadInfoModel.STATUS_INIT, saved.getWorkStatus());
		assertEquals("成都", ((TextView) works.getAdapter().getView(0, null, works).findViewById(R.id.songName)).getText().toString());
	}

	/** A work saved from a recording of the catalogue's song 22, as RecordActivity stores it, with its lyric downloaded. */
	static UploadInfoModel saveWork(int seconds) throws Exception {
		JSONObject a = StubServer.find("accompanies", "accompanyid", "22");
		File file = new File(Constants.STORE_WORKS + "22_1.mp3");
		file.getParentFile().mkdirs();
		// Files.copy without REPLACE_EXISTING throws if the target exists, so each test storage
		// can take this only once.
		Files.copy(Paths.get("stubs/server/files/work.mp3"), file.toPath());
		new File(Constants.STORE_LRC).mkdirs();
		Files.copy(Paths.get("stubs/server/files/accompany.lrc"), Paths.get(Constants.STORE_LRC + "22.lrc"));
		UploadInfoModel work = new UploadInfoModel();
		work.setDataId("");
		work.setDuration(seconds);
		work.setSource(1);
		work.setWorkId("");
		work.setWorkName(a.getString("accompanyname"));
		work.setWorkPath(file.getPath());
		work.setWorkStatus(UploadInfoModel.STATUS_INIT);
		work.setWorkUrl("");
		work.setSongItem(new SongItem(a));
		work.setWorkTime("2013/06/10 20:00");
		// Stored in the works database, which is where the works tab reads its rows from.
		WorkDBManager.insertData(RuntimeEnvironment.getApplication(), work);
		return work;
	}

	@Test
	public void worksPlayBackUploadAndContestEntry() throws Exception {
		signIn("1001");
		UploadInfoModel saved = saveWork(35);
		HomePage home = openSing();
		home.findViewById(R.id.zuopinlayout).performClick();
		ListView works = (ListView) tab(home, ZuopinFragment.class).getView();
		ShadowLooper.idleMainLooper();
		assertEquals(1, works.getAdapter().getCount());
		View row = works.getChildAt(0);
		assertEquals("成都", ((TextView) row.findViewById(R.id.songName)).getText().toString());
		assertEquals("2013/06/10 20:00", ((TextView) row.findViewById(R.id.worktime)).getText().toString());

		// play back: the work with its lyrics, closing at its end
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getWorkPath()), new MediaInfo(3000, 0));
		row.performClick();
		PlayBackActivity play = Robolectric.buildActivity(PlayBackActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("成都", ((TextView) play.findViewById(R.id.module_sing_song_txt)).getText().toString());
		// At 2.5 s the second lyric line is lit, and 0.6 s more passes the 3 s end, so the screen
		// has finished.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		Thread.sleep(300);
		assertEquals(1, (int) ReflectionHelpers.getField(play.findViewById(R.id.mylrc), "index"));
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertTrue(play.isFinishing());

		// upload: the server holds the bytes and the work, and serves them at the work's url
		row.findViewById(R.id.download).performClick();
		UploadInfoModel item = (UploadInfoModel) works.getAdapter().getItem(0);
		idleUntil("the upload", () -> item.getWorkStatus() == UploadInfoModel.STATUS_DONE);
		assertEquals(R.drawable.module_sing_cansai, shadowOf(row.findViewById(R.id.download).getBackground()).getCreatedFromResId());
		JSONObject work = StubServer.find("works", "worksid", item.getWorkId());
		assertEquals("1001", work.getString("accountid"));
		assertEquals("成都", work.getString("worksname"));
		assertEquals(item.getWorkUrl(), work.getString("fileurl"));
		// Reads the file over a real URL connection from the server and compares it byte for byte
		// with the local work.
		try (InputStream in = new URL(work.getString("fileurl")).openStream()) {
			assertArrayEquals(Files.readAllBytes(Paths.get(saved.getWorkPath())), in.readAllBytes());
		}
		// The DONE status is also written to the database, not only to the adapter's item.
		assertEquals(UploadInfoModel.STATUS_DONE, WorkDBManager.getAllWorkInDB(home).get(0).getWorkStatus());

		// enter it in the contest: EntryPage with the work; its takepartin broadcast marks the row
		row.findViewById(R.id.download).performClick();
		Intent entry = shadowOf(home).getNextStartedActivity();
		assertEquals(EntryPage.class.getName(), entry.getComponent().getClassName());
		assertEquals(item.getWorkId(), entry.getStringExtra("worksId"));
		assertEquals("成都", entry.getStringExtra("worksName"));
		// The broadcast carries back the position EntryPage received, or -1 if that extra was
		// missing.
		home.sendBroadcast(new Intent("com.shidian.voiceofchina.takepartin").putExtra("position", entry.getIntExtra("position", -1)));
		ShadowLooper.idleMainLooper();
		assertEquals(UploadInfoModel.STATUS_CANSAI, item.getWorkStatus());
		assertEquals(R.drawable.module_sing_yicansai,
				shadowOf(works.getAdapter().getView(0, null, works).findViewById(R.id.download).getBackground()).getCreatedFromResId());
	}

	@Test
	public void refusedUploadClosesTheLoadingAndSaysWhy() throws Exception {
		signIn("1001");
		UploadInfoModel work = saveWork(35);
		// an earlier try broke off after 5000 bytes that reached the server damaged: the whole file fails its check
		StubServer.files.put(Md5Util.getFileMD5(new File(work.getWorkPath())) + ".mp3", new byte[5000]);
		HomePage home = openSing();
		home.findViewById(R.id.zuopinlayout).performClick();
		ZuopinFragment tab = tab(home, ZuopinFragment.class);
		ListView works = (ListView) tab.getView();
		ShadowLooper.idleMainLooper();
		works.getChildAt(0).findViewById(R.id.download).performClick();
		idleUntil("the refusal", () -> "文件校验失败，请重新上传".equals(ShadowToast.getTextOfLatestToast()));
		// The fragment's loading dialog must be closed after the refusal.
		assertFalse(((Dialog) ReflectionHelpers.getField(tab, "dialog")).isShowing());
		// A refused upload leaves the work as saved, so it can be tried again.
		assertEquals(UploadInfoModel.STATUS_INIT, ((UploadInfoModel) works.getAdapter().getItem(0)).getWorkStatus());
	}

	@Test
	public void uploadResumesFromTheServersOffset() throws Exception {
		signIn("1001");
		UploadInfoModel work = saveWork(35);
		byte[] all = Files.readAllBytes(Paths.get(work.getWorkPath()));
		String name = Md5Util.getFileMD5(new File(work.getWorkPath())) + ".mp3";
		// an earlier try broke off after 5000 bytes
		StubServer.files.put(name, Arrays.copyOf(all, 5000));
		List<Object> replies = new ArrayList<Object>();
		FileUploadHander handler = new FileUploadHander() {
			@Override
			protected void onProgress(int progress) {
				replies.add(progress);
			}

			@Override
			protected void onSuccess(String result) {
				replies.add(result);
			}
		};
		// The upload runs off the main thread while idleUntil waits on the replies.
		new Thread(() -> FileUploadUtil.uploadBreakpoint(work.getWorkPath(), handler)).start();
		idleUntil("the upload's reply", () -> replies.size() > 0 && replies.get(replies.size() - 1).toString().contains("fileurl"));
		// The first progress must already count the bytes on the server. For example, 5000 bytes
		// of a 20000-byte file is at least 25, using integer division.
		assertTrue(replies.toString(), (Integer) replies.get(0) >= 5000 * 100 / all.length);
		assertArrayEquals(all, StubServer.files.get(name));
		assertEquals("http://api.example/files/" + name,
				new JSONObject(replies.get(replies.size() - 1).toString()).getString("fileurl"));
	}

	@Test
	public void mixIsAsLongAsTheLongerAndHoldsBoth() throws Exception {
		// the voice: 3 s of 660 Hz; the accompaniment: 10 s of 440 Hz, 200 ms later; both at 16 kHz
		File out = File.createTempFile("mix", ".mp3");
		// A return value of 0 is the success the test requires.
		assertEquals(0, new AudioConvertUtil().MixMP3FileWithMixPar("stubs/server/files/work.mp3",
				"stubs/server/files/accompany.mp3", out.getPath(), 75, 75, 200, 50, 50, 30, 40, 10, 0));
		int[] format = new int[2];
		short[] mix = decode(out.getPath(), format)[0];
		assertEquals(16000, format[0]);
		// as long as the delayed accompaniment, give or take the MP3 frame padding of one more encoding
		int longer = decode("stubs/server/files/accompany.mp3", format)[0].length + 200 * 16;
		// Allows up to 2400 extra samples, 0.15 s, for the added padding.
		assertTrue(mix.length + " samples for " + longer, mix.length >= longer && mix.length < longer + 2400);
		// Samples 8000 to 40000, from 0.5 to 2.5 s, must hold both tones.
		assertTrue(tone(mix, 8000, 40000, 16000, 660) > 1500 && tone(mix, 8000, 40000, 16000, 440) > 1500);
		// Samples 80000 to 140000, from 5 to 8.75 s, come after the 3 s voice, so only 440 Hz may
		// remain.
		assertTrue(tone(mix, 80000, 140000, 16000, 660) < 300 && tone(mix, 80000, 140000, 16000, 440) > 1500);
	}
}
