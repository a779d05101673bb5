/*
 * Checks the article pager opened with the extras a list tap puts: ids 13, 12 and 11, starting at
 * position 0. Each page is an ArticleFragment whose WebView loads a generated HTML file. Font-size
 * changes are pushed into the pages that are already loaded as javascript: URLs and saved under
 * ArticleA_7_fontsize. Collecting toggles a row in the stub server's newsfavorites. A second open
 * of the same articles takes the pages from the cache, and an article the server lacks must refuse
 * to share.
 */
package com.evdazo.voc.module.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdazo.voc.R;
import com.evdazo.voc.utils.PreferencesManager;

import stubserver.StubServer;

/**
 * The article pager as a list row opens it: each page's HTML from GetNewsDetail, the swipe to the next article, the
 * font size kept and followed by every page, collect and uncollect, share; opened again from the cached page.
 */
public class ArticleDetailTest extends NewsTestBase {
	/** The extras that ArticleListAdapter puts for a tap on the first of the rows 13, 12, 11. */
	private static ArticleDetailUI open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailUI.class).putExtra("position", 0).putExtra("msgID", 13)
				.putExtra("articleIdArray", new String[] { "13", "12", "11" }).putExtra("versionArray", new String[] { "1", "1", "1" });
		return Robolectric.buildActivity(ArticleDetailUI.class, intent).setup().get();
	}

	private static ArticleFragment page(ArticleDetailUI detail, int position) {
		// FragmentPagerAdapter tags each fragment it adds "android:switcher:<pager
		// id>:<position>", so pages are found by tag without the adapter.
		return (ArticleFragment) detail.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":" + position);
	}

	private static String loaded(ArticleFragment page) {
		String url = shadowOf(page.webView).getLastLoadedUrl();
		// Returns an empty string before the first load, so the startsWith and equals checks can
		// be polled safely.
		return url == null ? "" : url;
	}

	private static int collectIcon(ArticleDetailUI detail) {
		// Compares the icon by the resource id its drawable was created from.
		return shadowOf(((ImageView) detail.findViewById(R.id.collect_btn)).getDrawable()).getCreatedFromResId();
	}

	private static boolean favourite(String accountId, int msgId) throws Exception {
		// Matches by the serialized JSON text, so it depends on accountid being a string placed
		// directly before a numeric msgid that ends the object.
		return StubServer.data.getJSONArray("newsfavorites").toString().contains("\"accountid\":\"" + accountId + "\",\"msgid\":" + msgId + "}");
	}

	@Test
	public void showsSwipesSizesCollectsAndShares() throws Exception {
		signIn("1002");
		ArticleDetailUI detail = open();
		idleUntil("the first article", () -> loaded(page(detail, 0)).startsWith("file://"));
		String html = new String(Files.readAllBytes(Paths.get(loaded(page(detail, 0)).substring(7))), "UTF-8");
		assertTrue(html, html.contains("<div id='title'>好声音大赛第13场晋级名单公布</div>"));
		assertTrue(html, html.contains("本文为第13篇资讯的第一段。"));
		assertEquals(R.drawable.module_articleb_collect_btn_n, collectIcon(detail));

		// larger: kept in the prefs, the page shown and the next one follow
		detail.findViewById(R.id.enlarge_btn).performClick();
		// One enlarge step from the stored size gives font_3. It is pushed to both the page shown
		// and page 1, which the pager already holds.
		idleUntil("the next page to follow", () -> loaded(page(detail, 1)).equals("javascript:changeFontSize('font_3')"));
		assertEquals("javascript:changeFontSize('font_3')", loaded(page(detail, 0)));
		// The new size, 3, is saved for later opens.
		assertEquals(3, new PreferencesManager(detail).getInt("ArticleA_7_fontsize", 0));

		// swipe to the next article, collect it, then uncollect it
		((ViewPager) detail.findViewById(R.id.vPager)).setCurrentItem(1);
		// Page 1 is ready once its fragment has its detail.
		idleUntil("the second article", () -> page(detail, 1).detail != null);
		detail.findViewById(R.id.collect_btn).performClick();
		idleUntil("the collect", () -> R.drawable.module_articleb_collect_btn_p == collectIcon(detail));
		assertEquals("成功添加收藏", toast());
		assertTrue(favourite("1002", 12));
		detail.findViewById(R.id.collect_btn).performClick();
		idleUntil("the uncollect", () -> R.drawable.module_articleb_collect_btn_n == collectIcon(detail));
		assertEquals("取消收藏", toast());
		// Uncollecting removes the favourite row again.
		assertTrue(!favourite("1002", 12));

		// opened again, the pages come from the cache and collect and share still work
		ArticleDetailUI again = open();
		// The second open reads the first page from the cache.
		idleUntil("the cached article", () -> page(again, 0).detail != null);
		// the cached page, saved at size 2, shows the size now set once it has loaded
		shadowOf(page(again, 0).webView).getWebViewClient().onPageFinished(page(again, 0).webView, loaded(page(again, 0)));
		// onPageFinished is called directly so the fragment's finish handler runs. That handler
		// must then apply size 3 to the cached page, which was written at size 2.
		assertEquals("javascript:changeFontSize('font_3')", loaded(page(again, 0)));
		// Article 13 was not collected in the first open, so its icon starts unpressed.
		assertEquals(R.drawable.module_articleb_collect_btn_n, collectIcon(again));
		again.findViewById(R.id.collect_btn).performClick();
		idleUntil("the collect", () -> R.drawable.module_articleb_collect_btn_p == collectIcon(again));
		assertTrue(favourite("1002", 13));
		((ViewGroup) again.findViewById(R.id.bottom_layout)).getChildAt(3).performClick();
		// The start that the share button makes wraps the ACTION_SEND intent in EXTRA_INTENT.
		Intent share = shadowOf(again).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("分享示例:好声音大赛第13场晋级名单公布,http://app.example/news/13", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aShareWithoutTheArticleIsRefused() throws Exception {
		// an article that the server no longer has
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailUI.class).putExtra("position", 0).putExtra("msgID", 99)
				.putExtra("articleIdArray", new String[] { "99" }).putExtra("versionArray", new String[] { "1" });
		ArticleDetailUI detail = Robolectric.buildActivity(ArticleDetailUI.class, intent).setup().get();
		// Fetching id 99 fails, which raises the network error toast.
		idleUntil("the server's refusal", () -> "网络异常，请检查网络".equals(toast()));
		// Clears that toast, so the wait below can only pass on the refusal of the share.
		ShadowToast.reset();
		((ViewGroup) detail.findViewById(R.id.bottom_layout)).getChildAt(3).performClick();
		// Without the article's detail, nothing is started.
		assertNull(shadowOf(detail).getNextStartedActivity());
		idleUntil("the refusal", () -> "获取信息失败，请稍后再试".equals(toast()));
	}

	@Test
	public void htmlFollowsTheFontSize() throws Exception {
		// Size 4 is saved before opening, so every paragraph is rendered as font_4.
		new PreferencesManager(RuntimeEnvironment.getApplication()).savePreference("ArticleA_7_fontsize", 4);
		ArticleDetailUI detail = open();
		idleUntil("the first article", () -> loaded(page(detail, 0)).startsWith("file://"));
		String html = new String(Files.readAllBytes(Paths.get(loaded(page(detail, 0)).substring(7))), "UTF-8");
		assertTrue(html, html.contains("<p class='font_4'>　　好声音大赛第13场晋级名单公布。本文为第13篇资讯的第一段。</p>"
				+ "<span class='photo_box'><a href ='http://api.example/files/news.png'><img class='photo' src='http://api.example/files/news.png'/></a></span>"
				+ "<div class='photo_des'>现场图片</div><p class='font_4'>　　更多精彩内容，敬请关注好声音。</p><p class='font_4'>　　(完)</p>"));
		// The enlarge button is disabled when the saved size is 4.
		assertTrue(!detail.findViewById(R.id.enlarge_btn).isEnabled());
	}
}
