/*
 * Drives the works wall the way a user reaches it: a click on MainUI's tile starts HomePage, and
 * once the server replies the works fill the numbered slots and the gv1 and gv2 grids. The same
 * wall instance is then taken through the popularity tab, a pull-to-refresh and the city picker.
 * CityPage's result is handed back with receiveResult, so the wall reloads for the picked city.
 * Each step relies on the state left by the step before it, so the order of the steps matters.
 */
package com.evdazo.voc.module.competition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.framework.MainUI;
import com.evdazo.voc.module.sing.PlayActivity;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.view.PullToRefreshScrollView;

/** The works wall from MainUI's tile: the slots, the tabs, pull-to-refresh, the city picker and a tile's play page. */
public class WorksWallTest extends ServerTest {
	/**
	 * Casts the view to TextView, so an id that names some other widget fails the test with a
	 * ClassCastException rather than an assertion.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the adapter's item at index i as a HomePageBean; an index past the adapter's count
	 * throws instead of returning null.
	 */
	private static String cell(Activity a, int grid, int i) {
		return ((HomePageBean) ((GridView) a.findViewById(grid)).getAdapter().getItem(i)).getWorksName();
	}

	@Test
	public void wallShowsTheCitysWorksInTheirSlots() throws Exception {
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		main.findViewById(R.id.frame_main_tuijian_rl).performClick();
		// Replays the intent MainUI started, so the wall gets exactly the extras that the tile
		// click put.
		Activity wall = Robolectric.buildActivity(HomePage.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TextView first = (TextView) wall.findViewById(R.id.tv_workname1);
		// The works arrive asynchronously, so the test waits on the first slot's text; that same
		// TextView serves as the readiness probe for every later reload.
		idleUntil("the official works", () -> first.length() > 0);
		assertEquals("全国", text(wall, R.id.right_tv_title));
		// official order: 501, 502, 531...538, 511, 512, 541 (13 entries)
		assertEquals("月亮代表我的心", first.getText().toString());
		assertEquals("童话", cell(wall, R.id.gv1, 0));
		assertEquals("岁月神偷", cell(wall, R.id.gv2, 0));
		assertEquals("往后余生", text(wall, R.id.tv_workname4));
		assertEquals("光辉岁月", text(wall, R.id.tv_workname5));
		assertEquals("夜空中最亮的星", text(wall, R.id.tv_workname6));
		assertEquals(1, ((GridView) wall.findViewById(R.id.gv_commpetition)).getAdapter().getCount());

		// the popularity tab: most listened first
		wall.findViewById(R.id.popularity_ll).performClick();
		idleUntil("the popular works", () -> first.getText().toString().equals("体面"));

		// pull-to-refresh reloads page 1 of the tab
		first.setText("");
		((PullToRefreshScrollView) wall.findViewById(R.id.sv)).getOnRefreshListener().onRefresh();
		// The slot was cleared just before the refresh, so this wait can only pass once the
		// refresh writes 体面 again; a refresh that loaded nothing would time out instead of passing
		// on the old text.
		idleUntil("the refreshed works", () -> first.getText().toString().equals("体面"));

		// the city button: CityPage with the contest cities, a search by pinyin, the pick kept and the wall reloaded
		wall.findViewById(R.id.right_title_rl).performClick();
		Intent pick = shadowOf(wall).getNextStartedActivity();
		// The wall asks for a city with source 1, and CityPage is then built from this same
		// intent.
		assertEquals(1, pick.getIntExtra("source", 0));
		CityPage cities = Robolectric.buildActivity(CityPage.class, pick).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.lv_city);
		idleUntil("the cities", () -> list.getAdapter().getCount() > 0);
		((EditText) cities.findViewById(R.id.et_condition)).setText("shang");
		// Typing the pinyin "shang" narrows the adapter at once to one city, so no wait is needed
		// here.
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		// The two activities were built separately, so CityPage's result intent is delivered to
		// the wall by hand, paired with the original request intent.
		shadowOf(wall).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		assertEquals("上海", text(wall, R.id.right_tv_title));
		// The pick is stored as a city code, here read back with an empty default.
		assertEquals("021", new PreferencesManager(wall).getCityCode(""));
		idleUntil("Shanghai's popular works", () -> first.getText().toString().equals("甜蜜蜜"));
		assertEquals("童话", cell(wall, R.id.gv1, 0));

		// a tile opens the play page
		wall.findViewById(R.id.ll1).performClick();
		assertEquals(PlayActivity.class.getName(), shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
		// Opening PlayActivity leaves the wall running.
		assertFalse(wall.isFinishing());
	}
}
