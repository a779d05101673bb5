package com.evdazo.voc.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具类
 */
public class DateTimeUtil {
	/**
	 * 获得相对当前时间格式化后的日期
	 * 
	 * @param context
	 * @param when
	 *            相对时间数值
	 * @param fullFormat
	 *            是否返回完整格式
	 * @return
	 */
	public static String getCompareDateStr(Context context, long when, boolean fullFormat) {
		// Picks one display granularity from how far "when" is from now: another year shows date
		// and year, another day this year shows date only, today shows time only.
		Time then = new Time();
		then.set(when);
		Time now = new Time();
		now.setToNow();

		// Basic settings for formatDateTime() we want for all cases.
		int format_flags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_ABBREV_ALL;

		// If the message is from a different year, show the date and year.
		if (then.year != now.year) {
			format_flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
		} else if (then.yearDay != now.yearDay) {
			// If it is from a different day than today, show only the date.

			format_flags |= DateUtils.FORMAT_SHOW_DATE;
		} else {
			// Otherwise, if the message is from today, show the time.
			format_flags |= DateUtils.FORMAT_SHOW_TIME;
		}

		// Full format shows both date and time.
		if (fullFormat)
			format_flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;

		return DateUtils.formatDateTime(context, when, format_flags);
	}

	/**
	 * 根据指定格式格式化时间
	 * @param format 格式
	 * @param dateTimeStr 格式化源时间
	 * @return
	 */
	public static String getTimeString(String format, String dateTimeStr) {

		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(dateTimeStr);
	}
	
	/**
	 * 根据指定格式格式化时间
	 * @param format 格式
	 * @param dateTime 格式化源时间
	 * @return
	 */
	public static String dateToString(String format, Date dateTime) {
		// An empty format falls back to "yyyy-MM-dd HH:mm:ss" and a null date to now. A null
		// format throws inside the try, so the result is "".
		if("".equals(format)){
			format="yyyy-MM-dd HH:mm:ss";
		}
		if(dateTime==null){
			dateTime = new Date();
		}
		String date = "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			date = formatter.format(dateTime);
		} catch (Exception ex) {
			
		}
		return date;
	}

	/**
	 * 获得相对当前时间格式化后的日期
	 * 
	 * @param context
	 * @param dateTime
	 *            相对时间数值
	 * @return
	 */
	public static String getCompareDateStr(Context context, long dateTime) {
		// Today shows 24-hour time, another year shows "yyyy/MM/dd", and any other day this year
		// shows the locale date.
		Time then = new Time();
		then.set(dateTime);
		Time now = new Time();
		now.setToNow();
		// If the message is from a different year, show the date and year.
		String simpleDate = null;
		// isToday is tested before the year, so today's timestamps always get a time.
		if (DateUtils.isToday(dateTime)) {

			simpleDate = DateUtils.formatDateTime(context, dateTime, DateUtils.FORMAT_24HOUR
					| DateUtils.FORMAT_SHOW_TIME);// "HH:mm"
		} else if (then.year != now.year) {

			simpleDate = (String) android.text.format.DateFormat.format("yyyy/MM/dd", dateTime);
		} else {
			simpleDate = DateUtils.formatDateTime(context, dateTime, DateUtils.FORMAT_SHOW_DATE);
		}

		return simpleDate;
	}

	/**
	 * 根据指定格式格式化时间
	 * @param format 格式
	 * @param date 格式化源时间
	 * @return
	 */
	public static String getTimeString(String format, long date) {
		Date dt = new Date(date);
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(dt);
	}

	/**
	 * 获得时间的相对字符串
	 * 
	 * @param date
	 * @return
	 */
	public static String getCompareTimeStr(Date date) {
		Date currentDate = new Date();
		long milliseconds = currentDate.getTime() - date.getTime();
		currentDate.setHours(23);// closetime
		currentDate.setMinutes(59);
		currentDate.setSeconds(59);
		// "Same day" means less than 24 hours ago (86,400,000 ms), not the same calendar day. For
		// example, 90,000 ms gives "1分前" and 7,200,000 ms gives "2小时前".
		Boolean isSameDay = milliseconds / (1 * 24 * 60 * 60 * 1000) == 0;
		String dateStr = null;
		if (isSameDay) {
			if (milliseconds < (1 * 1 * 60 * 1000))
				dateStr = milliseconds / 1000 + "秒前";
			else if (milliseconds < (60 * 60 * 1000))
				dateStr = milliseconds / (60 * 1000) + "分前";
			else
				dateStr = milliseconds / (60 * 60 * 1000) + "小时前";
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.ENGLISH);
			dateStr = dateFormat.format(date);
		}

		return dateStr;
	}

	/**
	 * 获得时间的相对字符串
	 * 
	 * @param date
	 * @return
	 */
	public static String getCompareTimeStr(long date) {
		return getCompareTimeStr(new Date(date));
	}
	
	/**
	 * 将字符串时间，根据指定时间格式，转换成日期DATE
	 * @param strDateFormat 时间格式
	 * @param strTime 时间字符串
	 * @return
	 */
	public static Date getDataBydateStr(String strDateFormat, String strTime) {
		// Returns null when the string does not parse or the pattern is invalid. Callers must
		// check for it.
		Date result = null;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat);
			result = dateFormat.parse(strTime);
		} catch (Exception ex) {

		}
		return result;
	}
	
	/**
	 * 将秒数转换为HH:mm：ss格式时间
	 * @param second 秒数
	 * @return
	 */
	public static String getTime(int second) {

		// Below one hour the result is mm:ss, otherwise HH:mm:ss. For example, 125 gives "02:05"
		// and 3725 gives "01:02:05". Hours are not capped, so 360000 gives "100:00:00".
		String time = "";
		if (second < 60 * 60) {
			int seconds = second % 60;// 秒
			int minutes = second / 60;// 分钟
			time = padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
		} else {
			int seconds = second % 60;// 秒
			int minutes = second / 60 % 60;// 分钟
			int hours = second / 60 / 60;// 小时
			time = padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
		}
		return time;
	}
	
	/**
	 * Left-pads one digit to two, so 7 gives "07". Values of 10 or more are unchanged.
	 */
	private static String padTwoDigits(int s) {
		return s < 10 ? "0" + String.valueOf(s) : String.valueOf(s);
	}
}
