/*
 * Tests the favourites screen: loading its pages, opening a favourite's playback, and removing
 * favourites. One removal is accepted and one is refused by the stub server, whose stored
 * favourites the test reads and changes directly.
 */
package com.evdazo.voc.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.widget.ListView;

import com.evdazo.voc.R;
import com.evdazo.voc.module.sing.PlayActivity;
import com.evdazo.voc.utils.view.PullToRefreshListView;

import stubserver.StubServer;

/** Favorites from the own home page: the paged list, a row opens PlayActivity, removing one, a refused removal. */
public class FavoritesTest extends UserScreens {
	@Test
	public void listOpenRemoveAndRefusedRemove() throws Exception {
		signIn("1001");
		Favorites favorites = Robolectric.buildActivity(Favorites.class).setup().get();
		ListView list = ((PullToRefreshListView) favorites.findViewById(R.id.lv_favorites)).getRefreshableView();
		rows(list, 10);
		favorites.findViewById(R.id.list_footer_content).performClick();
		// There are eleven favourites in all: a first page of 10, and the footer adds 1.
		rows(list, 11);

		// newest favourite first
		row(list, 0).performClick();
		Intent play = shadowOf(favorites).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		// The row passes PlayActivity both the work and its owner's account.
		assertEquals("5110", play.getStringExtra("worksId"));
		assertEquals("1210", play.getStringExtra("accountId"));

		row(list, 0).findViewById(R.id.ib_cancelfavorites).performClick();
		idleUntil("the removal", () -> "取消收藏成功！".equals(toast()));
		JSONArray stored = StubServer.find("accounts", "accountid", "1001").getJSONArray("favorites");
		// The server's copy no longer holds 5110, and the list reloads to a full first page of 10.
		assertFalse(stored.toString().contains("5110"));
		rows(list, 10);

		// removed elsewhere meanwhile: the server refuses
		stored.remove(stored.length() - 1);
		// Rows run newest first, so row 0 is the entry just cut from the end of the stored list,
		// and the server has nothing left to remove.
		row(list, 0).findViewById(R.id.ib_cancelfavorites).performClick();
		idleUntil("the refusal", () -> "取消收藏失败！".equals(toast()));
	}
}
