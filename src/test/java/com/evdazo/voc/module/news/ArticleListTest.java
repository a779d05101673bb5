/*
 * Starts the drawer home from its launcher entry and checks the news page embedded in it. The
 * category tabs and the first tab's list come from the server, and the carousel sits as the last
 * header of the list. The load-more footer adds the older articles and then hides. After another
 * tab is opened and the stub server's articles are emptied, the first tab must come back from the
 * local database. A tapped row starts ArticleDetailUI with the list's ids and versions.
 */
package com.evdazo.voc.module.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.framework.SlideHomeUI;
import com.evdazo.voc.utils.view.PullToRefreshListView;

import stubserver.StubServer;

/**
 * The drawer home, opened from its launcher entry, shows the news page: the category tabs, the carousel, each tab's
 * list from the server and then from the database, "more", and a row's tap into the article.
 */
public class ArticleListTest extends NewsTestBase {
	@Test
	public void listsTabsCarouselAndPages() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.evdazo.voc");
		String label = null;
		// Finds SlideHomeUI among the package's launcher activities, so the manifest's label is
		// checked too.
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
			if (info.activityInfo.name.equals(SlideHomeUI.class.getName())) {
				label = info.activityInfo.loadLabel(RuntimeEnvironment.getApplication().getPackageManager()).toString();
			}
		}
		assertEquals("示例资讯", label);
		// The started intent names SlideHomeUI explicitly, so the activity built is the one the
		// launcher entry points at.
		SlideHomeUI home = Robolectric.buildActivity(SlideHomeUI.class, launcher.setClassName("com.evdazo.voc", SlideHomeUI.class.getName())).setup().get();
		// SlideHomeUI hosts the news page as an embedded activity in its LocalActivityManager,
		// under ArticleListUI's class name.
		ArticleListUI news = (ArticleListUI) home.getLocalActivityManager().getActivity(ArticleListUI.class.getName());
		LinearLayout tabs = (LinearLayout) news.findViewById(R.id.newsCatagoryButtonLayout);
		ListView list = ((PullToRefreshListView) news.findViewById(R.id.news_listV)).getRefreshableView();
		// The first tab shows ten articles, 13 down to 4.
		idleUntil("the first tab's list", () -> titles(list).size() == 10);
		List<String> tabNames = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabNames.add(((TextView) tabs.getChildAt(i)).getText().toString());
		}
		assertEquals("[要闻, 娱乐, 音乐]", tabNames.toString());
		assertEquals("好声音大赛第13场晋级名单公布", titles(list).get(0));
		// The carousel view is the last of the list's headers; its title fills in asynchronously.
		TextView carouselTitle = (TextView) list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list).findViewById(R.id.viewflowtext);
		idleUntil("the carousel", () -> carouselTitle.length() > 0);
		assertEquals("明星访谈第6期：舞台背后的故事", carouselTitle.getText().toString());

		// "more": the three older articles of the tab, then no footer
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.list_footer_content);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		idleUntil("the second page", () -> titles(list).size() == 13);
		assertEquals("好声音大赛第1场晋级名单公布", titles(list).get(12));
		assertEquals(View.GONE, footer.getVisibility());

		// another tab from the server; back on the first one its list comes from the database
		tabs.getChildAt(1).performClick();
		idleUntil("the second tab's list", () -> titles(list).size() == 6);
		// With the stub server's articles emptied, the list shown next can only come from the
		// local database.
		StubServer.data.put("articles", new JSONArray());
		tabs.getChildAt(0).performClick();
		idleUntil("the first tab again", () -> titles(list).size() == 10);
		assertEquals("好声音大赛第13场晋级名单公布", titles(list).get(0));

		// a row opens the article with the list's ids
		list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).performClick();
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ArticleDetailUI.class.getName(), detail.getComponent().getClassName());
		// The second row is article 12 at position 1. The intent holds all the ids, starting with
		// 13, and a version for each, so the detail pager can page through the whole list.
		assertEquals(12, detail.getIntExtra("msgID", 0));
		assertEquals(1, detail.getIntExtra("position", -1));
		assertEquals("13", detail.getStringArrayExtra("articleIdArray")[0]);
		assertArrayEquals(new String[] { "1", "1" }, java.util.Arrays.copyOf(detail.getStringArrayExtra("versionArray"), 2));
		// Opening the first tab marks ArticleListUI_9 in the shared hasUpdateModleList.
		assertTrue(Constants.hasUpdateModleList.contains(ArticleListUI.class.getCanonicalName() + "_9"));
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// The header and footer views make the ListView wrap its adapter in a
		// HeaderViewListAdapter, so titles unwraps it. Before the adapter or its article list
		// exists, titles returns an empty list, which idleUntil can poll.
		ArticleListAdapter adapter = list.getAdapter() == null ? null
				: (ArticleListAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		if (adapter != null && adapter.getArticleList() != null) {
			for (ArticleListBean bean : adapter.getArticleList()) {
				titles.add(bean.getTitle());
			}
		}
		return titles;
	}
}
