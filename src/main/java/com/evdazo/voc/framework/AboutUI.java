/*
 * Shows an about screen whose version label comes from Engine.getVersionName plus a fixed suffix.
 * initUIResource sets up the frame and toolbar first, then calls initUIData, which needs
 * versionName to have been found already.
 */
package com.evdazo.voc.framework;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.R;
import com.evdazo.voc.manager.Engine;

public class AboutUI extends BaseActivity 
{
	private TextView versionName;
	
	@Override
	public void initUIResource() 
	{
		super.initUIResource();
		setFrameContentView(R.layout.framework_about);
		tbShowButtonLeft(true);
		tbSetBarTitleText("关于");
		versionName = (TextView) findViewById(R.id.setting_about_version_name);
		initUIData();
	}

	public void initUIData() 
	{
		versionName.setText(Engine.getVersionName(getApplicationContext()) + "公测版"); 
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDown = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			isDown = true;
			finish();
		} else {
			isDown = super.onKeyDown(keyCode, event);
		}
		return isDown;
    }
}
