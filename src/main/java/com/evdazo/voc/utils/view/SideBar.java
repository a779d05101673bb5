package com.evdazo.voc.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

/**
 * 字母索引条：竖排显示索引字母，按下或滑到某个字母时，列表跳到适配器
 * （SectionIndexer）getPositionForSection(该字母) 给出的行；没有该字母的行（-1）不跳。
 */
public class SideBar extends View {

	private List<String> items = new ArrayList<String>();
	private ListView listView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setBarItem(List<String> items) {
		this.items = items;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (items.isEmpty()) {
			return;
		}
		float itemHeight = (float) getHeight() / items.size();
		paint.setTextSize(Math.min(itemHeight, getWidth()) * 0.8f);
		for (int i = 0; i < items.size(); i++) {
			canvas.drawText(items.get(i), getWidth() / 2f, itemHeight * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = (int) (event.getY() * items.size() / getHeight());
		if (listView != null && index >= 0 && index < items.size()) {
			ListAdapter adapter = listView.getAdapter();
			if (adapter instanceof SectionIndexer) {
				int position = ((SectionIndexer) adapter).getPositionForSection(items.get(index).charAt(0));
				if (position >= 0) {
					listView.setSelection(position);
				}
			}
		}
		return true;
	}
}
