/*
 * Checks the launch covers across two launches of HomePage. On the first launch nothing is cached,
 * so it goes straight to HomeUI while the cover reply and its pictures are fetched into the cache;
 * the second launch shows those covers in turn under a progress bar. A separate test checks the
 * pages of HomeCorverActivity's carousel and their links. The helpers started and tap let a test
 * find the start it expects among others and reach views that react to raw touches.
 */
package com.evdazo.voc.module.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.framework.HomeUI;
import com.evdazo.voc.module.news.NewsTestBase;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.net.ResponseJsonClient;

/** The launch covers (opened by name): pictures fetched for the next time, then shown in turn; the cover carousel. */
public class CoverTest extends NewsTestBase {
	/** The next started activity whose component or action matches, skipping the others (tips). */
	private static Intent started(String what) {
		// Reads from the application-wide queue of starts rather than from one activity's, because
		// the activity under test may start others in between. Each read consumes the intent, so
		// any intent skipped here is gone for later calls.
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent i = app.getNextStartedActivity(); i != null; i = app.getNextStartedActivity()) {
			if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		// Also reached when the queue empties without a match, so a missing start fails with the
		// name or action that was looked for.
		throw new AssertionError("not started: " + what);
	}

	private static void tap(View view) {
		// A down and an up at (10,10), 50 ms apart and dispatched directly, reach touch listeners
		// that performClick would bypass.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void slideshowOfCachedCoversThenHome() throws Exception {
		// the first launch has nothing cached: on to HomeUI at once, the pictures fetched for the next time
		HomePage first = Robolectric.buildActivity(HomePage.class).setup().get();
		// With no cached covers, the first launch finishes itself at once.
		assertTrue(first.isFinishing());
		started(HomeUI.class.getName());
		String url = Constants.getModuleInterfaceServer(first) + "cover/GetCoverMessage";
		// The second launch only has covers to show once three things exist: the reply cached
		// under the request URL, and both picture files, named by the MD5 of their URLs, with
		// non-empty contents. Waiting on all three keeps the second launch from starting early.
		idleUntil("the pictures and the reply cached", () -> !StringUtil.isNullOrEmpty(ResponseJsonClient.getCache(url, new ContentValues()))
				&& new File(Constants.TT_IMG_CACHE_FOLDE + StringUtil.toMD5("http://api.example/files/cover1.png")).length() > 0
				&& new File(Constants.TT_IMG_CACHE_FOLDE + StringUtil.toMD5("http://api.example/files/cover2.png")).length() > 0);

		HomePage cover = Robolectric.buildActivity(HomePage.class).setup().get();
		TextView title = (TextView) cover.findViewById(R.id.cover_txt_title);
		assertEquals("夏日开唱", title.getText().toString());
		assertEquals("唱响整个夏天", ((TextView) cover.findViewById(R.id.cover_txt_description)).getText().toString());
		// the cover's link pauses the show and opens
		cover.findViewById(R.id.cover_view).performClick();
		assertEquals("http://app.example/summer", started(Intent.ACTION_VIEW).getDataString());
		ProgressBar progress = (ProgressBar) cover.findViewById(R.id.cover_probar);
		Thread.sleep(50);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// The show is paused after the link opens, so the progress is sampled once here and again
		// after a further 300 ms of real time plus 100 ms of looper time; the two readings must
		// match.
		int at = progress.getProgress();
		Thread.sleep(300);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(at, progress.getProgress());
		// a tap goes on: the next cover, which has no link
		tap(cover.getWindow().getDecorView());
		// The tap resumes the show and moves it on. The next cover has no link, so the link view
		// is gone.
		idleUntil("the next cover", () -> title.getText().toString().equals("新人榜"));
		assertEquals(View.GONE, cover.findViewById(R.id.cover_view).getVisibility());

		// The enter button ends the covers early and goes on to HomeUI.
		cover.findViewById(R.id.cover_enter).performClick();
		assertTrue(cover.isFinishing());
		started(HomeUI.class.getName());
	}

	@Test
	public void carouselPagesOpenTheirLinks() throws Exception {
		HomeCorverActivity carousel = Robolectric.buildActivity(HomeCorverActivity.class).setup().get();
		ViewPager pager = (ViewPager) carousel.findViewById(R.id.viewPager);
		// The carousel counts as ready once the pager holds three child pages.
		idleUntil("the covers", () -> pager.getChildCount() == 3);
		// A TreeSet sorts the tag:content pairs, so the check does not depend on the order in
		// which the pager lays out its children.
		Set<String> pages = new TreeSet<String>();
		View first = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			String tag = ((TextView) page.findViewById(R.id.tag_textView)).getText().toString();
			pages.add(tag + ":" + ((TextView) page.findViewById(R.id.content_textView)).getText());
			// Keeps the page tagged 大赛报名 for the tap below.
			first = tag.equals("大赛报名") ? page : first;
		}
		assertEquals("[K歌之王:挑战高分赢大奖, 大赛报名:夏季好声音大赛报名开始, 每周之星:本周人气歌手揭晓]", pages.toString());
		// The pager starts past index 3, at a multiple of the cover count of 3, rather than at
		// position 0.
		assertEquals(0, pager.getCurrentItem() % 3);
		assertTrue(pager.getCurrentItem() > 3);
		tap(first);
		assertEquals("http://app.example/contest", started(Intent.ACTION_VIEW).getDataString());
	}
}
