/*
 * Writes a small LRC file with a tag line and one line stamped twice. It then checks the index
 * LyricView picks for several play times, and the line count and time order that LyricAdapter
 * gives.
 */
package com.evdazo.voc.module.sing;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evdazo.voc.module.audio.LyricAdapter;

/** The lyric line that the record and playback screens highlight for a play time. */
@RunWith(RobolectricTestRunner.class)
public class LyricViewTest {
	@Test
	public void selectsTheLastLineStartedByThePlayTime() throws Exception {
		File lrc = File.createTempFile("song", ".lrc");
		Files.write(lrc.toPath(), "[ti:歌]\n[00:01.00][00:08.00]第一句\n[00:03.50]第二句\n[00:06.00]第三句\n".getBytes("UTF-8"));
		LyricView.read(lrc.getPath());
		LyricView view = new LyricView(RuntimeEnvironment.getApplication(), null);
		// Times are in ms: before the first stamp at 1 s the index is -1, 3500 lands exactly on
		// the second line's start, and 9000 falls after the repeated 8 s stamp, which is the
		// fourth line in time order.
		assertEquals(-1, view.SelectIndex(500));
		assertEquals(1, view.SelectIndex(3500));
		assertEquals(2, view.SelectIndex(7000));
		assertEquals(3, view.SelectIndex(9000));
		LyricAdapter lines = new LyricAdapter(lrc.getPath());
		assertEquals(4, lines.getLyricCount());
		assertEquals("第一句", lines.getLyric(3));
	}
}
