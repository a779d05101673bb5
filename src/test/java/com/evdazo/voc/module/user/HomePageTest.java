package com.evdazo.voc.module.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.framework.MainUI;
import com.evdazo.voc.utils.view.PullToRefreshListView;

/** The user home page (module/user/HomePage): info, works paged, delete, follow, avatar. */
public class HomePageTest extends ServerTest {
	/** The works' names as the list shows them. */
	static List<String> works(Activity home) {
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.lv_user_musics)).getRefreshableView();
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_music_name)).getText().toString());
		}
		return names;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** One's own page from MainUI's top-right icon, signed in. */
	static HomePage openOwn() throws Exception {
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		main.findViewById(R.id.img_top_right).performClick();
		HomePage home = Robolectric.buildActivity(HomePage.class, shadowOf(main).getNextStartedActivity()).setup().get();
		idleUntil("the works", () -> works(home).size() > 0);
		return home;
	}

	@Test
	public void showsInfoAndWorksPageByPage() throws Exception {
		signIn("1001");
		HomePage home = openOwn();
		assertEquals("小雨", text(home, R.id.tv_user_name));
		assertEquals("爱唱歌", text(home, R.id.tv_user_signature));
		assertEquals("来自 地球   金牛座", text(home, R.id.tv_user_address));
		assertEquals("12", text(home, R.id.tv_user_works));
		assertEquals(Arrays.asList("夜曲", "知足", "遇见", "勇气", "红豆", "传奇", "晴天", "稻香", "后来", "小幸运"), works(home));

		// "more" adds the second page; a pull to refresh gives the first again, and "more" then the second
		home.findViewById(R.id.list_footer_content).performClick();
		idleUntil("the second page", () -> works(home).size() == 12);
		assertEquals(Arrays.asList("甜蜜蜜", "月亮代表我的心"), works(home).subList(10, 12));
		assertEquals(View.GONE, home.findViewById(R.id.list_footer_content).getVisibility());
		PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.lv_user_musics);
		pull.getOnRefreshListener().onRefresh();
		idleUntil("the first page again", () -> works(home).size() == 10);
		home.findViewById(R.id.list_footer_content).performClick();
		idleUntil("the second page again", () -> works(home).size() == 12);
		assertEquals("月亮代表我的心", works(home).get(11));
	}
}
