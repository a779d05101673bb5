/*
 * Checks the comment page of article 13 against the stub server's newscomments rows. Comments load
 * in pages of ten, newest floor first, with a footer that loads the rest. Sending reads the text
 * box and the top-right button; a floor's number sets a reply target that the next comment carries
 * and that is cleared after it. rows, footer and stored read the list and the stub data, which
 * tell what the user sees and what the server kept.
 */
package com.evdazo.voc.module.news;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.voc.R;
import com.evdazo.voc.utils.view.PullToRefreshListView;

import stubserver.StubServer;

/** The comments of an article, opened by name with the msgID it reads: pages, a blank comment refused, a comment and a reply to a floor. */
public class ArticleCommentTest extends NewsTestBase {
	private static ArticleCommentUI open() throws Exception {
		// Comments are sent as account 1001, which the test checks on the stored row.
		signIn("1001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleCommentUI.class).putExtra("msgID", "13");
		return Robolectric.buildActivity(ArticleCommentUI.class, intent).setup().get();
	}

	private static ListView list(ArticleCommentUI comments) {
		// The pull-to-refresh wrapper holds the real ListView, which carries the header and footer
		// views.
		return ((PullToRefreshListView) comments.findViewById(R.id.comment_lv)).getRefreshableView();
	}

	/** Each comment row's floor and text. */
	private static List<String> rows(ArticleCommentUI comments) {
		ListView list = list(comments);
		List<String> rows = new ArrayList<String>();
		// Walks only the positions between the headers and the footers. While there is no adapter
		// the result is empty, so idleUntil can poll before the first load.
		for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.comment_floor)).getText() + " " + ((TextView) row.findViewById(R.id.comment_content)).getText());
		}
		return rows;
	}

	private static View footer(ArticleCommentUI comments) {
		ListView list = list(comments);
		// The last adapter position is the load-more footer.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.list_footer_content);
	}

	private static JSONObject stored(int commentId) throws Exception {
		// Looks up the stub server's stored comment by its commentid, which follows the floor
		// number.
		return StubServer.find("newscomments", "commentid", String.valueOf(commentId));
	}

	private static void send(ArticleCommentUI comments, String text) {
		((EditText) comments.findViewById(R.id.comment_content)).setText(text);
		// The top-right button sends whatever the text box holds.
		comments.findViewById(R.id.btn_top_right).performClick();
	}

	@Test
	public void pagesRefusesBlankAndAddsOne() throws Exception {
		ArticleCommentUI comments = open();
		// The first page holds ten of the 12 stored comments, floors 12 down to 3; floor 3 is
		// itself a reply to floor 1.
		idleUntil("the first page", () -> rows(comments).size() == 10);
		assertEquals("12楼 第12条评论：这篇写得真好", rows(comments).get(0));
		assertEquals("3楼 回复给1楼：第3条评论：这篇写得真好", rows(comments).get(9));
		footer(comments).performClick();
		idleUntil("the second page", () -> rows(comments).size() == 12);
		assertEquals("1楼 第1条评论：这篇写得真好", rows(comments).get(11));
		// With all 12 loaded, the footer hides.
		assertEquals(View.GONE, footer(comments).getVisibility());

		// Text made only of spaces is refused with a toast.
		send(comments, "   ");
		assertEquals("请输入评论内容", toast());
		send(comments, "写得真好，支持");
		idleUntil("the new comment listed", () -> rows(comments).get(0).equals("13楼 写得真好，支持"));
		assertEquals("发表评论成功！", toast());
		// The stub server now holds 13 comments, and the new one, commentid 13, carries the
		// signed-in account.
		assertEquals(13, StubServer.data.getJSONArray("newscomments").length());
		assertEquals("1001", stored(13).getString("accountid"));
	}

	@Test
	public void replyCarriesTheFloorsComment() throws Exception {
		ArticleCommentUI comments = open();
		idleUntil("the first page", () -> rows(comments).size() == 10);
		ListView list = list(comments);
		// Position headerCount + 1 is the second row, floor 11; a click on its floor number makes
		// that floor the reply target.
		list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.comment_floor).performClick();
		idleUntil("the reply banner", () -> ((TextView) comments.findViewById(R.id.comment_replay)).getText().toString().equals("回复给11楼"));
		send(comments, "同意");
		idleUntil("the reply listed", () -> rows(comments).get(0).equals("13楼 回复给11楼：同意"));
		// The reply is stored with the target's commentid 11 as its parentid.
		assertEquals(11, stored(13).getInt("parentid"));
		send(comments, "再来一条");
		idleUntil("the next comment listed", () -> rows(comments).get(0).equals("14楼 再来一条"));
		// The reply target is cleared after one send, so the next comment is stored with parentid
		// 0 and an empty replytitle.
		assertEquals(0, stored(14).getInt("parentid"));
		assertEquals("", stored(14).getString("replytitle"));
	}
}
