/*
 * Activity that shows the news home layout, which is set before the base class onCreate runs.
 */
package com.evdazo.voc.module.news;

import android.os.Bundle;

import com.evdazo.voc.R;
import com.evdazo.voc.framework.SlideBaseActivity;

public class HomePage extends SlideBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_news_homepage);
		
		super.onCreate(savedInstanceState);
	}
	
}
