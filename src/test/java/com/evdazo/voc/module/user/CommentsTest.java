package com.evdazo.voc.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.voc.R;
import com.evdazo.voc.framework.ActivityControler;
import com.evdazo.voc.utils.view.PullToRefreshListView;

import stubserver.StubServer;

/** CommentPage as PlayActivity and the comment deep link open it: paged comments, a reply to a floor, a refused comment. */
public class CommentsTest extends UserScreens {
	@Test
	public void listAndReplyToAFloor() throws Exception {
		signIn("1001");
		// The worksId extra picks the work whose comments load.
		CommentPage page = Robolectric.buildActivity(CommentPage.class, new Intent().putExtra("worksId", "501")).setup().get();
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.lv_comment)).getRefreshableView();
		rows(list, 10);
		// The footer loads the next page, taking the list from 10 rows to 12.
		page.findViewById(R.id.list_footer_content).performClick();
		rows(list, 12);

		// Row 0 is the newest comment, floor 12; tapping its floor number makes the post a reply
		// to it.
		row(list, 0).findViewById(R.id.tv_floor).performClick();
		idleUntil("the reply banner", () -> page.findViewById(R.id.tv_replay_floor).getVisibility() == View.VISIBLE);
		assertEquals("回复给12楼", ((TextView) page.findViewById(R.id.tv_replay_floor)).getText().toString());
		((EditText) page.findViewById(R.id.et_content)).setText("谢谢支持");
		// The toolbar's right image sends the text.
		page.tbGetImageRight().performClick();
		idleUntil("the comment", () -> "评论成功".equals(toast()));
		// After the post the list reloads from the first page, so it is back to 10 rows with the
		// new comment on top as floor 13.
		rows(list, 10);
		idleUntil("the new comment", () -> "13楼".equals(((TextView) row(list, 0).findViewById(R.id.tv_floor)).getText().toString()));
		assertEquals("回复给12楼：谢谢支持", ((TextView) row(list, 0).findViewById(R.id.tv_content)).getText().toString());
		// Index 12 is the thirteenth stored comment, the one just posted. Its parentid is the
		// floor replied to, and its nickname is that of account 1001.
		JSONObject stored = StubServer.data.getJSONArray("comments").getJSONObject(12);
		assertEquals("12", stored.getString("parentid"));
		assertEquals("小雨", stored.getString("nickname"));
	}

	@Test
	public void aRefusedCommentClosesTheDialog() throws Exception {
		signIn("1001");
		// The deep link carries its query as Base64 of obj and uid. ActivityControler turns the
		// link into the intent that starts CommentPage, and that intent is taken from the shadow.
		String query = Base64.getEncoder().encodeToString("obj=999&uid=1001".getBytes(StandardCharsets.UTF_8));
		ActivityControler link = Robolectric.buildActivity(ActivityControler.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("voc://comment?" + query))).setup().get();
		CommentPage page = Robolectric.buildActivity(CommentPage.class, shadowOf(link).getNextStartedActivity()).setup().get();
		// Work 999 has no comments, so the wait is for zero rows.
		rows(((PullToRefreshListView) page.findViewById(R.id.lv_comment)).getRefreshableView(), 0);
		((EditText) page.findViewById(R.id.et_content)).setText("好听");
		page.tbGetImageRight().performClick();
		idleUntil("the refusal", () -> "发表评论失败！".equals(toast()));
		// After the refusal toast, the dialog shown for the post is dismissed rather than left
		// open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
