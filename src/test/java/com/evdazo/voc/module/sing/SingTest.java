package com.evdazo.voc.module.sing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;

/** The sing home page (MainUI's title image): accompaniments, downloads, recording, mixing and the works. */
public class SingTest extends ServerTest {

	/** The sing home page as MainUI's title image opens it, with its three tabs' fragments. */
	static HomePage openSing() {
		return Robolectric.buildActivity(HomePage.class).setup().get();
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T tab(HomePage home, Class<T> type) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		throw new AssertionError("no tab " + type.getSimpleName());
	}

	static ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.songListView);
	}

	static SongItem song(ListView list, int row) {
		return (SongItem) list.getAdapter().getItem(row);
	}

	/** Taps the download button of a row of 点唱 and waits for it to end; returns the button's faces on the way. */
	static List<String> download(ListView list, int row) throws Exception {
		Button button = (Button) list.findViewWithTag(song(list, row).getSongId());
		List<String> faces = new ArrayList<String>();
		button.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				faces.add(s.toString());
			}
		});
		button.performClick();
		SongItem item = song(list, row);
		idleUntil("the download", () -> item.getSongStatus() == 2 || item.getSongStatus() == -2);
		return faces;
	}

	@Test
	public void accompanimentsPageSearchAndDownload() throws Exception {
		HomePage home = openSing();
		ListView list = list(tab(home, DiangeFragment.class));
		idleUntil("the first page", () -> list.getAdapter().getCount() == 20 + 1);
		assertEquals("成都", song(list, 0).getSongName());
		assertEquals("童话", song(list, 19).getSongName());
		home.findViewById(R.id.list_footer_content).performClick();
		idleUntil("the second page", () -> list.getAdapter().getCount() == 22 + 1);
		assertEquals("夏日微风", song(list, 21).getSongName());

		EditText text = (EditText) tab(home, DiangeFragment.class).getView().findViewById(R.id.searchtext);
		text.setText("王菲");
		tab(home, DiangeFragment.class).getView().findViewById(R.id.search).performClick();
		idleUntil("the search", () -> list.getAdapter().getCount() == 3 + 1);
		assertEquals("共搜到3首歌曲", ShadowToast.getTextOfLatestToast());
		assertEquals("传奇", song(list, 0).getSongName());
		// a blank name searches nothing: the list is the catalogue again
		tab(home, DiangeFragment.class).getView().findViewById(R.id.search).performClick();
		idleUntil("the catalogue", () -> list.getAdapter().getCount() == 20 + 1);

		List<String> faces = download(list, 0);
		assertEquals(2, song(list, 0).getSongStatus());
		assertTrue(faces.toString(), faces.get(0).equals("等待...") && faces.get(1).startsWith("下载..."));
		assertEquals("", faces.get(faces.size() - 1));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/accompany.mp3")),
				Files.readAllBytes(new File(Constants.STORE_ACCOMPANY + "22.mp3").toPath()));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/accompany.lrc")),
				Files.readAllBytes(new File(Constants.STORE_LRC + "22.lrc").toPath()));
	}

	@Test
	public void downloadedListOpensRecordAndDeletes() throws Exception {
		HomePage home = openSing();
		ListView diange = list(tab(home, DiangeFragment.class));
		idleUntil("the first page", () -> diange.getAdapter().getCount() > 1);
		download(diange, 0);
		home.findViewById(R.id.yidianlayout).performClick();
		ListView yidian = list(tab(home, YidianFragment.class));
		idleUntil("the downloaded list", () -> yidian.getAdapter().getCount() == 1 + 1);
		assertEquals("成都", song(yidian, 0).getSongName());

		yidian.getAdapter().getView(0, null, yidian).findViewById(R.id.download).performClick();
		Intent record = shadowOf(home).getNextStartedActivity();
		assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
		assertEquals("22", ((SongItem) record.getSerializableExtra("song")).getSongId());

		// the long press menu's 删除伴奏 on the row
		View row = yidian.getChildAt(0);
		home.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(1) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
			}
		});
		assertEquals("删除伴奏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0 + 1, yidian.getAdapter().getCount());
		assertFalse(new File(Constants.STORE_ACCOMPANY + "22.mp3").exists() || new File(Constants.STORE_LRC + "22.lrc").exists());
		idleUntil("the song not downloaded", () -> song(diange, 0).getSongStatus() == 0);
		// and so it stays when 点唱 loads the catalogue again
		tab(home, DiangeFragment.class).getView().findViewById(R.id.search).performClick();
		idleUntil("the catalogue again", () -> song(diange, 0) != null && diange.getAdapter().getCount() == 20 + 1);
		ShadowLooper.idleMainLooper();
		assertEquals(0, song(diange, 0).getSongStatus());
	}
}
