/*
 * Follows one work from the competition wall into PlayActivity and checks each reply against the
 * server's records through StubServer.find. The player's fields and the voters' pager come from
 * the work and its voters. Idling the main looper past 30 s of play raises the stored listen
 * count. Votes are tried free, then again the same day, then with too few coupons, and next loads
 * the singer's other work. confirm() keeps the dialog it found in a static field, so later steps
 * can tap or dismiss that same dialog.
 */
package com.evdazo.voc.module.sing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.module.competition.HomePage;
import com.evdazo.voc.utils.view.ConfirmDialog;

import stubserver.StubServer;

/** The online work player, opened from a tile of the works wall: the work, its voters, votes, the next work. */
public class PlayActivityTest extends ServerTest {
	@Test
	public void playsVotesAndGoesOnFromTheWall() throws Exception {
		signIn("1001");
		// the host's media info of the works' file: 40 s
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.example/files/work.mp3"), new ShadowMediaPlayer.MediaInfo(40000, 200));

		// a tap on tile ll5 (the 11th work) opens the player once
		HomePage wall = Robolectric.buildActivity(HomePage.class).setup().get();
		TextView tile5 = (TextView) wall.findViewById(R.id.tv_workname5);
		// The wall's tiles fill later, so a non-empty name on tile 5 marks the data as shown.
		idleUntil("the works wall", () -> tile5.length() > 0);
		wall.findViewById(R.id.ll5).performClick();
		Intent intent = shadowOf(wall).getNextStartedActivity();
		// A second started activity would mean the click opened the player twice.
		assertNull(shadowOf(wall).getNextStartedActivity());
		assertEquals(Arrays.asList("511", "1003"), Arrays.asList(intent.getStringExtra("worksId"), intent.getStringExtra("accountId")));

		PlayActivity player = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
		TextView name = (TextView) player.findViewById(R.id.tv_worksname);
		TextView votes = (TextView) player.findViewById(R.id.tv_votenum);
		ViewPager pager = (ViewPager) player.findViewById(R.id.viewPager);
		idleUntil("the work and its two pages of voters", () -> name.length() > 0 && pager.getAdapter().getCount() == 2);
		// In view order: work name with contest, singer, listens, votes and the voter count line.
		assertEquals(Arrays.asList("光辉岁月(夏季好声音大赛)", "美美", "100", "11", "已有6人为TA献吻"), texts(player));
		assertEquals(Arrays.asList("乐乐", "露露", "大伟", "阿花", "小明", "阿杰"), voters(pager));

		// more than 30 s played: the listen is counted
		ShadowLooper.idleMainLooper(32, TimeUnit.SECONDS);
		idleUntil("the listen counted", () -> "101".equals(stored("511", "listenedcount")));

		// a free vote counts; a second the same day is refused with the server's notice
		player.findViewById(R.id.btn_vote).performClick();
		// contentEquals is used because getText returns a CharSequence, not a String.
		idleUntil("the vote", () -> "12".contentEquals(votes.getText()));
		assertEquals("献吻成功", toast());
		player.findViewById(R.id.btn_vote).performClick();
		// The refusal is a ConfirmDialog titled with the server's notice, and confirm() keeps it
		// for the next step.
		idleUntil("the refusal", () -> "今天已经献过吻了".equals(confirm()));

		// a coupon vote with too few coupons opens the pay dialog and changes nothing
		StubServer.find("accounts", "accountid", "1001").put("goldcoinamount", 5);
		// The positive button of the refusal dialog kept by confirm() asks for the coupon vote.
		confirmDialog.findViewById(R.id.confirm_positive_btn).performClick();
		idleUntil("the pay dialog", () -> "金券不足提示".equals(confirm()));
		assertEquals("12", votes.getText().toString());
		assertEquals("12", stored("511", "votecount"));
		// The balance is still 5, so nothing was charged.
		assertEquals(5, StubServer.find("accounts", "accountid", "1001").getInt("goldcoinamount"));

		// the singer's next work with its own voters
		confirmDialog.dismiss();
		player.findViewById(R.id.next).performClick();
		// The name prefix and a one-page pager together show that the next work and its voters
		// have both loaded.
		idleUntil("the next work and its voters", () -> name.getText().toString().startsWith("夜空") && pager.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("夜空中最亮的星(夏季好声音大赛)", "美美", "105", "12", "已有2人为TA献吻"), texts(player));
		assertEquals(Arrays.asList("小明", "阿杰"), voters(pager));
		// more than 30 s of it played: its listen is counted too
		ShadowLooper.idleMainLooper(32, TimeUnit.SECONDS);
		idleUntil("the next listen counted", () -> "106".equals(stored("512", "listenedcount")));
	}

	/**
	 * Set by confirm() as a side effect; the test then taps or dismisses the dialog it last found.
	 */
	private static Dialog confirmDialog;

	/** The title of the confirm dialog now showing, or null. */
	private static String confirm() {
		// Reset first so a closed dialog is never left here; if several are showing, the last one
		// found wins.
		confirmDialog = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ConfirmDialog && d.isShowing()) {
				confirmDialog = d;
			}
		}
		return confirmDialog == null ? null : ((TextView) confirmDialog.findViewById(R.id.confirm_txt_title)).getText().toString();
	}

	/** A field of a work as the server holds it now. */
	private static String stored(String worksId, String field) {
		try {
			// Failures become an AssertionError, so callers, including the idleUntil lambdas, need
			// not declare a checked exception.
			return StubServer.find("works", "worksid", worksId).getString(field);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static List<String> texts(PlayActivity player) {
		List<String> texts = new ArrayList<String>();
		// A fixed order of the five fields, matching the expected lists.
		for (int id : new int[] { R.id.tv_worksname, R.id.tv_username, R.id.tv_listennum, R.id.tv_votenum, R.id.description }) {
			texts.add(((TextView) player.findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** The voters' names, page by page (the pager's pages, left to right). */
	private static List<String> voters(ViewPager pager) {
		List<View> pages = new ArrayList<View>();
		// ViewPager's child order need not match page order, so pages are sorted by their left
		// edge.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pages.add(pager.getChildAt(i));
		}
		pages.sort(Comparator.comparingInt(View::getLeft));
		List<String> names = new ArrayList<String>();
		for (View page : pages) {
			// Each page is a GridView whose items are VotedUserBean.
			GridView grid = (GridView) page;
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				names.add(((VotedUserBean) grid.getAdapter().getItem(i)).getNickName());
			}
		}
		return names;
	}
}
