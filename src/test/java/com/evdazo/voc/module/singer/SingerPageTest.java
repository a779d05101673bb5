/*
 * Drives the singer page end to end through Robolectric and the server that ServerTest sets up. It
 * opens the page from the sliding menu, pages the trainee list with a pull up, picks rows, and
 * starts over with a pull down. The shown introduction is checked through the temp HTML file that
 * the page writes and loads into its WebView. Each network step is awaited with idleUntil before
 * the next gesture, because the list changes only once a reply arrives.
 */
package com.evdazo.voc.module.singer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.framework.SlideHomeUI;

/** The drawer's singer item: the trainees, highest order first; a row shows its singer's name, picture and introduction. */
public class SingerPageTest extends ServerTest {
	/**
	 * Checks that the WebView last loaded the temp file by its file URL. It then returns that
	 * file's text read as UTF-8, so an assertion sees the exact HTML, entities included.
	 */
	private static String shown(HomePage page) throws Exception {
		assertEquals("file://" + Constants.STORE_TEMP + "tmp.html", shadowOf((WebView) page.findViewById(R.id.module_singer_homepage_tv)).getLastLoadedUrl());
		return new String(Files.readAllBytes(new File(Constants.STORE_TEMP + "tmp.html").toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void aRowShowsItsSinger() throws Exception {
		SlideHomeUI slide = Robolectric.buildActivity(SlideHomeUI.class).setup().get();
		slide.findViewById(R.id.sliding_menu_singer).performClick();
		// The drawer hosts the page as a child activity, which is looked up in the local activity
		// manager by class name.
		HomePage page = (HomePage) slide.getLocalActivityManager().getActivity(HomePage.class.getName());
		ListView lv = (ListView) page.findViewById(android.R.id.list);
		TextView name = (TextView) page.findViewById(R.id.module_singer_homepage_name);
		idleUntil("the trainees", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
		// the first is shown at once
		assertEquals("王小溪", name.getText().toString());
		// The expected HTML has the ampersand and the less-than sign as entities, while the ® sign
		// stays a literal character.
		assertEquals("<p>王小溪，来自北京，擅长R&amp;B与民谣，签名&lt;3®</p>", shown(page));

		// a pull up at the end brings the next page
		lv.setSelection(9);
		// setSelection only asks for a scroll; the gesture below needs the last row actually laid
		// out.
		idleUntil("the end of the list", () -> lv.getLastVisiblePosition() == 9);
		long t = SystemClock.uptimeMillis();
		// Down, two moves and up share the down time t and come 10 ms apart. With ys this is a
		// drag from y 400 to 160, 240 pixels upward, at x 50.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		int[] ys = { 400, 350, 160, 160 };
		for (int i = 0; i < actions.length; i++) {
			page.findViewById(R.id.module_singer_homepage_lv).dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 50, ys[i], 0));
		}
		// The second page adds two rows, taking the count from 10 to 12.
		idleUntil("the second page", () -> lv.getAdapter().getCount() == 12);

		// A null view is enough here, because the clicks are told apart by position and id, 2 then
		// 1.
		lv.performItemClick(null, 2, 2);
		assertEquals("张一鸣", name.getText().toString());
		assertEquals("<p>张一鸣，来自成都，唱作人 ©2013</p>", shown(page));
		lv.performItemClick(null, 1, 1);
		assertEquals("刘星", name.getText().toString());
		assertEquals("<p>刘星，来自上海，\"摇滚少年\"</p>", shown(page));
		// the tapped row is the one marked, with the singer's picture
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.module_singer_item_bg).getVisibility());
		assertEquals(View.INVISIBLE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.module_singer_item_bg).getVisibility());
		ImageView head = (ImageView) row.findViewById(R.id.module_singer_item_head);
		// the placeholder first, then the picture from the trainee's iconurl
		idleUntil("the picture", () -> head.getDrawable() instanceof BitmapDrawable
				&& shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.singer_def_headimg);
		// The wait above excludes the placeholder by its resource id, because the placeholder is
		// also a BitmapDrawable. Only then is the width of the fetched bitmap checked.
		assertEquals(16, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());

		// a pull down at the top starts over: the list, laid out before the reply, is told so
		lv.setSelection(0);
		idleUntil("the top of the list", () -> lv.getFirstVisiblePosition() == 0);
		t = SystemClock.uptimeMillis();
		// The same four actions now run from y 100 to 400, a 300 pixel drag downward at the top.
		int[] down = { 100, 250, 400, 400 };
		for (int i = 0; i < actions.length; i++) {
			page.findViewById(R.id.module_singer_homepage_lv).dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 50, down[i], 0));
		}
		// Changing the bounds by one pixel makes layout call onLayout again, which gives the list
		// the relayout it needs after the reply.
		lv.layout(0, 0, lv.getWidth() + 1, lv.getHeight() + 1);
		// Starting over replaces the 12 rows with the first page's 10.
		idleUntil("the first page again", () -> lv.getAdapter().getCount() == 10);
	}
}
