package com.evdazo.voc.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evdazo.voc.R;
import com.evdazo.voc.refreshlistview.PullToRefreshBase;

/**
 * 只能下拉刷新的容器，回调不带模式。拉动与松手的规则同 PullToRefreshBase。
 */
public abstract class PullToRefreshBaseNew<T extends View> extends PullToRefreshBase<T> {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mListener;

	protected PullToRefreshBaseNew(Context context, AttributeSet attrs) {
		super(context, attrs, false);
	}

	@Override
	protected void onPulled(int mode) {
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public OnRefreshListener getOnRefreshListener() {
		return mListener;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		mPullEnabled = enabled;
	}

	public void setRefreshing() {
		setRefreshing(true);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		TextView tv = (TextView) mHeader.findViewById(R.id.pull_to_refresh_sub_text);
		tv.setText(label);
		tv.setVisibility(VISIBLE);
	}
}
