/*
 * Scroll view that slows flings to a quarter of their speed and, each time a finger lifts, tells a
 * listener whether it sits at the top, at the bottom or in between.
 */
package com.evdazo.voc.module.competition;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
	
	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	private OnScrollListener onScrollListener;
	
	@Override
	public void fling(int velocityY) {
		// E.g. a fling velocity of 4000 becomes 1000.
		super.fling(velocityY/4);
	}

	
	private View view;
	private Handler handler;
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				
				if (msg.what == 1) {
					// Bottom when the child's measured height fits within scroll offset plus view
					// height, e.g. 2000 ≤ 1200 + 800; offset 0 counts as top, even when the
					// content is shorter than the view.
					if (view.getMeasuredHeight() <= getScrollY() + getHeight() && getScrollY() != 0) {
						onScrollListener.onBottom();
					} else if (getScrollY() == 0) {
						onScrollListener.onTop();
					} else {
						onScrollListener.onScroll();
					}
				}
			}

			
		};
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				view = getChildAt(0);
				// Action 1 is ACTION_UP. Returning false leaves normal scrolling intact. Only this
				// constructor installs the listener, and setOnScrollListener must be called before
				// the first lift.
				if (1 == event.getAction()) {
					handler.sendEmptyMessage(1);
				}
				return false;
			}
		});
	}
	
	public interface OnScrollListener {
		void onBottom();
		
		void onScroll();
		
		void onTop();
	}

}
