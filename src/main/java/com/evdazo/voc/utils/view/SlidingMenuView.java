package com.evdazo.voc.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 抽屉视图：子视图横向依次排开，第 0 屏为菜单，第 1 屏为内容。
 * scrollLeft() 滑到菜单，scrollRight() 滑到内容；滑动中 mTouchState 为 1。
 */
public class SlidingMenuView extends ViewGroup {

	public int mCurrentScreen = 0;
	public int mTouchState = 0;
	private final Scroller mScroller;

	public SlidingMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// 尺寸变化（含首次布局）时直接停在当前屏
		if (changed && mCurrentScreen < getChildCount()) {
			mScroller.abortAnimation();
			scrollTo(getChildAt(mCurrentScreen).getLeft(), 0);
		}
	}

	public void scrollLeft() {
		snapToScreen(0);
	}

	public void scrollRight() {
		snapToScreen(1);
	}

	private void snapToScreen(int screen) {
		if (screen >= getChildCount()) {
			return;
		}
		mCurrentScreen = screen;
		mTouchState = 1;
		mScroller.startScroll(getScrollX(), 0, getChildAt(screen).getLeft() - getScrollX(), 0, 300);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		} else {
			mTouchState = 0;
		}
	}
}
