/*
 * Navigation contract for a home container: start a window by class (optionally with a level
 * flag), through a forwarder, or from the system top, and return home or back.
 */
package com.evdazo.voc.framework;

import android.content.Context;
import android.content.Intent;

/**
 *         Home页面：
 */
public interface IActivtyManager {

	public Context getContext();
	
	/**
	 * 开启窗口
	 */
	public void startNewActivity(Class<?> _classname, Intent _intent);
	
	/**
	 * 开启窗口
	 * @param _flag 窗口级别标志
	 */
	public void startNewActivity(Class<?> _classname, Intent _intent,int _flag);
	
	public void startForwardActivity(IActivityForwarder forword,Intent intent,int flag);
	
	/**
	 * 开启窗口，基于系统顶层打开
	 */
	public void startTopActivity(Class<?> _classname, Intent _intent);  
	
	/**
	 * 返回主页面
	 */
	public void goHome();  

	/**
	 * 返回上一页面
	 */
	public void goBack();  
	

}
