/*
 * Checks the collected-articles page for two accounts. For 1001 the first page of 20 favourites
 * plus a footer appears, "more" adds the last one and hides the footer, and a row starts
 * ArticleDetailUI with its msgID, a title and the ids of every listed article. Account 1003 has no
 * favourites and gets a toast instead of a list.
 */
package com.evdazo.voc.module.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evdazo.voc.R;

/** The collected articles, opened by name: a page, "more", a row into the article; none for an account without any. */
public class ArticleFavoritesTest extends NewsTestBase {
	@Test
	public void listsPagesAndOpensTheArticle() throws Exception {
		signIn("1001");
		ArticleFavoritesUI favorites = Robolectric.buildActivity(ArticleFavoritesUI.class).setup().get();
		ListView list = (ListView) favorites.findViewById(R.id.favorites_lv);
		// 21 adapter positions are 20 favourites plus the footer.
		idleUntil("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
		assertEquals("经典老歌第2首：重温旋律", ((ArticleListBean) list.getAdapter().getItem(0)).getTitle());
		View footer = list.getAdapter().getView(20, null, list).findViewById(R.id.list_footer_content);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		// The second page adds one favourite, so the footer then hides.
		idleUntil("the second page", () -> list.getAdapter().getCount() == 22);
		assertEquals("好声音大赛第1场晋级名单公布", ((ArticleListBean) list.getAdapter().getItem(20)).getTitle());
		assertEquals(View.GONE, footer.getVisibility());

		list.getAdapter().getView(1, null, list).performClick();
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ArticleDetailUI.class.getName(), detail.getComponent().getClassName());
		// The row at position 1 is msgID 20. The intent carries the page title and the ids of all
		// 21 articles now listed.
		assertEquals(20, detail.getIntExtra("msgID", 0));
		assertEquals("我的收藏", detail.getStringExtra("title"));
		assertEquals(21, detail.getStringArrayExtra("articleIdArray").length);
	}

	@Test
	public void saysWhenThereAreNone() throws Exception {
		signIn("1003");
		Robolectric.buildActivity(ArticleFavoritesUI.class).setup();
		// Nothing fills the list here, so the answer is watched for on the latest toast.
		idleUntil("the answer", () -> "您还没有收藏文章".equals(ShadowToast.getTextOfLatestToast()));
	}
}
