/*
 * Builds an Intent that opens an APK file with the package installer's MIME type.
 */
package com.evdazo.voc.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Activity 相关工具类
 */
public class ActivityUtil {

	/**
	 * 安装 apk 的 Intent
	 */
	public static Intent getAPKFileIntent(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Required when the Intent is started from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		return intent;
	}
}
