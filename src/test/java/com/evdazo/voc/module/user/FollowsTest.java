/*
 * Covers the follow and fan lists, each opened with its count as an extra. The title shows the
 * count passed in, the footer pages through the rows, a row opens that account's HomePage, and
 * unfollowing goes through the context menu handler. The follows helper signs in as 1001 and waits
 * for the first page, so each test that uses it starts from the same state.
 */
package com.evdazo.voc.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evdazo.voc.R;
import com.evdazo.voc.utils.view.PullToRefreshListView;

import stubserver.StubServer;

/** Attention and MyFans, as the own home page's composer buttons open them: paged lists, the count, a row, unfollowing. */
public class FollowsTest extends UserScreens {
	/** Signed in, Attention as the composer's button opens it, its first page shown. */
	private static Attention follows() throws Exception {
		signIn("1001");
		// The title's count comes from this extra, 12 here.
		Attention follows = Robolectric.buildActivity(Attention.class, new Intent().putExtra("attentionCount", 12)).setup().get();
		rows(((PullToRefreshListView) follows.findViewById(R.id.lv_attention)).getRefreshableView(), 10);
		return follows;
	}

	@Test
	public void followsAndFansPageAndOpenAHomePage() throws Exception {
		Attention follows = follows();
		ListView list = ((PullToRefreshListView) follows.findViewById(R.id.lv_attention)).getRefreshableView();
		assertEquals("我的关注  (12人)", follows.tbGetTitleMidddle().getText().toString());
		follows.findViewById(R.id.list_footer_content).performClick();
		rows(list, 12);
		// With all 12 rows loaded, the footer is hidden.
		assertEquals(View.GONE, follows.findViewById(R.id.list_footer_content).getVisibility());
		// newest follow first: the last account 1001 followed
		list.performItemClick(null, 1, 1);
		Intent home = shadowOf(follows).getNextStartedActivity();
		assertEquals(HomePage.class.getName(), home.getComponent().getClassName());
		assertEquals("1211", home.getStringExtra("accountId"));

		// fansCount 14 feeds the title the same way attentionCount does; the first fan row opens
		// account 1212.
		MyFans fans = Robolectric.buildActivity(MyFans.class, new Intent().putExtra("fansCount", 14)).setup().get();
		ListView fansList = ((PullToRefreshListView) fans.findViewById(R.id.lv_fans)).getRefreshableView();
		rows(fansList, 10);
		assertEquals("我的粉丝  (14人)", fans.tbGetTitleMidddle().getText().toString());
		fansList.performItemClick(null, 1, 1);
		assertEquals("1212", shadowOf(fans).getNextStartedActivity().getStringExtra("accountId"));
	}

	@Test
	public void unfollowRemovesTheRow() throws Exception {
		Attention follows = follows();
		ListView list = ((PullToRefreshListView) follows.findViewById(R.id.lv_attention)).getRefreshableView();
		// the long-press menu's "取消关注" on the first row
		follows.onContextItemSelected(new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(list.getChildAt(1), 1, 1);
			}
		});
		// Any toast ends the wait; the next line checks that it is the success message.
		idleUntil("the reply", () -> toast() != null);
		assertEquals("取消关注成功！", toast());
		// 1211 is gone from 1001's stored follows. The list then reloads to 10 rows, and the title
		// count drops from 12 to 11.
		assertFalse(StubServer.find("accounts", "accountid", "1001").getJSONArray("attentions").toString().contains("1211"));
		rows(list, 10);
		idleUntil("the new count", () -> "我的关注  (11人)".equals(follows.tbGetTitleMidddle().getText().toString()));
	}
}
