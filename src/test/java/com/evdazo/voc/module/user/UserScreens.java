/*
 * Static helpers that subclasses use to read what the user screens show: the message of the latest
 * confirm dialog, and the rows of a ListView without its header and footer. The two-argument rows
 * first moves the main looper past the screen's delayed load, then polls the one-argument rows
 * until the count matches.
 */
package com.evdazo.voc.module.user;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Dialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;

/** What the user's screens show: its dialogs, a list once it has rows (the toast is ServerTest's). */
abstract class UserScreens extends ServerTest {
	/** The message of the latest ConfirmDialog shown (BaseActivity.showPayDialog). */
	static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Yields null when no dialog was shown or it has no confirm message view, instead of
		// throwing.
		TextView tv = d == null ? null : (TextView) d.findViewById(R.id.confirm_txt_message);
		return tv == null ? null : tv.getText().toString();
	}

	/** The rows of a list, its header and footer left out. */
	static int rows(ListView list) {
		Adapter a = list.getAdapter();
		// Once headers or footers are added, ListView wraps its adapter in HeaderViewListAdapter;
		// unwrapping counts only data rows.
		a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
		return a == null ? 0 : a.getCount();
	}

	/** Row i of a list as its adapter makes it, listeners bound as on screen. */
	static View row(ListView list, int i) {
		// Precondition: the list's adapter is wrapped, meaning it has a header or footer, since
		// the cast needs HeaderViewListAdapter; i is a data index.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	/** Lets the screen's 200 ms delayed load run, then waits until the list holds n rows. */
	static void rows(ListView list, int n) throws InterruptedException {
		// 300 ms moves the clock past the 200 ms delay with some margin.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		idleUntil(n + " rows", () -> rows(list) == n);
	}
}
