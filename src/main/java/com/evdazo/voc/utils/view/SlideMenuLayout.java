/*
 * Lays out three FrameLayout panels (left, middle and right) and slides the middle panel sideways
 * to uncover the left or right panel beneath it. onInterceptTouchEvent and onTouchEvent share the
 * mHasDecidedTarget, mTargetIsSelf and mTargetIsSubView flags to sort each gesture. Once the
 * layout owns a gesture, each move shifts the middle panel through setOffsetX, and the release
 * picks a target page by drag distance or fling velocity. slideToPage starts a Scroller and posts
 * a runnable that applies the scroller's x every FRAME_RATE ms until it finishes, then commits the
 * page. currentPage, isSliding and touchMode are static, so all instances share them.
 */
package com.evdazo.voc.utils.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.evdazo.voc.R;

import java.util.HashMap;

public class SlideMenuLayout extends ViewGroup {

	public enum Page {
		LEFT, MIDDLE, RIGHT
	}

	/**
	 * Read by the toggles, by touch handling and by onLayout to decide where the middle panel
	 * rests when no slide is running.
	 */
	public static Page currentPage = Page.MIDDLE;
	// if is sliding
	public static boolean isSliding;
	/**
	 * In the direction check of onInterceptTouchEvent, touchModeLeft lets a drag toward smaller x
	 * pass, touchModeRight one toward larger x, touchModeNone blocks both and touchModeAll skips
	 * the check.
	 */
	public static final int touchModeNone = -1;
	public static final int touchModeAll = 0;
	public static final int touchModeLeft = 1;
	public static final int touchModeRight = 2;
	private static int touchMode = touchModeAll;
	private static HashMap<View, Integer> listViewToucmode;

	public int getTouchMode() {
		return touchMode;
	}

	/**
	 * Static, so the mode applies to every instance at once.
	 */
	public static void setTouchMode(int touchMode) {
		SlideMenuLayout.touchMode = touchMode;
	}

	/**
	 * Action listened for by mSetScrollReceiver after addReceiver; its boolean extra "flag"
	 * switches all touch handling on or off.
	 */
	public static String RECEIVER_TO_SET_SCROLL = "com.evdazo.voc.widget.SlideMenuLayout.set_scroll";
	/**
	 * While this is not positive, a down touch on a side page never claims the gesture at once and
	 * waits for the slop test instead.
	 */
	private int mTitleHeight = -1;

	// intent to scroll to page
	public static String BROADCAST_INTENT_SCROLL_TO_PAGE = "com.evdazo.voc.widget.SlideMenuLayout.scroll_to_page";

	/**
	 * Must be balanced by removeReceiver; Android throws IllegalArgumentException when
	 * unregistering a receiver that is not registered.
	 */
	public void addReceiver() {
		getContext().registerReceiver(mSetScrollReceiver,
				new IntentFilter(RECEIVER_TO_SET_SCROLL));
	}

	public void removeReceiver() {
		getContext().unregisterReceiver(mSetScrollReceiver);
	}

