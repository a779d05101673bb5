/*
 * Works the add tab at the end of the music pager: its hot-artist labels, its search box, and the
 * toast that ends each search. more swipes to the last tab and waits for its page. search types a
 * name, presses the button and waits for the expected toast. songs reports a tab's row count, or
 * -1. The first test walks blank, hot, known, new and unknown names in turn, and the second swaps
 * the stub server for one that only returns errors.
 */
package com.evdazo.voc.module.audio;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.framework.SlideHomeUI;
import com.evdazo.voc.utils.DBTools;
import com.sun.net.httpserver.HttpServer;

import stubserver.StubServer;

/** The 添加 tab: hot artists and the search add an artist's tab; stored, unknown and blank names are answered. */
public class MusicMoreTest extends ServerTest {
	/** Swipes to the last tab, 添加, and gives its page once shown. */
	private static MusicMore more(HomePage home) throws Exception {
		ViewPager vp = (ViewPager) home.findViewById(R.id.music_page_viewPager);
		// The add tab is always last, so its index is the tab count minus one; every tab added
		// moves it, which is why more is called again before each search.
		vp.setCurrentItem(vp.getAdapter().getCount() - 1);
		idleUntil("the add page", () -> MusicListTest.page(home, "添加") != null);
		return MusicListTest.page(home, "添加");
	}

	private static int songs(HomePage home, String artist) {
		SDFragment page = MusicListTest.page(home, artist);
		// Returning -1 for a tab with no page or view yet keeps the caller's equality check false
		// until the rows are in.
		return page == null || page.getView() == null ? -1 : MusicListTest.list(page).getAdapter().getCount();
	}

	private static void search(MusicMore more, String name, String answer) throws Exception {
		// Clearing the shadow's toasts first means a toast left by an earlier step can't satisfy
		// this wait.
		ShadowToast.reset();
		((EditText) more.getView().findViewById(R.id.music_more_et)).setText(name);
		more.getView().findViewById(R.id.music_more_btn_want_u).performClick();
		idleUntil(answer, () -> answer.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void hotArtistsAndTheSearchAddTabs() throws Exception {
		HomePage home = MusicHomeTest.openMusic(new SlideHomeUI[1]);
		idleUntil("the top artists", () -> MusicHomeTest.tabs(home).size() == 5);
		MusicMore more = more(home);
		TextView hot = (TextView) more.getView().findViewById(R.id.music_more_hot_1);
		idleUntil("the hot artists", () -> "苏晴".equals(hot.getText().toString()));
		assertEquals("唐一舟", ((TextView) more.getView().findViewById(R.id.music_more_hot_6)).getText().toString());

		// A name made only of spaces is treated as empty.
		search(more, "  ", "请输入想添加的中国好声音学员的姓名");
		hot.performClick();
		// The hot artist's tab goes in before the add tab, taking the count from five to six.
		idleUntil("the hot artist's tab", () -> MusicHomeTest.tabs(home).size() == 6);
		assertEquals("[下载, 收藏, 林小夏, 周子航, 苏晴, 添加]", MusicHomeTest.tabs(home).toString());

		search(more(home), "周子航", "明星已存在列表");
		search(more(home), "白露", "添加明星成功");
		idleUntil("the found artist's tab", () -> MusicHomeTest.tabs(home).size() == 7);
		assertEquals("[下载, 收藏, 林小夏, 周子航, 苏晴, 白露, 添加]", MusicHomeTest.tabs(home).toString());
		// The found artist is stored under id 9 together with its songs.
		assertEquals("初雪", DBTools.getObj(home).queryStarMusic(9).get(0).getMname());

		search(more(home), "无名氏", "感谢对无名氏的支持。小编已收到你的意见。会向节目组申请学员资源，2天后请重新添加。");
		assertEquals("无名氏", StubServer.data.getJSONArray("starwishes").getString(0));
	}

	@Test
	public void aSearchWithoutAReplyFails() throws Exception {
		HomePage home = MusicHomeTest.openMusic(new SlideHomeUI[1]);
		idleUntil("the top artists", () -> MusicHomeTest.tabs(home).size() == 5);
		// the artists' pages have their songs: no fetch of theirs fails on the server below, its toast after the search's
		idleUntil("the artists' songs", () -> songs(home, "林小夏") == 3 && songs(home, "周子航") == 2);
		MusicMore more = more(home);
		// the back end answers with an error status: the search fails as on a network error
		StubServer.stop();
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		down.createContext("/", ex -> {
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		down.start();
		try {
			search(more, "白露", "搜索失败，请检查网络重新搜索");
		} finally {
			down.stop(0);
			// The stub is restarted from its seed even when the search fails, so later tests see
			// the usual server.
			StubServer.start("stubs/server/seed.json");
		}
	}
}
