/*
 * Keeps http, https and file links inside the WebView and hands every other scheme to an
 * ACTION_VIEW Intent.
 */
package com.evdazo.voc.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页里的 http 和本地文件链接在当前 WebView 中打开；其他链接（如应用自己的 voc:// 链接）交给 Intent 打开
 */
public class CustomWebViewClient extends WebViewClient {
	private Activity mActivity;

	public CustomWebViewClient(Activity activity) {
		mActivity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The prefix test also matches https; returning false lets the WebView load the page
		// itself.
		if (url.startsWith("http") || url.startsWith("file")) {
			return false;
		}
		try {
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			LogManager.logEx(e);
		}
		// True even when no activity handled the link, so the WebView never tries to load an
		// unknown scheme.
		return true;
	}
}
