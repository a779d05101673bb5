/*
 * Three independent Robolectric checks. The settings page's about entry opens AboutUI, which shows
 * the version name. The user HomePage starts TipUI with its layout extra until the tip is tapped,
 * and starts nothing afterwards. HelpUI's pager shows three different pictures and finishes when
 * moved past them. Each test builds its activities fresh and reads what they started through
 * shadowOf.
 */
package com.evdazo.voc.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.module.user.HomePage;

/** About from the settings page, a page's tip shown once, and the three-page help. */
public class AboutTipHelpTest extends ServerTest {
	@Test
	public void aboutShowsTheVersion() {
		// The fully qualified name picks the HomePage of the more module, not the user HomePage
		// imported above.
		Activity settings = Robolectric.buildActivity(com.evdazo.voc.module.more.HomePage.class).setup().get();
		settings.findViewById(R.id.module_more_about).performClick();
		Activity about = Robolectric.buildActivity(AboutUI.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals("1.0公测版", ((TextView) about.findViewById(R.id.setting_about_version_name)).getText().toString());
	}

	@Test
	public void aTipShowsOnceUntilTapped() throws Exception {
		// signIn from ServerTest runs before HomePage is built, so the home page is built for
		// account 1001.
		signIn("1001");
		Activity home = Robolectric.buildActivity(HomePage.class).setup().get();
		Intent tip = shadowOf(home).getNextStartedActivity();
		assertEquals(TipUI.class.getName(), tip.getComponent().getClassName());
		assertEquals(R.layout.module_user_home_tip, tip.getIntExtra("tip_layout", 0));
		// The tap goes to the first child of the content frame, which is the inflated tip layout;
		// isFinishing shows the tap closes TipUI.
		Activity tipUI = Robolectric.buildActivity(TipUI.class, tip).setup().get();
		((ViewGroup) tipUI.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertTrue(tipUI.isFinishing());

		// A second HomePage built after the tap starts nothing, so the tap is what keeps the tip
		// from showing again.
		home = Robolectric.buildActivity(HomePage.class).setup().get();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void helpHasThreeDifferentPagesThenCloses() {
		Activity help = Robolectric.buildActivity(HelpUI.class).setup().get();
		ViewPager pager = (ViewPager) help.findViewById(R.id.home_viewpager);
		Set<Integer> pictures = new HashSet<Integer>();
		// Each setCurrentItem jumps without animation. The inner loop scans every child because
		// the pager also keeps neighbouring pages. Collecting drawable resource ids in a set
		// collapses repeats, so a size of 3 means three different pictures.
		for (int i = 0; i < 3; i++) {
			pager.setCurrentItem(i, false);
			for (int c = 0; c < pager.getChildCount(); c++) {
				ImageView picture = (ImageView) pager.getChildAt(c).findViewById(R.id.help_item_img);
				// Children without help_item_img, such as the empty closing page, are skipped.
				if (picture != null) {
					pictures.add(shadowOf(picture.getDrawable()).getCreatedFromResId());
				}
			}
		}
		assertEquals(3, pictures.size());
		// the empty page after the last closes the help
		pager.setCurrentItem(3, false);
		assertTrue(help.isFinishing());
	}
}
