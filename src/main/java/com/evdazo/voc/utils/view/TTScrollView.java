/*
 * Scroll view that can hand a whole touch gesture to one nested scrolling view so the two don't
 * fight. Callers register the inner view with setSubScrollView and turn routing on with
 * setSubViewScolling. While routing is on, every event goes to that view and this view's own
 * handling is skipped; routing switches itself off when the gesture ends.
 */
package com.evdazo.voc.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView滚动事件与子控件滚动事件屏蔽，避免冲突
 */
public class TTScrollView extends ScrollView {

    private View subScrollView;
    private boolean subViewScolling = false;

    public TTScrollView(Context context) {
        super(context);
    }

    /**
     * 构造函数
     */
    public TTScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TTScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSubScrollView(View subScrollView) {
        this.subScrollView = subScrollView;
    }

    public void setSubViewScolling(boolean isScroll) {
        subViewScolling = isScroll;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reported as consumed while routing, whatever the inner view returns.
        boolean isConsume = true;
        if (subViewScolling) {
            subScrollView.dispatchTouchEvent(ev);
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Only ACTION_UP clears the flag, so the next gesture scrolls this view again.
                    subViewScolling = false;
                    break;
            }
        } else {
            isConsume = super.dispatchTouchEvent(ev);
        }
        return isConsume;
    }

}
