/*
 * Static helpers and shared constants for the app: hiding the soft keyboard from a background
 * thread, turning a second count or a timestamp string into display text, and converting dip to
 * pixels. getWiboTime reads its timestamp through getTimeSecFromStr, so both rely on the same
 * fixed positions: year at 0–3, month 5–6, day 8–9, hour 11–12 and minute 14–15. termid is the
 * only mutable state, a global that any caller can overwrite.
 */
package com.evdazo.voc.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Calendar;

/**
 * 通用 工具类
 * 
 */
public class Utils {

	public static String termid = "";
	
	public static final int fly_rom 						 = 4;			// rom类型
	
	public static final float gallery_scale 				 = 1.86f;		// h=0.r*w
	
	public static final int vip_user_flower_num 		     = 10;			// vip每日赠送的花朵数
	public static final int nomal_user_flower_num 		     = 1;			// 普通用户每日赠送的花朵数
	
	public static final int gameid 							 = 1;			// 游戏id

	/** 视频专辑 */
	public static final int FAVORITE_VIDEO = 0;
	/** 新闻 */
	public static final int FAVORITE_NEWS = 1;
	/** 商品 */
	public static final int FAVORITE_SHOP = 2;


	/** 下载中 */
	public static final int DOWN_ING  		  = 0;
	/** 下载完成 */
	public static final int DOWN_FINISH 	  = 1;
	/** 下载失败  */
	public static final int DOWN_FAIL   	  = 2;
	/** 下载视频  */
	public static final int DOWN_VIDEO   	  = 3;
	
	/** 播放 踩 赞 播放  */
	public static final int PLAY_NONE  		  = 10; // 播放
	public static final int PLAY_DING_CAI     = 11; // 播放 + 赞 + 踩
	
	/**
	 * 隐藏输入法
	 */
	public static void hideSoftKeybord(final Context context) {
		// The work runs off the UI thread, and context must be an Activity because it is cast to
		// one to find the focused view; any other Context throws ClassCastException inside the
		// thread.
		new Thread() {
			@Override
			public void run() {
				boolean done = false;
				// done is set to true on the first pass, so the body runs once and then the thread
				// sleeps 16 ms before ending.
				while (!done) {
					View view = ((Activity) context).getCurrentFocus();
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (view != null && imm != null) {
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					done = true;
					try {
						sleep(16);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Builds minutes and seconds text from a second count; for example, 125 gives tmp = 2, then
	 * 125 - 120 = 5, so the result is "2'5''", and 45 gives "0'45''".
	 */
	public static String getTimeFormat(int m_time) {
		String str = "";
		int tmp = m_time / 60;
		str += tmp + "'";
		if (tmp != 0)
			tmp = m_time - tmp * 60;
		else
			tmp = m_time;
		str += tmp + "''";
		return str;
	}

	/**
	 * 根据时间字符串与当前时间的差值生成显示用的时间文本
	 */
	public static String getWiboTime(String timeval) {
		// Dividing the seconds from getTimeSecFromStr by 60 makes timesec a count of minutes since
		// the epoch, so hour below is also a difference in minutes, not hours.
		int timesec = getTimeSecFromStr(timeval) / 60;

		Calendar tmpc = Calendar.getInstance();
		int currunttime = (int) (tmpc.getTimeInMillis() / 1000 / 60);
		int hour = currunttime - timesec;

		// Minutes since the epoch at today's local midnight, found by subtracting the hours and
		// minutes already elapsed today from the current minute count.
		int today_zero_sinc = currunttime - tmpc.get(Calendar.HOUR_OF_DAY)
				* 60 - tmpc.get(Calendar.MINUTE);

		String retstr;
		// A timestamp 30 minutes old gives hour = 30 and the first label. Anything under one
		// minute, including a time in the future, gives the fixed second label.
		if (hour <= 60) {
			if (hour >= 1)
				retstr = hour + "\ufffd\ufffd\ufffd\ufffd\u01f0";
			else
				retstr = "1\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
		} else {
			// An entry older than an hour but still after today's midnight shows only characters
			// 11–15, the hour and minute. Entries from earlier days show characters 5–15, from the
			// month to the minute.
			if (timesec > today_zero_sinc)
				retstr = "\ufffd\ufffd\ufffd\ufffd " + timeval.substring(11, 16);
			else
				retstr = timeval.substring(5, 16);
		}
		return retstr;
	}

	/**
	 * 将一个str的时间转换为系统时间 单位为秒
	 */
	public static int getTimeSecFromStr(String timeStr) {
		if (timeStr == null || timeStr.trim().equals(""))
			return 0;
		// Because the positions are fixed, a shorter string throws StringIndexOutOfBoundsException
		// and non-digits throw NumberFormatException; the month is lowered by one because Calendar
		// months start at zero.
		int year = Integer.parseInt(timeStr.substring(0, 4));
		int month = Integer.parseInt(timeStr.substring(5, 7)) - 1;
		int day = Integer.parseInt(timeStr.substring(8, 10));
		int hour = Integer.parseInt(timeStr.substring(11, 13));
		int min = Integer.parseInt(timeStr.substring(14, 16));

		Calendar c = Calendar.getInstance();
		// set does not touch seconds and milliseconds, so those keep their values from the current
		// time, and the division then drops the milliseconds.
		c.set(year, month, day, hour, min);

		return (int) (c.getTimeInMillis() / 1000);
	}

	/**
	 * 空函数
	 */
	public static void onResumeCode(Activity act) {
	}

	/**
	 * 空函数
	 */
	public static void onPauseCode(Activity act) {
	}

	public static int dip2px(Context context, int dipValue) {
		int result = dipValue;
		try {
			float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 before truncating rounds to the nearest pixel; density 1.5 and 10 dip
			// give 15.5, which becomes 15, and a failed lookup returns the dip value unchanged.
			result = (int) (0.5 + scale * dipValue);
		} catch (Exception e) {
			result = dipValue;
		}
		return result;
	}

}
