/*
 * A RelativeLayout that takes every touch for itself, so its children never get touch events and
 * the whole layout reacts as one clickable area.
 */
package com.evdazo.voc.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ClickableRelativeLayout extends RelativeLayout {
	public ClickableRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ClickableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClickableRelativeLayout(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		onTouchEvent(ev);// 自身处理事件
		return true;// 拦截事件,不再下发给子控件
	}
}
