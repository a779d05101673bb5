/*
 * Draws the shared lyric lines centred in the view and scrolls them by a vertical offset that the
 * caller computes from playback time. A caller reads the file with read and sizes the text with
 * setTextSize once the view has a width. On each tick it feeds getShouldOffset(time) into
 * setOffsetY, which also moves the highlight; setOffsetY does not redraw, so the caller must
 * trigger the redraw.
 */
package com.evdazo.voc.module.sing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evdazo.voc.module.audio.LyricAdapter;
import com.evdazo.voc.utils.Utils;

/**
 * 演唱时的滚动歌词。第 i 行画在 offsetY + i * 行高 处（行高 = SIZEWORD + INTERVAL - 1），当前行高亮。
 * 歌词由 read 读入，所有 LyricView 共用。
 */
public class LyricView extends View {

	private static final int INTERVAL = 10;
	private static LyricAdapter lyric = new LyricAdapter(null);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int defaultSize;
	private int SIZEWORD;
	private float offsetY = 0;
	private int index = -1;

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultSize = SIZEWORD = Utils.dip2px(context, 18);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(SIZEWORD);
	}

	/** 读入歌词文件，文件不存在时歌词为空 */
	public static void read(String lrcPath) {
		lyric = new LyricAdapter(lrcPath);
	}

	/** 字号取默认字号与 视图宽度 / 最长一行的字数 中较小者 */
	public void setTextSize() {
		int max = 1;
		for (int i = 0; i < lyric.getLyricCount(); i++) {
			max = Math.max(max, lyric.getLyric(i).length());
		}
		// Example: a width of 540 and a longest line of 20 characters give 27 px, unless
		// defaultSize is smaller. With width 0 (not yet laid out) the default is kept, so the size
		// never becomes 0.
		SIZEWORD = getWidth() > 0 ? Math.min(defaultSize, getWidth() / max) : defaultSize;
		paint.setTextSize(SIZEWORD);
	}

	public void initOffset() {
		offsetY = getStartOffsetY();
	}

	/** 第 0 行的起始位置：视图竖直中间 */
	public float getStartOffsetY() {
		return getHeight() / 2f;
	}

	public int getSIZEWORD() {
		return SIZEWORD;
	}

	/** 选中并返回 time 毫秒时的当前行，第一行开始前为 -1 */
	public int SelectIndex(int time) {
		lyric.notifyTime(time);
		index = lyric.getCurrentLyric();
		return index;
	}

	/** 当前行开始时它在起始位置，到下一行开始时匀速上移一行 */
	public float getShouldOffset(int time) {
		int i = SelectIndex(time);
		int begin = i < 0 ? 0 : lyric.getLyricTime(i);
		int next = i + 1 < lyric.getLyricCount() ? lyric.getLyricTime(i + 1) : begin;
		float passed = next > begin ? (float) (time - begin) / (next - begin) : 0;
		return getStartOffsetY() - (i + passed) * (SIZEWORD + INTERVAL - 1);
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A local copy keeps the whole pass on one lyric set, even if read swaps the shared one in
		// the meantime.
		LyricAdapter current = lyric;
		for (int i = 0; i < current.getLyricCount(); i++) {
			float y = offsetY + i * (SIZEWORD + INTERVAL - 1);
			// Draws only lines whose baseline is below the top edge and less than one text size
			// past the bottom, so a partly visible bottom line still appears.
			if (y > 0 && y < getHeight() + SIZEWORD) {
				paint.setColor(i == index ? Color.YELLOW : Color.WHITE);
				canvas.drawText(current.getLyric(i), getWidth() / 2f, y, paint);
			}
		}
	}
}
