/*
 * Receives upload status messages on its Looper's thread and turns each known what code into a
 * call to a hook that does nothing unless a subclass overrides it; uploadBreakpoint sends these
 * codes starting with START and ending with FINISH.
 */
package com.evdazo.voc.utils;

import android.os.Handler;
import android.os.Message;

/**
 * 文件上传Handler
 * 
 */
public class FileUploadHander extends Handler {
	
	/** 成功响应 */
	public static final int SUCCESS_MESSAGE = 0;
	/** 失败响应 */
	public static final int FAILURE_MESSAGE = 1;
	/** 开始响应 */
	public static final int START_MESSAGE = 2;
	/** 完成响应 */
	public static final int FINISH_MESSAGE = 3;
	/** 上传进度响应 */
	public static final int PROGRESS_MESSAGE = 4;

	@Override
	public void handleMessage(Message msg) {
		// The obj casts must match the sender: String for success and failure, Integer for
		// progress.
		switch (msg.what) {
		case SUCCESS_MESSAGE:
			onSuccess((String) msg.obj);		
			break;
		case FAILURE_MESSAGE:		
			onFail((String) msg.obj);
			break;
		case START_MESSAGE:
			onStart();
			break;
		case FINISH_MESSAGE:
			onFinish();
			break;
		case PROGRESS_MESSAGE:
			onProgress((Integer) msg.obj);
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}

	/**
	 * 成功响应方法
	 * 
	 * @param result
	 */
	protected void onSuccess(String result) {

	}

	protected void onFail(String message) {

	}

	protected void onStart() {

	}

	protected void onFinish() {

	}

	protected void onProgress(int progress) {

	}
}
