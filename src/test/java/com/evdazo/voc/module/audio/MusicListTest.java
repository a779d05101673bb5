/*
 * Reaches an artist's tab on the music home and checks its song rows, the pull to refresh, the
 * click into the player and the artist's deletion. page finds a tab's fragment by its artist name,
 * and openTab swipes the pager there and waits for the row count. rows renders each adapter row as
 * name/artist/count/bar, and pull sends a synthetic drag. The one test chains these on the first
 * artist's tab, and the other audio tests reuse page, list and openTab.
 */
package com.evdazo.voc.module.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.framework.SlideHomeUI;
import com.evdazo.voc.utils.DBTools;

import stubserver.StubServer;

/** An artist's tab: songs fetched and stored, refreshed, with counts and bars; a row opens the player; the tab deleted. */
public class MusicListTest extends ServerTest {
	/** The fragment of the tab with that title, once the pager has made it. */
	@SuppressWarnings("unchecked")
	static <T extends SDFragment> T page(HomePage home, String title) {
		// Only fragments that already have a view qualify, since callers read rows from the view
		// at once; returning null makes a waiting caller try again.
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof SDFragment && ((SDFragment) f).getTitle() != null && title.equals(((SDFragment) f).getTitle().getStarname())
					&& f.getView() != null) {
				return (T) f;
			}
		}
		return null;
	}

	/** Opens the music home from the drawer and swipes to a tab: its page once it shows that many rows. */
	static <T extends SDFragment> T openTab(int index, String title, int rows) throws Exception {
		HomePage home = MusicHomeTest.openMusic(new SlideHomeUI[1]);
		idleUntil("the top artists", () -> MusicHomeTest.tabs(home).size() == 5);
		((ViewPager) home.findViewById(R.id.music_page_viewPager)).setCurrentItem(index);
		// Index 2 is the first artist's tab, after the two fixed tabs; the wait also needs the
		// expected row count, so a page still loading its songs isn't returned.
		idleUntil("the tab " + title, () -> page(home, title) != null && list(page(home, title)).getAdapter().getCount() == rows);
		return page(home, title);
	}

	static ListView list(SDFragment f) {
		return (ListView) f.getView().findViewById(android.R.id.list);
	}

	/** Each row as the user reads it: name, artist, count and the bar's width. */
	static List<String> rows(ListView lv, int name, int actor, int count, int bar) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Passing null as the recycled view makes the adapter build a fresh row every time.
			View row = lv.getAdapter().getView(i, null, lv);
			// A bar id of 0 leaves the width out, for waits that only look at the count.
			rows.add(((TextView) row.findViewById(name)).getText() + "/" + ((TextView) row.findViewById(actor)).getText() + "/"
					+ ((TextView) row.findViewById(count)).getText() + (bar == 0 ? "" : "/" + row.findViewById(bar).getLayoutParams().width));
		}
		return rows;
	}

	/** A finger pulling the list down by 240 px and letting go. */
	static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// From y 100 the finger moves 50 px, then 190 px more, and lifts at 340, which is 240 px
		// in all; the events are 10 ms apart and share one down time.
		int[] ys = { 100, 150, 340, 340 };
		for (int i = 0; i < actions.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 50, ys[i], 0));
		}
	}

	@Test
	public void songsAreFetchedRefreshedPlayedAndTheTabDeleted() throws Exception {
		MusicList songs = openTab(2, "林小夏", 3);
		HomePage home = (HomePage) songs.getActivity();
		ListView lv = list(songs);
		// counts as stored, bars scaled to the artist's top count (80dp), at least a fifth of it
		assertEquals("[晴天里/林小夏/120/16, 夏夜/林小夏/35/16, 远方的信/林小夏/2400/80]",
				rows(lv, R.id.music_item_music_name, R.id.music_item_artist_name, R.id.music_item_count, R.id.music_item_hotcount_img).toString());
		// Artist id 1 now holds the three songs in the database.
		assertEquals(3, DBTools.getObj(home).queryStarMusic(1).size());

		// a pull down shows the server's counts now
		StubServer.find("musics", "mid", "101").put("count", 1200);
		// The stub's count for song 101 changes first, so only a new fetch can show 1200.
		pull(songs.getView().findViewById(R.id.music_list_list));
		idleUntil("the new counts", () -> rows(lv, R.id.music_item_music_name, R.id.music_item_artist_name, R.id.music_item_count, 0).get(0).endsWith("/1200"));
		// With the top count 2400 drawn at 80, 120 would give 4 and 35 about 1.2, both under the
		// floor of 16; after the refresh 1200 gives 40.
		assertEquals("[晴天里/林小夏/1200/40, 夏夜/林小夏/35/16, 远方的信/林小夏/2400/80]",
				rows(lv, R.id.music_item_music_name, R.id.music_item_artist_name, R.id.music_item_count, R.id.music_item_hotcount_img).toString());

		// a row opens the player on that song of the list
		lv.performItemClick(null, 1, 1);
		// The click starts MusicPlay, and its intent carries the whole list, the tapped position
		// and the artist's id.
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MusicPlay.class.getName(), play.getComponent().getClassName());
		assertEquals(3, ((ArrayList<?>) play.getSerializableExtra("music_list")).size());
		assertEquals(1, play.getIntExtra("which_music", -1));
		assertEquals(1, play.getIntExtra("star_id", 0));

		// deleting the artist asks first, then its tab goes
		songs.getView().findViewById(R.id.music_list_item_head_del).performClick();
		// The tab stays until the dialog's confirm button is pressed.
		android.app.Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您确定要删除林小夏的曲库列表？", ((TextView) ask.findViewById(R.id.music_del_star_dialog_text)).getText().toString());
		ask.findViewById(R.id.music_del_star_dialog_enter).performClick();
		idleUntil("the tab to go", () -> MusicHomeTest.tabs(home).size() == 4);
		assertEquals("[下载, 收藏, 周子航, 添加]", MusicHomeTest.tabs(home).toString());
		// the page in its place is the next artist's, not the deleted one brought back
		idleUntil("the next artist's songs", () -> page(home, "周子航") != null && list(page(home, "周子航")).getAdapter().getCount() == 2);
		// The deleted artist's songs are gone from the database as well.
		assertEquals(0, DBTools.getObj(home).queryStarMusic(1).size());
	}
}
