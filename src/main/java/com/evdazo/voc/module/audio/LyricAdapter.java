/*
 * Parses a lyric file once, in the constructor, into sorted timed lines. notifyTime then turns a
 * playback position into the index that getCurrentLyric returns, and the other getters read lines
 * by index.
 */
package com.evdazo.voc.module.audio;

import com.evdazo.voc.module.sing.LyricObject;
import com.evdazo.voc.utils.LogManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 歌词：读取 UTF-8 的 .lrc 文件中带 [mm:ss.xx] 时间的行，按开始时间排序。
 * 当前行是开始时间不晚于播放时间的最后一行，第一行开始前为 -1。
 */
public class LyricAdapter {

	/**
	 * Minutes are any digits and seconds may have a fraction; tags such as [ar:…] do not match,
	 * and lines without a time are skipped.
	 */
	private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\]");
	private final List<LyricObject> lines = new ArrayList<LyricObject>();
	private int current = -1;

	/** 文件不存在或读不出时歌词为空 */
	public LyricAdapter(String lrcPath) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(lrcPath), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				Matcher m = TIME.matcher(line);
				List<Integer> times = new ArrayList<Integer>();
				int end = 0;
				// 一行可带多个时间，如 [00:12.00][01:30.00]歌词
				while (m.find()) {
					// For example, "[01:30.50]" gives 1*60000 + 30500 = 90500 ms.
					times.add(Integer.parseInt(m.group(1)) * 60000 + (int) Math.round(Double.parseDouble(m.group(2)) * 1000));
					end = m.end();
				}
				for (int time : times) {
					LyricObject lyric = new LyricObject();
					lyric.begintime = time;
					// The text is whatever follows the last tag; each tag gets its own entry with
					// the same text.
					lyric.lrc = line.substring(end).trim();
					lines.add(lyric);
				}
			}
		} catch (Exception e) {
			// Lines read before a failure are kept and still sorted below.
			LogManager.d("歌词读取失败: " + lrcPath);
		}
		// Collections.sort is stable, so lines with equal times keep their file order.
		Collections.sort(lines, new Comparator<LyricObject>() {
			@Override
			public int compare(LyricObject a, LyricObject b) {
				return a.begintime - b.begintime;
			}
		});
	}

	public int getLyricCount() {
		return lines.size();
	}

	/** 第 i 行的开始时间（毫秒） */
	public int getLyricTime(int i) {
		return lines.get(i).begintime;
	}

	public String getLyric(int i) {
		return lines.get(i).lrc;
	}

	public int getCurrentLyric() {
		return current;
	}

	public void notifyTime(int ms) {
		int i = 0;
		// Scans from the start on every call. For example, with start times 0, 12000 and 90000 and
		// ms = 50000, i stops at 2, so current is 1.
		while (i < lines.size() && lines.get(i).begintime <= ms) {
			i++;
		}
		current = i - 1;
	}
}
