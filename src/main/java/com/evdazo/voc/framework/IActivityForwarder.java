/*
 * Callback pair a module hands to IActivtyManager.startForwardActivity: the Activity to launch
 * from, plus the handler that receives its result.
 */
package com.evdazo.voc.framework;

import android.app.Activity;
import android.content.Intent;

/**
 * Module打开Activity转发接口
 */
public interface IActivityForwarder {
	/**
	 * 获取指定窗口
	 */
	public Activity getActivity();
	
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
