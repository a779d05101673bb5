/*
 * Tests the 收藏 and 下载 tabs of the music HomePage. store writes rows through DBTools,
 * MusicListTest.openTab opens a tab, and MusicListTest.rows reads each row's text fields for
 * comparison. The edit button shows the delete buttons, and a delete removes both the row and its
 * database record. A click opens MusicPlay with star_id -10 for favourites and -12 for downloads.
 * An unfinished download shows a toast instead.
 */
package com.evdazo.voc.module.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.utils.DBTools;

/** The 收藏 and 下载 tabs: the rows the player stored, edited and deleted; a download not finished does not open. */
public class MusicFavDownTest extends ServerTest {
	/** A song as the player stores it: favourite (type 1) or download (type 2, with its status). */
	private static void store(int mid, String name, int count, int type, int status) {
		// Every row shares id 1, the artist and the file URLs; only mid, name, count, status and
		// type vary, and type goes both into the Music and to insertMusic.
		Context app = RuntimeEnvironment.getApplication();
		DBTools.getObj(app).insertMusic(new Music(1, mid, name, "林小夏", count, "http://api.example/files/music1.mp3",
				"http://api.example/files/music1.lrc", "", "", "", 0, status, type), type);
	}

	@Test
	public void favouritesAreListedEditedAndDeleted() throws Exception {
		store(101, "晴天里", 120, 1, -1);
		store(103, "远方的信", 2400, 1, -1);
		SDFragment fav = MusicListTest.openTab(1, "收藏", 2);
		HomePage home = (HomePage) fav.getActivity();
		ListView lv = MusicListTest.list(fav);
		// Each row gives name, artist, count and a fourth value read from the hot-count view,
		// which is 16 for a count of 120 and 80 for a count of 2400.
		assertEquals("[晴天里/林小夏/120/16, 远方的信/林小夏/2400/80]", MusicListTest.rows(lv, R.id.music_fav_item_music_name,
				R.id.music_fav_item_artist_name, R.id.music_fav_item_count, R.id.music_fav_item_hotcount_img).toString());
		// Before edit is tapped, the delete button is INVISIBLE.
		assertEquals(View.INVISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.music_fav_item_delete).getVisibility());

		// edit shows each row's delete; a delete takes the row off the list and out of the database
		fav.getView().findViewById(R.id.music_list_item_head_del).performClick();
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.music_fav_item_delete).getVisibility());
		row.findViewById(R.id.music_fav_item_delete).performClick();
		// Passing 0 as the last id leaves the fourth field out, so the remaining row has three
		// parts.
		assertEquals("[远方的信/林小夏/2400]", MusicListTest.rows(lv, R.id.music_fav_item_music_name,
				R.id.music_fav_item_artist_name, R.id.music_fav_item_count, 0).toString());
		assertEquals(1, DBTools.getObj(home).queryFavMusic().size());

		// a row opens the player on the favourites
		lv.performItemClick(null, 0, 0);
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MusicPlay.class.getName(), play.getComponent().getClassName());
		// A favourite opens the player with star_id -10.
		assertEquals(-10, play.getIntExtra("star_id", 0));
	}

	@Test
	public void downloadsShowTheirStateAndOnlyFinishedOnesPlay() throws Exception {
		// Status 1 shows an empty count field, status 0 shows 下载中, and status 2 is left off the
		// list.
		store(101, "晴天里", 120, 2, 1);
		store(102, "夏夜", 35, 2, 0);
		store(201, "奔跑吧", 88, 2, 2);
		SDFragment down = MusicListTest.openTab(0, "下载", 2);
		HomePage home = (HomePage) down.getActivity();
		ListView lv = MusicListTest.list(down);
		// a failed download is dropped; one under way says so
		assertEquals("[晴天里/林小夏/, 夏夜/林小夏/下载中]", MusicListTest.rows(lv, R.id.music_down_item_music_name,
				R.id.music_down_item_artist_name, R.id.music_down_item_count, 0).toString());

		// Row 1 is the unfinished download: it shows the toast and starts nothing.
		lv.performItemClick(null, 1, 1);
		assertEquals("音乐尚未下载完成", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		lv.performItemClick(null, 0, 0);
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MusicPlay.class.getName(), play.getComponent().getClassName());
		assertEquals(-12, play.getIntExtra("star_id", 0));
		// which_music carries the clicked position, 0 here.
		assertEquals(0, play.getIntExtra("which_music", -1));

		down.getView().findViewById(R.id.music_list_item_head_del).performClick();
		// After edit, deleting row 1 leaves one row and one download record.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.music_down_item_delete).performClick();
		assertEquals("[晴天里/林小夏/]", MusicListTest.rows(lv, R.id.music_down_item_music_name,
				R.id.music_down_item_artist_name, R.id.music_down_item_count, 0).toString());
		assertEquals(1, DBTools.getObj(home).queryDownMusic().size());
	}
}
