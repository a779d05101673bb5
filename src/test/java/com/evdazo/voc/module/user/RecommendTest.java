/*
 * Checks recommending a work from PlayActivity as account 1002, for work 501 by account 1001. The
 * same confirm-and-read steps run twice: the first reply reports success and the second a refusal.
 * The server's recommends array must hold exactly one entry afterwards.
 */
package com.evdazo.voc.module.user;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.widget.TextView;

import com.evdazo.voc.R;
import com.evdazo.voc.module.sing.PlayActivity;

import stubserver.StubServer;

/** Recommending a work from PlayActivity: the server stores it once and its description is shown. */
public class RecommendTest extends UserScreens {
	@Test
	public void recommendOnceThenRefused() throws Exception {
		signIn("1002");
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class,
				new Intent().putExtra("worksId", "501").putExtra("accountId", "1001")).setup().get();
		TextView name = play.findViewById(R.id.tv_worksname);
		// The work's name loads asynchronously; recommending waits for it.
		idleUntil("the work", () -> name.length() > 0);
		// Each round dismisses its reply dialog, so the next round's dialogMessage reads a new
		// one.
		for (String expected : new String[] { "您已成功推荐小雨的《月亮代表我的心》", "您已经推荐过《月亮代表我的心》了" }) {
			play.findViewById(R.id.recommend).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.confirm_positive_btn).performClick();
			idleUntil("the reply", () -> expected.equals(dialogMessage()));
			ShadowDialog.getLatestDialog().dismiss();
		}
		// Only the first recommendation was stored.
		assertEquals(1, StubServer.data.getJSONArray("recommends").length());
	}
}
