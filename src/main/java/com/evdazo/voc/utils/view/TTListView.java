package com.evdazo.voc.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 列表头部里的控件横向滑动时（setHeaderScolling(true)），本次手势不再被列表截获，避免冲突
 */
public class TTListView extends ListView {

	private boolean headerScolling = false;

	public TTListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeaderScolling(boolean isScroll) {
		headerScolling = isScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			headerScolling = false;
		}
		return !headerScolling && super.onInterceptTouchEvent(ev);
	}
}
