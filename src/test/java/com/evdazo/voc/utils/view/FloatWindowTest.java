/*
 * Follows the float window through its lifecycle. With ActivityManager reporting no running
 * processes, the app counts as in the background, so stopping an activity adds a FloatWidowOfApp
 * view to the window manager. A tap in place starts WelcomeUI, and starting the activity again
 * removes the view. views reads the view list held by the window manager's shadow.
 */
package com.evdazo.voc.utils.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.evdazo.voc.framework.AboutUI;
import com.evdazo.voc.framework.WelcomeUI;

/** The float window: shown when the app goes to the background, a tap opens the app, back in front it goes. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
	private static List<View> views(WindowManager wm) {
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	@Test
	public void showsInTheBackgroundAndOpensTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		// the app is no longer in the foreground: no process of it is
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
		ActivityController<AboutUI> about = Robolectric.buildActivity(AboutUI.class).setup();
		// The count is taken before the stop, so the added view can be told apart from any already
		// present.
		int before = views(wm).size();
		about.pause().stop();
		// The newest view is the last in the list.
		View button = views(wm).get(views(wm).size() - 1);
		assertEquals(before + 1, views(wm).size());
		assertTrue(button instanceof FloatWidowOfApp);

		// a tap: down and up in place
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		// Runs the work the tap posted before the started activity is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(WelcomeUI.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// back in front, the button goes
		about.start();
		assertEquals(before, views(wm).size());
	}
}
