/*
 * Vertical container with a zero-height header above a weighted content view and an optional
 * zero-height footer below it. Touch interception picks a pull mode once the finger passes the
 * touch slop and the subclass says the content sits at its edge. Moves then set the header or
 * footer height to half the drag distance. On release, a height of at least 60dp locks the
 * container into refreshing and calls the listener. While refreshing, all touches are ignored
 * until onRefreshComplete collapses both views.
 */
package com.evdazo.voc.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdazo.voc.R;
import com.evdazo.voc.utils.Utils;

/**
 * 下拉刷新 / 上拉加载容器：头部在内容视图之上，可选的底部在其下。
 * 拉动距离的一半即头部（底部）高度，松手时高度达到 60dp 则进入刷新并回调 onRefresh。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Receives MODE_PULL_DOWN or MODE_PULL_UP once per completed pull.
	 */
	public interface OnRefreshListener {
		/** @param refresh_mode 1 下拉刷新，2 上拉加载 */
		void onRefresh(int refresh_mode);
	}

	public static final int MODE_PULL_DOWN = 1;
	public static final int MODE_PULL_UP = 2;
	/**
	 * The drag distance is divided by this, so 240px of finger travel gives a 120px header.
	 */
	private static final float FRICTION = 2.0f;
	private static final int STATE_PULL = 0;
	private static final int STATE_RELEASE = 1;
	private static final int STATE_REFRESHING = 2;

	/**
	 * Indexed as [mode - 1][state], so row 0 holds the pull-down texts and row 1 the pull-up
	 * texts.
	 */
	private final String[][] mLabels = { { "下拉刷新", "松开刷新", "正在刷新..." }, { "上拉加载更多", "松开加载", "正在加载..." } };
	private final T mRefreshableView;
	protected final View mHeader;
	private View mFooter;
	private final int mRefreshHeight;
	private final int mTouchSlop;
	protected boolean mPullEnabled = true;
	private boolean mRefreshing = false;
	/**
	 * 0 while no pull is under way; once a move decides it, it stays fixed until release resets
	 * it.
	 */
	private int mMode = 0;
	private float mDownY;
	private OnRefreshListener mOnRefreshListener;

	protected PullToRefreshBase(Context context, AttributeSet attrs, boolean pullUp) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshHeight = Utils.dip2px(context, 60);
		// Called from this constructor, before any field of the subclass is initialised, so
		// implementations must not read their own fields.
		mRefreshableView = createRefreshableView(context, attrs);
		mHeader = LayoutInflater.from(context).inflate(R.layout.framework_pull_to_refresh_header_new, null);
		addHeader(mHeader);
		// Weight 1 with height 0 lets the content take all space the zero-height header and footer
		// leave.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		if (pullUp) {
			mFooter = LayoutInflater.from(context).inflate(R.layout.framework_pull_to_refresh_header_new, null);
			addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		}
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected boolean isReadyForPullUp() {
		return false;
	}

	/** 头部默认放在内容视图之上；列表可改为放进列表里 */
	protected void addHeader(View header) {
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected static boolean isFirstItemVisible(AbsListView lv) {
		// An empty list counts as scrolled to the top.
		return lv.getChildCount() == 0 || lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	/** 松手触发刷新时调用 */
	protected void onPulled(int mode) {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(mode);
		}
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setPullLabel(String label) {
		// Assigning through both rows makes one label serve pull-down and pull-up alike.
		mLabels[0][STATE_PULL] = mLabels[1][STATE_PULL] = label;
	}

	public void setReleaseLabel(String label) {
		mLabels[0][STATE_RELEASE] = mLabels[1][STATE_RELEASE] = label;
	}

	public void setRefreshingLabel(String label) {
		mLabels[0][STATE_REFRESHING] = mLabels[1][STATE_REFRESHING] = label;
	}

	public void setLoadingTextColor(int color) {
		((TextView) mHeader.findViewById(R.id.pull_to_refresh_text)).setTextColor(color);
		if (mFooter != null) {
			((TextView) mFooter.findViewById(R.id.pull_to_refresh_text)).setTextColor(color);
		}
	}

	/**
	 * 进入刷新状态，不回调监听器。showHeader 为 true 时显示头部。
	 */
	public void setRefreshing(boolean showHeader) {
		// Always uses the header and never calls the listener; touches stay ignored until
		// onRefreshComplete.
		mRefreshing = true;
		showState(MODE_PULL_DOWN, STATE_REFRESHING);
		setLoadingHeight(mHeader, showHeader ? mRefreshHeight : 0);
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		setLoadingHeight(mHeader, 0);
		if (mFooter != null) {
			setLoadingHeight(mFooter, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mPullEnabled || mRefreshing) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mMode = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && mMode == 0) {
			float dy = ev.getY() - mDownY;
			if (dy > mTouchSlop && isReadyForPullDown()) {
				mMode = MODE_PULL_DOWN;
			} else if (-dy > mTouchSlop && mFooter != null && isReadyForPullUp()) {
				mMode = MODE_PULL_UP;
			}
		}
		// Returning true takes the rest of the gesture away from the child view.
		return mMode != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPullEnabled || mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Records mDownY and clears the mode; returning true is what delivers the later moves
			// here.
			onInterceptTouchEvent(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (onInterceptTouchEvent(ev)) {
				// Math.max clamps a drag in the opposite direction to 0 instead of a negative
				// height.
				int height = (int) Math.max(0, (mMode == MODE_PULL_UP ? mDownY - ev.getY() : ev.getY() - mDownY) / FRICTION);
				setLoadingHeight(loadingView(), height);
				showState(mMode, height >= mRefreshHeight ? STATE_RELEASE : STATE_PULL);
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mMode != 0) {
				release();
				return true;
			}
		}
		return false;
	}

	private void release() {
		// The view is read before mMode is cleared, because loadingView depends on mMode.
		View v = loadingView();
		int mode = mMode;
		mMode = 0;
		// The height set by the last move decides: at or above mRefreshHeight it refreshes,
		// otherwise it collapses.
		if (v.getLayoutParams().height >= mRefreshHeight) {
			mRefreshing = true;
			setLoadingHeight(v, mRefreshHeight);
			showState(mode, STATE_REFRESHING);
			onPulled(mode);
		} else {
			setLoadingHeight(v, 0);
		}
	}

	private View loadingView() {
		return mMode == MODE_PULL_UP ? mFooter : mHeader;
	}

	private void showState(int mode, int state) {
		// mode must be 1 or 2, since it indexes mLabels after subtracting 1.
		View v = mode == MODE_PULL_UP ? mFooter : mHeader;
		((TextView) v.findViewById(R.id.pull_to_refresh_text)).setText(mLabels[mode - 1][state]);
		v.findViewById(R.id.pull_to_refresh_progress).setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
	}

	private static void setLoadingHeight(View v, int height) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.height = height;
		v.setLayoutParams(lp);
	}
}
