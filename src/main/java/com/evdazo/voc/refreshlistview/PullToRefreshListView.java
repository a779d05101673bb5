/*
 * Pull-to-refresh list with a footer for pull-up loading. The ListView is built from the same
 * attributes, and its edge tests feed the base class's gesture decisions.
 */
package com.evdazo.voc.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的列表。头部和底部不在列表里，列表位置即数据位置。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs, true);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		// Gives the list the standard list id.
		lv.setId(android.R.id.list);
		return lv;
	}

	public ListView getAdapterView() {
		return getRefreshableView();
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isFirstItemVisible(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView lv = getRefreshableView();
		int last = lv.getChildCount() - 1;
		// Ready when the last adapter item is visible and its bottom is within the bottom padding;
		// an empty list always counts as ready.
		return last < 0 || lv.getLastVisiblePosition() == lv.getCount() - 1 && lv.getChildAt(last).getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}
}
