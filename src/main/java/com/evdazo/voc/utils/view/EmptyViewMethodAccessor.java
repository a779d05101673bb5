/*
 * Declares two ways to set a view's empty view, one public and one internal.
 */
package com.evdazo.voc.utils.view;

import android.view.View;

public interface EmptyViewMethodAccessor {
	void setEmptyViewInternal(View emptyView);
	void setEmptyView(View emptyView);
}
