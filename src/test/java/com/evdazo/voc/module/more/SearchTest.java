/*
 * Walks the search page from MainUI's search box, using one AutoCompleteTextView for both tabs.
 * Typed text first fills songListView with accompaniments. After the switch to the user tab, the
 * same field feeds the user list, and a row starts that user's HomePage with the accountId. A
 * nickname with no match must empty the list and raise a toast.
 */
package com.evdazo.voc.module.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.framework.MainUI;
import com.evdazo.voc.module.user.HomePage;

/** Search from MainUI's search box: accompaniments by name, users by nickname, none found, a row opens the user's home page. */
public class SearchTest extends ServerTest {
	@Test
	public void findsSongsAndUsers() throws Exception {
		Activity main = Robolectric.buildActivity(MainUI.class).setup().get();
		main.findViewById(R.id.main_search_song_autotv).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		AutoCompleteTextView text = (AutoCompleteTextView) search.findViewById(R.id.searchtext);

		// the accompaniment tab first: each typed change searches as the sing page does
		ListView songs = (ListView) search.findViewById(R.id.songListView);
		text.setText("王菲");
		// The song list carries footer views, so the count of songs is taken without them.
		idleUntil("the songs", () -> songs.getAdapter().getCount() - songs.getFooterViewsCount() == 3);

		search.findViewById(R.id.search_tab_user_ll).performClick();
		ListView users = (ListView) search.findViewById(R.id.listView);

		text.setText("小雨");
		idleUntil("the users", () -> users.getAdapter().getCount() > 0);
		assertEquals(1, users.getAdapter().getCount());
		// A row built from the adapter carries the click handler that starts the user's home page.
		android.view.View row = users.getAdapter().getView(0, null, users);
		row.performClick();
		Intent home = shadowOf(search).getNextStartedActivity();
		assertEquals(HomePage.class.getName(), home.getComponent().getClassName());
		assertEquals("1001", home.getStringExtra("accountId"));

		text.setText("无此人");
		// The emptied list and the notice are waited for separately, so either one failing names
		// its own step.
		idleUntil("none found", () -> users.getAdapter().getCount() == 0);
		idleUntil("the notice", () -> ShadowToast.getLatestToast() != null && "没有找到相关用户".equals(
				toast()));
	}
}
