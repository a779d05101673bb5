/*
 * Drives the drawer home through Robolectric to its music page and checks the pager's tab titles,
 * the artists stored in the database and the drawer toggle. openMusic builds the drawer activity,
 * clicks its music item and takes the page from the local activity manager. tabs reads the titles
 * straight from the pager's adapter. Both tests wait for five tabs: two fixed ones at the front,
 * two artists, and the add tab at the end. The second visit and the recreate test check that the
 * same tabs come back without a fresh top list.
 */
package com.evdazo.voc.module.audio;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.support.v4.view.ViewPager;

import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.framework.SlideHomeUI;
import com.evdazo.voc.utils.DBTools;
import com.evdazo.voc.utils.view.SlidingMenuView;

import stubserver.StubServer;

/** The drawer's music item: the music home with its tabs, artists fetched once and then read from the database. */
public class MusicHomeTest extends ServerTest {
	/** Opens the drawer home and taps its music item; the music home as the drawer shows it. */
	static HomePage openMusic(SlideHomeUI[] slide) {
		// The caller's one-slot array receives the drawer activity, so the test can later find the
		// drawer view on it as well as reach the page.
		slide[0] = Robolectric.buildActivity(SlideHomeUI.class).setup().get();
		slide[0].findViewById(R.id.sliding_menu_audio).performClick();
		return (HomePage) slide[0].getLocalActivityManager().getActivity(HomePage.class.getName());
	}

	static List<String> tabs(HomePage home) {
		ViewPager vp = (ViewPager) home.findViewById(R.id.music_page_viewPager);
		List<String> titles = new ArrayList<String>();
		// The adapter is checked on every pass, so before the page sets one the list is just empty
		// and a wait on five tabs keeps waiting.
		for (int i = 0; vp.getAdapter() != null && i < vp.getAdapter().getCount(); i++) {
			titles.add(vp.getAdapter().getPageTitle(i).toString());
		}
		return titles;
	}

	@Test
	public void artistsAreFetchedStoredAndTheMenuButtonTogglesTheDrawer() throws Exception {
		SlideHomeUI[] slide = new SlideHomeUI[1];
		HomePage home = openMusic(slide);
		idleUntil("the top artists", () -> tabs(home).size() == 5);
		assertEquals("[下载, 收藏, 林小夏, 周子航, 添加]", tabs(home).toString());
		assertEquals(2, DBTools.getObj(home).queryMusicStar().size());

		SlidingMenuView drawer = (SlidingMenuView) slide[0].findViewById(R.id.sliding_menu_view);
		// Screen 1 is the one showing the page and screen 0 the menu; each press of the left title
		// button flips between them.
		assertEquals(1, drawer.mCurrentScreen);
		home.tbGetButtonLeft().performClick();
		idleUntil("the menu", () -> drawer.mCurrentScreen == 0);
		home.tbGetButtonLeft().performClick();
		idleUntil("the page", () -> drawer.mCurrentScreen == 1);

		// a second visit reads the stored artists, whatever the server's top list now holds
		StubServer.data.getJSONArray("artists").getJSONObject(0).put("top", false);
		// With the first artist's top flag cleared, a fresh top list would lack it, so seeing both
		// artists again shows the tabs come from the stored rows.
		HomePage again = openMusic(slide);
		idleUntil("the stored artists", () -> tabs(again).size() == 5);
		assertEquals("[下载, 收藏, 林小夏, 周子航, 添加]", tabs(again).toString());
	}

	@Test
	public void theTabsAreBuiltAgainWhenTheSystemRecreatesThePage() throws Exception {
		ActivityController<HomePage> page = Robolectric.buildActivity(HomePage.class).setup();
		idleUntil("the top artists", () -> tabs(page.get()).size() == 5);
		// recreate replaces the activity with a new instance, which page.get() now returns, so the
		// wait runs again on that instance.
		page.recreate();
		idleUntil("the artists again", () -> tabs(page.get()).size() == 5);
		assertEquals("[下载, 收藏, 林小夏, 周子航, 添加]", tabs(page.get()).toString());
	}
}
