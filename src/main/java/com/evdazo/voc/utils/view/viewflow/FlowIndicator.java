/*
 * Contract for an indicator bound to a ViewFlow that receives its view-switch and scroll
 * callbacks.
 */
package com.evdazo.voc.utils.view.viewflow;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	void setViewFlow(ViewFlow view);

	void onScrolled(int h, int v, int ho, int vo);
}
