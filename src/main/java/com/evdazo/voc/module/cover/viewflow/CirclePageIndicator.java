/*
 * Draws page dots for a ViewPager, sending every count or page change through notifyDataSetChanged
 * to setDots. setViewPager makes the indicator the pager's own page-change listener.
 * onPageSelected stores the page and redraws, and all three callbacks are passed on to an optional
 * listener from setOnPageChangeListener. setViewPager must be called before setCurrentItem, since
 * setCurrentItem reads mViewPager without a null check.
 */
package com.evdazo.voc.module.cover.viewflow;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.evdazo.voc.utils.view.viewflow.CircleFlowIndicator;

/**
 * ViewPager 的圆点指示器。setCompatibilitySlide(true) 用于循环翻页的 ViewPager：
 * 圆点数为 setItemCount 给出的实际条目数，当前点为 页码 % 条目数；否则圆点数为适配器的页数。
 */
public class CirclePageIndicator extends CircleFlowIndicator implements PageIndicator {

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private boolean mCompatibilitySlide = false;
	/**
	 * Dot count used when compatibility slide is on or no adapter can be reached; it is 0 until
	 * setItemCount is called.
	 */
	private int mItemCount = 0;
	private int mCurrentPage = 0;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCompatibilitySlide(boolean compatibilitySlide) {
		mCompatibilitySlide = compatibilitySlide;
		notifyDataSetChanged();
	}

	public void setItemCount(int itemCount) {
		mItemCount = itemCount;
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This takes the pager's single listener slot, so other code that wants the page callbacks
		// must register through setOnPageChangeListener to keep getting them.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// a jump: a looped pager's start lies far from the page shown, too far to scroll to
		mViewPager.setCurrentItem(item, false);
		mCurrentPage = item;
		notifyDataSetChanged();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// Example: a looped pager whose adapter reports a large count, with setItemCount(5). With
		// slide on it shows 5 dots; with slide off it shows the adapter's count. With no pager or
		// no adapter it falls back to 5 in either mode.
		boolean byAdapter = !mCompatibilitySlide && mViewPager != null && mViewPager.getAdapter() != null;
		setDots(byAdapter ? mViewPager.getAdapter().getCount() : mItemCount, mCurrentPage);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		notifyDataSetChanged();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
