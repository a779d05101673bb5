/*
 * Walks the rank screens from MainUI's activity tile through to a play page, checked against the
 * server's rank data. HomePage lists the ranks, and a rank opens RankDetailPage. Its
 * pull-to-refresh list loads ten rows at a time through its footer, switches between the vote,
 * most-listened and fastest-rising orders, and pops the user's own ranking as a dialog.
 * RankZonePage, started for a result, filters zones by typed text; the picked zone code is stored
 * in preferences and the list reloads.
 */
package com.evdazo.voc.module.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.framework.MainUI;
import com.evdazo.voc.module.sing.PlayActivity;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.view.PullToRefreshListView;

/** The ranks from MainUI's activity tile: the rank list, a rank's zones and lists by type, the zone picker, the user's ranking. */
public class RankTest extends ServerTest {
	/**
	 * The inner list's adapter is wrapped with header and footer views, so counts and rows are
	 * read from the wrapped adapter to leave those out.
	 */
	private static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Joins name and count with a space, e.g. "往后余生 18吻", so one string checks both columns of a
	 * row.
	 */
	private static String row(ListView list, int i) {
		View v = rows(list).getView(i, null, list);
		return ((TextView) v.findViewById(R.id.tv_rankdetail_songname)).getText() + " " + ((TextView) v.findViewById(R.id.tv_rankdetail_num)).getText();
	}

	@Test
	public void ranksByZoneAndType() throws Exception {
		signIn("1001");
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		main.findViewById(R.id.frame_main_activity_rl).performClick();
		HomePage home = Robolectric.buildActivity(HomePage.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView ranks = (ListView) home.findViewById(R.id.lv_rank_list);
		idleUntil("the rank lists", () -> ranks.getAdapter().getCount() == 2);
		View first = ranks.getAdapter().getView(0, null, ranks);
		assertEquals("夏季好声音大赛 13人参加", ((TextView) first.findViewById(R.id.tv_title)).getText() + " " + ((TextView) first.findViewById(R.id.tv_num)).getText());
		first.performClick();

		// the first zone's list by votes, a page at a time; the user's ranking in its dialog
		RankDetailPage detail = Robolectric.buildActivity(RankDetailPage.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.lv_rankdetail)).getRefreshableView();
		// Ten rows make the first page; after the footer tap, an 11th row shows the second page
		// held one more work.
		idleUntil("the first page", () -> rows(list).getCount() == 10);
		assertEquals("北京赛区", ((TextView) detail.findViewById(R.id.content_tv_title)).getText().toString());
		assertEquals("往后余生 18吻", row(list, 0));
		detail.findViewById(R.id.list_footer_content).performClick();
		idleUntil("the second page", () -> rows(list).getCount() == 11);
		assertEquals("光年之外 3吻", row(list, 10));
		// The ranking dialog is not up at once, so it is polled for.
		idleUntil("the user's ranking", () -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您的作品《月亮代表我的心》在北京赛区排名第4名，共12票，距上一名还差2票",
				((TextView) dialog.findViewById(R.id.confirm_txt_message)).getText().toString());
		dialog.findViewById(R.id.confirm_positive_btn).performClick();
		// Confirming opens a page for the ranked work; its URL carries the signed-in account 1001
		// and the work id 501.
		assertTrue(shadowOf(detail).getNextStartedActivity().getDataString().contains("wap/contestantsucess?type=1&accountId=1001&worksid=501"));

		// the other rank types
		detail.findViewById(R.id.mostlisten).performClick();
		// Every type reuses the same list, so the new order's arrival is detected by the row texts
		// and not by a count.
		idleUntil("the most listened", () -> row(list, 0).equals("体面 254次") && row(list, 1).equals("告白气球 227次"));
		detail.findViewById(R.id.upfastest).performClick();
		idleUntil("the fastest rising", () -> row(list, 1).equals("消愁 升6名"));
		assertEquals("体面 升9名", row(list, 0));
		// Falling works show 降 where rising ones show 升; row 9 is the last of the page of ten.
		assertEquals("起风了 降6名", row(list, 9));
		// a pull empties the shown rows at once: the list, laid out before the reply, is told so
		((PullToRefreshListView) detail.findViewById(R.id.lv_rankdetail)).getOnRefreshListener().onRefresh();
		// A size one pixel larger makes the bounds differ, so layout runs again over the emptied
		// list.
		list.layout(0, 0, list.getWidth() + 1, list.getHeight() + 1);
		idleUntil("the fastest rising again", () -> rows(list).getCount() == 10 && row(list, 1).equals("消愁 升6名"));

		// the zone picker: filtered, picked, kept and the list reloaded
		detail.findViewById(R.id.content_tv_title).performClick();
		Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
		RankZonePage zones = Robolectric.buildActivity(RankZonePage.class, pick).setup().get();
		((EditText) zones.findViewById(R.id.et_condition)).setText("上海");
		ListView zoneList = (ListView) zones.findViewById(R.id.lv_rank_zone);
		assertEquals(1, zoneList.getAdapter().getCount());
		shadowOf(zoneList).performItemClick(0);
		// The picker's own result intent is handed back to the detail page, as the framework would
		// do when the picker finishes.
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, shadowOf(zones).getResultIntent());
		// The pick is stored in preferences, not only held by the page.
		assertEquals("z021", new PreferencesManager(detail).getZoneCode("RANK_ID_PREFERENCE_1_ZONE_CODE_PREFERENCE", ""));
		ListView shanghai = ((PullToRefreshListView) detail.findViewById(R.id.lv_rankdetail)).getRefreshableView();
		idleUntil("Shanghai's list", () -> rows(shanghai).getCount() == 2 && row(shanghai, 0).equals("甜蜜蜜 升5名"));

		// a row opens the play page
		rows(shanghai).getView(0, null, shanghai).findViewById(R.id.all).performClick();
		assertEquals(PlayActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}
}
