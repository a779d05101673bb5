package com.evdazo.voc.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class TTWebView extends WebView {

	public TTWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
