/*
 * Single-method hook that the background tasks call with their result.
 */
package com.evdazo.voc.module.video;

public abstract class CallBack {
	public abstract void doCallBack(Object result);
}
