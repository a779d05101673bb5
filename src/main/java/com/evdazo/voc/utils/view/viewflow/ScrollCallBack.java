/*
 * Abstract callback with one no-argument method for subclasses to implement.
 */
package com.evdazo.voc.utils.view.viewflow;

public abstract class ScrollCallBack {
	public abstract void doScollCallBack();
}