	private BroadcastReceiver mSetScrollReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "flag" extra defaults to true, which re-enables touches.
			mScrollEanbled = intent.getBooleanExtra("flag", true);
		}
	};

	/**
	 * Page the running animation heads for; performPageChanged copies it into currentPage when the
	 * scroller finishes.
	 */
	private Page mTargetPage = currentPage;

	private Scroller mScroller;

	/**
	 * In dp per second; init converts it to pixels with the screen density.
	 */
	private final int MINIMUM_PAGE_CHANGE_VELOCITY = 500;
	/**
	 * 1000 makes computeCurrentVelocity report pixels per second.
	 */
	private final int VELOCITY_UNITS = 1000;

	private int mMinimumVelocity;
	private int mMaximumVelocity;
	private VelocityTracker mVelocityTracker;

	/**
	 * Left edge of the middle panel when the drag began; move handling adds the finger's travel
	 * from mMotionStartX to it.
	 */
	private int mMotionStartMiddleViewLayoutOffset;
	private int mMotionStartX;
	private int mMotionStartY;

	/**
	 * Twice the system touch slop; movement must exceed it on one axis before a gesture is
	 * assigned.
	 */
	private int mPagingTouchSlop;

	/**
	 * Delay in milliseconds between animation steps, about 62 steps per second.
	 */
	private final int FRAME_RATE = 16;
	private final Handler mHandler = new Handler();

	private FrameLayout mLeftView;
	private FrameLayout mRightView;
	private FrameLayout mMiddleView;

	/**
	 * Width of the middle panel left showing when a side panel is open; zero until the caller sets
	 * it.
	 */
	private int mLeftBorderSize;
	private int mRightBorderSize;

	/**
	 * Once mHasDecidedTarget is set, mTargetIsSelf means this layout drags the middle panel and
	 * mTargetIsSubView means children keep the events.
	 */
	private boolean mHasDecidedTarget;
	private boolean mTargetIsSelf;
	private boolean mTargetIsSubView;
	private boolean mCanSlideToShowRight = true;
	/**
	 * Cleared on each intercepted down, so onTouchEvent treats the first event it receives as the
	 * gesture start.
	 */
	private boolean mHasBeenHandledByOnTouch;

	/**
	 * Changed only by the broadcast receiver; when false, both touch callbacks decline every
	 * event.
	 */
	private boolean mScrollEanbled = true;

	public SlideMenuLayout(Context context) {
		super(context);
		init();
	}

	public SlideMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlideMenuLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setTitleHeight(int height) {
		mTitleHeight = height;
	}

	/**
	 * When false, setOffsetX clamps negative offsets to 0 and a leftward release never targets
	 * RIGHT.
	 */
	public void setCanSlideToShowRight(boolean flag) {
		mCanSlideToShowRight = flag;
	}

	/**
	 * Reads the static flag, so it reports an animation running in any instance.
	 */
	public boolean isSliding() {
		return isSliding;
	}

	/**
	 * Ignored while a slide runs; from either side page it returns to the middle.
	 */
	public void toggleLeftButton() {
		if (!isSliding()) {
			if (currentPage == Page.MIDDLE) {
				slideToPage(Page.LEFT);
			} else {
				slideToPage(Page.MIDDLE);
			}
		}
	}

	public void toggleRightButton() {
		if (!isSliding()) {
			if (currentPage == Page.MIDDLE) {
				slideToPage(Page.RIGHT);
			} else {
				slideToPage(Page.MIDDLE);
			}
		}
	}

	public void springShowMiddlePage(View view) {
		slideToPageWithSpring(Page.MIDDLE, view);
	}

	/**
	 * Children are matched by tag. A child with an equal tag is replaced by view, or shown again
	 * if it is view itself, and every other child is hidden. Each child needs a non-null tag
	 * because equals is called on it. view is first detached from any parent, since a View can
	 * have only one. No animation runs; when not sliding, onLayout places the panel at 0 for
	 * MIDDLE.
	 */
	public void showMiddlePage(View view) {
		View targetView = null;
		for (int i = 0; i < mMiddleView.getChildCount(); i++) {
			View tempView = mMiddleView.getChildAt(i);
			if (tempView.getTag().equals(view.getTag())) {
				targetView = tempView;
			} else
				tempView.setVisibility(View.GONE);
		}
		if (targetView != null) {
			if (targetView != view) {
				mMiddleView.removeView(targetView);
				if (view.getParent() != null)
					((ViewGroup) view.getParent()).removeView(view);
				mMiddleView.addView(view);
			} else
				targetView.setVisibility(View.VISIBLE);
		} else {
			if (view.getParent() != null)
				((ViewGroup) view.getParent()).removeView(view);
			mMiddleView.addView(view);
		}
		currentPage = Page.MIDDLE;
		requestLayout();
	}

	/**
	 * First pushes the middle panel 75% of the border width further out over 200 ms, then
	 * SpringScrollerRunnable swaps view in and slides to the target. Example: on LEFT with
	 * mLeftBorderSize 80, dx is 60, so the panel moves 60 px right before returning. From MIDDLE
	 * dx is 0.
	 */
	private void slideToPageWithSpring(Page page, View view) {
		getContext().sendBroadcast(
				new Intent(BROADCAST_INTENT_SCROLL_TO_PAGE).putExtra("page",
						page));
		isSliding = true;
		mTargetPage = page;
		int dx = 0;
		if (currentPage == Page.LEFT) {
			dx = (int) (mLeftBorderSize * 0.75);
		} else if (currentPage == Page.RIGHT) {
			dx = -(int) (mRightBorderSize * 0.75);
		}
		mScroller.startScroll(mMiddleView.getLeft(), 0, dx, 0, 200);
		SpringScrollerRunnable springScrollerRunnable = new SpringScrollerRunnable();
		springScrollerRunnable.setView(view);
		mHandler.post(springScrollerRunnable);
	}

	/**
	 * Resets the static page and sliding state, so creating a new instance also resets them for
	 * any other instance. The middle panel is added last, so it draws on top of both side panels.
	 */
	private void init() {
		currentPage = Page.MIDDLE;
		isSliding = false;
		Context context = getContext();
		mScroller = new Scroller(context, new DecelerateInterpolator());
		final ViewConfiguration conf = ViewConfiguration.get(context);
		mPagingTouchSlop = conf.getScaledTouchSlop() * 2;
		mMaximumVelocity = conf.getScaledMaximumFlingVelocity();

		final DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Example: at density 2.0, 500 * 2 + 0.5 truncates to 1000 px per second.
		mMinimumVelocity = (int) (MINIMUM_PAGE_CHANGE_VELOCITY * dm.density + 0.5f);

		mLeftView = new FrameLayout(getContext());
		mRightView = new FrameLayout(getContext());
		mMiddleView = new FrameLayout(getContext());
		mLeftView.setVisibility(View.GONE);
		mRightView.setVisibility(View.GONE);
		addView(mLeftView);
		addView(mRightView);
		addView(mMiddleView);

	}

	/**
	 * Moves the middle panel's left edge to newOffset and shows only the side panel it uncovers: a
	 * positive left shows the left panel, a negative left the right panel, and zero neither.
	 */
	private void setOffsetX(final int newOffset) {
		int offset = newOffset;
		// With the right page disabled, a negative offset is clamped to 0 and a running animation
		// is stopped with its posted step, so the panel never passes the middle toward the left.
		if (!mCanSlideToShowRight && offset < 0) {
			offset = 0;
			if (!mScroller.isFinished()) {
				mScroller.forceFinished(true);
				mHandler.removeCallbacks(mScrollerRunnable);
			}
			isSliding = false;
		}
		if (mMiddleView.getLeft() != offset) {

			// offsetLeftAndRight shifts by a delta, hence the subtraction of the current left.
			mMiddleView.offsetLeftAndRight(offset - mMiddleView.getLeft());
			if (mMiddleView.getLeft() > 0) {
				mLeftView.setVisibility(View.VISIBLE);
				mRightView.setVisibility(View.GONE);
			} else if (mMiddleView.getLeft() < 0) {
				mLeftView.setVisibility(View.GONE);
				mRightView.setVisibility(View.VISIBLE);
			} else {
				mLeftView.setVisibility(View.GONE);
				mRightView.setVisibility(View.GONE);
			}
		}
		this.invalidate();

	}

	/**
	 * Called when the scroller finishes; ends the slide and commits the target page.
	 */
	private void performPageChanged(Page newPage) {
		isSliding = false;
		if (currentPage != newPage) {
			currentPage = newPage;
		}

	}

	/**
	 * Returns true only once the gesture is decided and belongs to this layout; until then
	 * children keep receiving events.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		if (!mScrollEanbled) {
			return intercept;
		}
		if (isSliding || touchMode != touchModeNone
				|| currentPage != Page.MIDDLE) {
			// Touches are never intercepted while the middle page shows; only with a side page
			// open does the layout try to take the gesture.
			if (currentPage == Page.MIDDLE) {
				return intercept;
			}
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mHasBeenHandledByOnTouch = false;
				// A down during an animation is marked as decided for neither target, so it is not
				// intercepted.
				if (isSliding) {
					mHasDecidedTarget = true;
					mTargetIsSelf = false;
					mTargetIsSubView = false;
					break;
				} else if (ev.getX() < mMiddleView.getLeft()
						|| ev.getX() > (mMiddleView.getLeft() + mMiddleView.getWidth())
						|| (mMiddleView.getBottom() - ev.getY())<getResources().getDimension(R.dimen.top_height)){
					// touches outside the middle view or near its bottom go to the sub view
					mHasDecidedTarget = true;
					mTargetIsSelf = false;
					mTargetIsSubView = true;
				} else {
					// Below a positive title height, the down starts a drag at once, recording the
					// start point and offset and dropping any old velocity tracker.
					if(currentPage != Page.MIDDLE && ev.getY() > mTitleHeight && mTitleHeight > 0 ){
						mHasDecidedTarget = true;
						mTargetIsSubView = false;
						mTargetIsSelf = true;
						mMotionStartX = (int) ev.getX();
						mMotionStartY = (int) ev.getY();
						isSliding = true;
						mMotionStartMiddleViewLayoutOffset = mMiddleView
								.getLeft();
						if (mVelocityTracker != null) {
							mVelocityTracker.recycle();
							mVelocityTracker = null;
						}						
					}
					else
					{
						// Otherwise the decision waits until a move exceeds the slop.
						mHasDecidedTarget = false;
						mTargetIsSelf = false;
						mTargetIsSubView = false;
						mMotionStartX = (int) ev.getX();
						mMotionStartY = (int) ev.getY();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mHasDecidedTarget) {
					int x = (int) ev.getX();
					if( currentPage == Page.MIDDLE && !mCanSlideToShowRight && x < mMotionStartX )
					{
						mMotionStartX = x;
					}

					int y = (int) ev.getY();
					// Vertical travel is tested first, so a diagonal drag goes to children.
					// Example: with slop 32, a move of dy 40 and dx 50 gives the gesture to
					// children.
					if (Math.abs(mMotionStartY - y) > mPagingTouchSlop) {
						mHasDecidedTarget = true;
						mTargetIsSubView = true;
						mTargetIsSelf = false;
						break;
					}
					if (!isSliding) {
						if (currentPage == Page.MIDDLE
								&& touchMode != touchModeAll
								&& ((mMotionStartX < x && touchMode != touchModeRight) || (mMotionStartX > x && touchMode != touchModeLeft)))
							return intercept;
					}
					// When horizontal travel claims the gesture, the start point is reset to here,
					// so the panel starts moving from the finger's current spot instead of jumping
					// by the slop distance.
					if (Math.abs(mMotionStartX - x) > mPagingTouchSlop) {
						if (x < 0 && currentPage == Page.MIDDLE
								&& !mCanSlideToShowRight) {
							mHasDecidedTarget = true;
							mTargetIsSubView = true;
							mTargetIsSelf = false;
							break;
						}
						mHasDecidedTarget = true;
						mTargetIsSubView = false;
						mTargetIsSelf = true;
						mMotionStartX = x;
						mMotionStartY = y;
						isSliding = true;
						mMotionStartMiddleViewLayoutOffset = mMiddleView
								.getLeft();
						if (mVelocityTracker != null) {
							mVelocityTracker.recycle();
							mVelocityTracker = null;
						}
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				break;
			}
			if (mHasDecidedTarget && !mTargetIsSubView)
				intercept = true;
		}
		return intercept;
	}

	/**
	 * Handles intercepted events and those children left unconsumed. With no decision yet, the
	 * first call records a start point and returns true to keep receiving the gesture, and later
	 * calls repeat the slop test of onInterceptTouchEvent.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		boolean ret = true;
		if (!mScrollEanbled) {
			return false;
		}
		if (currentPage == Page.MIDDLE) {
			return false;
		}
		if (mHasDecidedTarget) {
			if (!mTargetIsSelf) {
				return false;
			}
		} else {
			if (!mHasBeenHandledByOnTouch) {
				mHasBeenHandledByOnTouch = true;
				mMotionStartX = (int) event.getX();
				mMotionStartY = (int) event.getY();
				return true;
			}else
			{
				int x = (int) event.getX();

				int y = (int) event.getY();
				if (Math.abs(mMotionStartY - y) > mPagingTouchSlop) {
					mHasDecidedTarget = true;
					mTargetIsSubView = true;
					mTargetIsSelf = false;
				}
				else
				{
				if (Math.abs(mMotionStartX - x) > mPagingTouchSlop) {
					if (x < 0 && currentPage == Page.MIDDLE
							&& !mCanSlideToShowRight) {
						mHasDecidedTarget = true;
						mTargetIsSubView = true;
						mTargetIsSelf = false;
					}
					else
					{
					mHasDecidedTarget = true;
					mTargetIsSubView = false;
					mTargetIsSelf = true;
					mMotionStartX = x;
					mMotionStartY = y;
					isSliding = true;
					mMotionStartMiddleViewLayoutOffset = mMiddleView
							.getLeft();
					if (mVelocityTracker != null) {
						mVelocityTracker.recycle();
						mVelocityTracker = null;
					}
					}
				}
			}
			}
			if (!mHasDecidedTarget)
			{
				return true;
			}
			if (mTargetIsSubView) {
				return false;
			}
		}
		final int action = event.getAction();
		final int x = (int) event.getX();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// On the middle page with the right page disabled, a move left of the start point
			// moves the start point there and restarts velocity tracking, so the computed offset
			// never drops below its starting value.
			if( currentPage == Page.MIDDLE && !mCanSlideToShowRight && x < mMotionStartX )
			{
				mMotionStartX = x;

				// restart velocity tracking from this point
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(event);
			}
			else
			{
				if (mVelocityTracker == null) {
					mVelocityTracker = VelocityTracker.obtain();
				}
				mVelocityTracker.addMovement(event);
			}

			// Example: panel started at 400 and the finger moved from 300 to 250, so the panel
			// goes to 350.
			final int newOffset = mMotionStartMiddleViewLayoutOffset
					+ (x - mMotionStartX);
			setOffsetX(newOffset);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if( currentPage == Page.MIDDLE && !mCanSlideToShowRight && x < mMotionStartX )
			{
				mMotionStartX = x;

				// restart velocity tracking from this point
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(event);
			}
			else
			{
				if (mVelocityTracker == null) {
					mVelocityTracker = VelocityTracker.obtain();
				}
				mVelocityTracker.addMovement(event);
			}

			int newOffset1 = mMotionStartMiddleViewLayoutOffset
					+ (x - mMotionStartX);

			setOffsetX(newOffset1);
			// toPage is +1 for a rightward decision, -1 for a leftward one, and 0 to stay.
			int toPage = 0;
			int pageWidth = mMiddleView.getWidth()
					- Math.max(mLeftBorderSize, mRightBorderSize);
			int offset = (x - mMotionStartX);
			// Travel past 40% of the page width decides by distance alone. Example: width 480 and
			// larger border 80 give pageWidth 400; a 170 px drag beats 160.
			if (Math.abs(offset) > pageWidth * 0.4) {
				if (offset > 0) {
					toPage = 1;
				} else {
					toPage = -1;
				}
			}
			// Otherwise a fling faster than mMinimumVelocity decides; the tracker is recycled and
			// cleared after its velocity is read.
			if (toPage == 0) {
				mVelocityTracker.computeCurrentVelocity(VELOCITY_UNITS,
						mMaximumVelocity);
				int velocity = (int) mVelocityTracker.getXVelocity();
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				if (Math.abs(velocity) > mMinimumVelocity) {
					if (velocity > 0) {
						toPage = 1;
					} else {
						toPage = -1;
					}
				}
			}
			// Rightward goes RIGHT to MIDDLE and otherwise to LEFT; leftward goes LEFT to MIDDLE
			// and otherwise to RIGHT. With the right page disabled, mTargetPage keeps its previous
			// value. No decision slides back to the current page.
			if (toPage > 0) {
				if (currentPage == Page.RIGHT) {
					mTargetPage = Page.MIDDLE;
				} else {
					mTargetPage = Page.LEFT;
				}
			} else if (toPage < 0) {
				if (currentPage == Page.LEFT) {
					mTargetPage = Page.MIDDLE;
				} else {
					if (mCanSlideToShowRight)
						mTargetPage = Page.RIGHT;
				}
			} else {
				mTargetPage = currentPage;
			}
			slideToPage(mTargetPage);
			break;
		default:
			break;
		}
		return ret;
	}
	
	/**
	 * Computes the middle panel's resting left edge for the page and animates to it, lasting one
	 * millisecond per pixel, capped at 200 ms. Example: width 480, left border 80, from 0 to LEFT
	 * is dx 400 for 200 ms; a 120 px move takes 120 ms.
	 */
	private void slideToPage(Page page)
	{
		getContext().sendBroadcast(
				new Intent(BROADCAST_INTENT_SCROLL_TO_PAGE).putExtra("page",
						page.ordinal()));
		isSliding = true;
		mTargetPage = page;
		int newOffset = 0;
		// LEFT leaves mLeftBorderSize of the middle panel visible at the right edge; RIGHT leaves
		// mRightBorderSize visible at the left edge.
		final int showLeftOffset = getWidth() - mLeftBorderSize;
		final int showMiddleOffset = 0;
		final int showRightOffset = mRightBorderSize - getWidth();
		switch (mTargetPage) {
		case MIDDLE:
			newOffset = showMiddleOffset;
			break;
		case LEFT:
			newOffset = showLeftOffset;
			break;
		case RIGHT:
			newOffset = showRightOffset;
			break;
		default:
			break;
		}
		int dx = newOffset - mMiddleView.getLeft();
		int time = Math.abs(dx);
		if (time > 200) {
			time = 200;
		}
		mScroller.startScroll(mMiddleView.getLeft(), 0, dx, 0, time);
		mHandler.post(mScrollerRunnable);
	}

	/**
	 * Each step applies the scroller's current x and posts itself again; the first run after the
	 * scroller finishes commits the page instead of posting.
	 */
	private Runnable mScrollerRunnable = new Runnable() {

		@Override
		public void run() {
			final Scroller scroller = mScroller;
			if (!scroller.isFinished()) {
				scroller.computeScrollOffset();
				final int offset = scroller.getCurrX();
				SlideMenuLayout.this.setOffsetX(offset);
				mHandler.postDelayed(this, FRAME_RATE);
			} else {
				performPageChanged(mTargetPage);
			}

		}

	};

	/**
	 * Steps like mScrollerRunnable, but when the overshoot finishes it places view in the middle
	 * panel by tag the same way showMiddlePage does, drops its reference, and starts slideToPage
	 * toward mTargetPage.
	 */
	private class SpringScrollerRunnable implements Runnable {

		private View view;

		@Override
		public void run() {
			final Scroller scroller = SlideMenuLayout.this.mScroller;
			if (!scroller.isFinished()) {

				scroller.computeScrollOffset();
				final int offset = scroller.getCurrX();
				SlideMenuLayout.this.setOffsetX(offset);
				mHandler.postDelayed(this, FRAME_RATE);
			} else {
				View targetView = null;
				for (int i = 0; i < mMiddleView.getChildCount(); i++) {
					View tempView = mMiddleView.getChildAt(i);
					if (tempView.getTag().equals(view.getTag())) {
						targetView = tempView;
					} else
						tempView.setVisibility(View.GONE);
				}
				if (targetView != null) {
					if (targetView != view) {
						mMiddleView.removeView(targetView);
						if (view.getParent() != null)
							((ViewGroup) view.getParent()).removeView(view);
						mMiddleView.addView(view);
					} else
						targetView.setVisibility(View.VISIBLE);
				} else {
					if (view.getParent() != null)
						((ViewGroup) view.getParent()).removeView(view);
					mMiddleView.addView(view);
				}
				view = null;
				slideToPage(mTargetPage);
			}

		}

		public void setView(View view) {
			this.view = view;
		}

	}

	/**
	 * Side panels stay fixed, the left at x 0 and the right starting at mRightBorderSize; only the
	 * middle panel moves. When idle it gets the same resting offset slideToPage uses for
	 * currentPage; during a slide it keeps its current left, so a relayout does not interrupt the
	 * animation.
	 */
	@Override
	protected void onLayout(boolean changed, final int l, final int t,
			final int r, final int b) {
		mLeftView.layout(0, 0, mLeftView.getMeasuredWidth(),
				mLeftView.getMeasuredHeight());
		mRightView.layout(mRightBorderSize, 0, mRightBorderSize
				+ mRightView.getMeasuredWidth(), mRightView.getMeasuredHeight());
		int x = 0;
		if (!isSliding){

			if(currentPage == Page.LEFT){
				x = getWidth() - mLeftBorderSize;
			}else if(currentPage == Page.RIGHT){
				x = mRightBorderSize - getWidth();
			}
		}else{
			x = mMiddleView.getLeft();
		}  
		mMiddleView.layout(x, 0, x + mMiddleView.getMeasuredWidth(),
				mMiddleView.getMeasuredHeight());
	}

	/**
	 * Each panel is measured at exactly this view's height. Width is bounded by the full width for
	 * the middle panel and by the width minus the border for side panels; example: width 480 and
	 * left border 80 give the left panel at most 400 px, the space uncovered on LEFT. MATCH_PARENT
	 * params stand in when a panel has none.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ViewGroup.LayoutParams lp;
		lp = mLeftView.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		mLeftView.measure(getChildMeasureSpec(
				MeasureSpec.makeMeasureSpec(getMeasuredWidth()
						- mLeftBorderSize, MeasureSpec.EXACTLY), 0, lp.width),
				getChildMeasureSpec(MeasureSpec.makeMeasureSpec(
						getMeasuredHeight(), MeasureSpec.EXACTLY), 0,
						getMeasuredHeight()));
		lp = mMiddleView.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}

		mMiddleView.measure(getChildMeasureSpec(
				MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
						MeasureSpec.EXACTLY), 0, lp.width),
				getChildMeasureSpec(MeasureSpec.makeMeasureSpec(
						getMeasuredHeight(), MeasureSpec.EXACTLY), 0,
						getMeasuredHeight()));
		lp = mRightView.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}

		mRightView.measure(getChildMeasureSpec(
				MeasureSpec.makeMeasureSpec(getMeasuredWidth()
						- mRightBorderSize, MeasureSpec.EXACTLY), 0, lp.width),
				getChildMeasureSpec(MeasureSpec.makeMeasureSpec(
						getMeasuredHeight(), MeasureSpec.EXACTLY), 0,
						getMeasuredHeight()));

	}

	public FrameLayout getLeftViewLayout() {
		return mLeftView;
	}

	public FrameLayout getRightViewLayout() {
		return mRightView;
	}

	public FrameLayout getMiddleViewLayout() {
		return mMiddleView;
	}

	/**
	 * Takes effect at the next measure, layout or slide; nothing requests a layout here.
	 */
	public void setLeftBorderSize(int size) {
		mLeftBorderSize = size;
	}

	public void setRightBorderSize(int size) {
		mRightBorderSize = size;
	}

	public int getLeftBorderSize() {
		return mLeftBorderSize;
	}

	public int getRightBorderSize() {
		return mRightBorderSize;
	}

	/**
	 * Returns the static page, so every instance reports the same value.
	 */
	public Page getCurrengPage() {
		return currentPage;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 return super.onKeyDown(keyCode, event);
	}
}
