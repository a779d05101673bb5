/* Stand-in for com.baidu.mobstat.StatService of the Baidu Mobile Statistics SDK: counts nothing, sends nothing. */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label, int count) {
	}
}
