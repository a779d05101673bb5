/*
 * Exercises two pull-to-refresh lists with synthetic drags. drag sends a down, two moves and an up
 * at x 50, and the up repeats the last y. The newer list in utils.view shows its header as row 0
 * and calls its listener once a pull passes the threshold. The older list in this package has no
 * header and passes the direction to its listener. show sets the adapter, shows the view and idles
 * the looper so layout runs before any touch.
 */
package com.evdazo.voc.refreshlistview;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Pull to refresh: a pull past 60dp (half the finger's travel) refreshes once and keeps the header open
 * until onRefreshComplete. The newer list has its header as row 0; the older one has none and reports
 * the direction (1 down, 2 up).
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Integer> calls = new ArrayList<Integer>();

	private void show(View ptr, ListView lv, String... rows) {
		lv.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		activity.setContentView(ptr);
		ShadowLooper.idleMainLooper();
	}

	private static void drag(View v, int... ys) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// ys[Math.min(i, 2)] gives the up event at step 3 the third y, so the finger lifts
			// where the last move ended; events are 10 ms apart.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 50, ys[Math.min(i, 2)], 0));
		}
	}

	@Test
	public void headerIsRowZeroAndALongPullRefreshes() {
		com.evdazo.voc.utils.view.PullToRefreshListView ptr = new com.evdazo.voc.utils.view.PullToRefreshListView(activity, null);
		ptr.setOnRefreshListener(() -> calls.add(0));
		ListView lv = ptr.getRefreshableView();
		show(ptr, lv, "a", "b", "c");
		assertEquals("a", lv.getItemAtPosition(1));
		View header = lv.getAdapter().getView(0, null, lv);
		// From 100 to 200 the finger travels 100, half of which is 50, under 60: no refresh, and
		// the header stays closed at 0.
		drag(ptr, 100, 150, 200);
		assertEquals(0, calls.size());
		assertEquals(0, header.getLayoutParams().height);
		// From 100 to 340 the finger travels 240, half of which is 120, past 60: one refresh, and
		// the header is held open at 60.
		drag(ptr, 100, 150, 340);
		assertEquals(1, calls.size());
		assertEquals(60, header.getLayoutParams().height);
		// onRefreshComplete closes the header back to 0.
		ptr.onRefreshComplete();
		assertEquals(0, header.getLayoutParams().height);
	}

	@Test
	public void olderListReportsPullUpAndPullDown() {
		PullToRefreshListView ptr = new PullToRefreshListView(activity, null);
		ptr.setOnRefreshListener(mode -> calls.add(mode));
		show(ptr, ptr.getAdapterView(), "a", "b");
		// With no header, position 0 is the first row.
		assertEquals("a", ptr.getAdapterView().getItemAtPosition(0));
		// The upward drag, 300 to 100, reports 2; the first refresh is completed, and the downward
		// drag, 100 to 300, reports 1, giving "[2, 1]".
		drag(ptr, 300, 250, 100);
		ptr.onRefreshComplete();
		drag(ptr, 100, 150, 300);
		assertEquals("[2, 1]", calls.toString());
	}
}
