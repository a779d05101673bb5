/*
 * Response handler that routes every callback to the main thread and writes successful replies to
 * the per-request cache file. AsyncHttpClient.post sets cacheFile, then sendCacheMessage delivers
 * the old reply. handleSuccessMessage saves the new one.
 */
package com.evdazo.voc.utils.async_http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evdazo.voc.utils.FileUtils;
import com.evdazo.voc.utils.LogManager;

import java.io.File;

/**
 * loopj 的回调，加上缓存回调 onCache。所有回调都在主线程执行（页面在回调里更新界面）。
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	/**
	 * Bound to the main Looper, so handlers can be created on any thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** 本次请求的缓存文件，不缓存时为 null */
	String cacheFile;

	/**
	 * 缓存的上次回复，在请求之前回调
	 */
	public void onCache(String content) {
	}

	void sendCacheMessage(final String content) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onCache(content);
			}
		});
	}

	void saveCache(String content) {
		// Skipped when caching is off for this request or there is no content.
		if (cacheFile == null || content == null) {
			return;
		}
		try {
			new File(cacheFile).getParentFile().mkdirs();
			FileUtils.writeFile(content, cacheFile, "utf-8");
		} catch (Exception e) {
			LogManager.logEx(e);
		}
	}

	@Override
	protected void handleSuccessMessage(int statusCode, String content) {
		// Saved before the subclass callbacks run.
		saveCache(content);
		super.handleSuccessMessage(statusCode, content);
	}

	// loopj runs a message on the creating thread's Looper, or on the request thread when that
	// thread has none; here every message goes to the main thread.
	@Override
	protected void sendMessage(final Message msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				handleMessage(msg);
			}
		});
	}
}
