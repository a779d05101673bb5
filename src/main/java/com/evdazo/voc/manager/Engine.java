/*
 * Collects static helpers used across modules: package version, storage and network state, device
 * strings, activity counting, URL launching, stats posting, object caching in private files, and
 * resolving the main login platform. The single instance only carries the IActivtyManager that
 * callers register. The platform codes returned by getType drive both isCheckboxVisible and
 * checkIfMainAccountExpire, so all three must agree on the codes.
 */
package com.evdazo.voc.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.evdazo.voc.Constants;
import com.evdazo.voc.framework.IActivtyManager;
import com.evdazo.voc.module.sing.SingConstants;
import com.evdazo.voc.module.sing.StorageUtils;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.authentication.mail139.Mail139Manager;
import com.evdazo.voc.utils.authentication.qq.QQLoginActivity;
import com.evdazo.voc.utils.authentication.renren.RenrenManager;
import com.evdazo.voc.utils.authentication.sinaweibo.SinaWeiboManager;
import com.evdazo.voc.utils.authentication.tencentweibo.ShareTencentWeiboActivity;
import com.evdazo.voc.utils.net.Response;
import com.evdazo.voc.utils.net.ResponseJsonClient;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.List;

/**
 * 全局引擎：设备、版本、网络信息和各模块共用的操作。
 */
public class Engine {

	private static Engine instance;

	/**
	 * Null until setActivityManager is called; getActivityManager returns whatever was last set.
	 */
	private IActivtyManager activityManager;

	public static Engine getInstance() {
		if (instance == null) {
			instance = new Engine();
		}
		return instance;
	}

	public void setActivityManager(IActivtyManager activityManager) {
		this.activityManager = activityManager;
	}

	public IActivtyManager getActivityManager() {
		return activityManager;
	}

	/**
	 * 创建存储目录
	 */
	public static void init(Context context) {
		// A failure to create the folders is only logged, so init never throws.
		try {
			StorageUtils.mkdir();
		} catch (Exception e) {
			LogManager.logEx(e);
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			LogManager.logEx(e);
			// 0 means the lookup failed; it is not a real version code.
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			LogManager.logEx(e);
			return "";
		}
	}

	public static boolean IsCanUseSdCard() {
		// True only for MEDIA_MOUNTED, so storage mounted read-only counts as unusable.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean hasSDCard() {
		return IsCanUseSdCard();
	}

	/**
	 * SD卡可用字节数
	 */
	public static long getAvailaleSize() {
		// Reports bytes available to the app on the external storage volume, not its total size.
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes();
	}

	public static boolean hasInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null and so false; "connected" means a link is up, not that the
		// server answers.
		return info != null && info.isConnected();
	}

	public static String getUa() {
		// For example, model "X1" on release "4.4" gives "X1_4.4".
		return Build.MODEL + "_" + Build.VERSION.RELEASE;
	}

	public static String getUaForUrl() {
		try {
			// Encoding makes spaces in model names safe inside a query string; an encoding failure
			// gives "".
			return URLEncoder.encode(getUa(), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMSI(Context context) {
		String imsi = null;
		try {
			imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		} catch (Exception e) {
			LogManager.logEx(e);
		}
		// No SIM, a missing permission or an exception all give "".
		return imsi == null ? "" : imsi;
	}

	/**
	 * 当前任务中的窗口数
	 */
	public static int getActivityCount(Context context) {
		// Asks only for the top task; returns 0 when none is reported.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return tasks == null || tasks.isEmpty() ? 0 : tasks.get(0).numActivities;
	}

	public static boolean hasLogin(Context context) {
		return !StringUtil.isNullOrEmpty(Constants.userId);
	}

	/**
	 * 网页地址加上用户和客户端参数
	 */
	public static String getUrlWithClientPar(String url, int width, int height) {
		// For example, "a?b=1" with 480×800 gives "a?b=1&accountid=<userId>&width=480&height=800"
		// followed by the common parameters; a URL without "?" gets "?" instead. Before login,
		// accountid is empty.
		return url + (url.contains("?") ? "&" : "?") + "accountid=" + Constants.userId
				+ "&width=" + width + "&height=" + height + Response.getCommenPar();
	}

	/**
	 * 用浏览器打开网页。调用者可能传入 application context，所以在新任务中打开。
	 */
	public static void viewUrl(Context context, String url, String title) {
		viewUrl(context, url, title, true);
	}

	public static void viewUrl(Context context, String url, String title, boolean flag) {
		try {
			// A bad URI or the lack of an app to handle it is logged instead of thrown.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			LogManager.logEx(e);
		}
	}

	public static void openDownload(Context context, String url) {
		viewUrl(context, url, "");
	}

	public static void startSecondActivity(Context context, Intent intent) {
		// A non-activity context cannot start an activity without NEW_TASK; activities keep the
		// current task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void shareMsg(Activity activity, String msg) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		// The chooser lists every app that accepts plain text.
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}

	/**
	 * 统计计数，type：10 视频播放，15 伴奏下载
	 */
	public static void addStatisticsCount(String objId, int type) {
		// Before login, the request carries an empty accountid.
		ContentValues cv = new ContentValues();
		cv.put("accountid", Constants.userId);
		cv.put("objid", objId);
		cv.put("type", type);
		ResponseJsonClient.post(SingConstants.ADD_CLICK_COUNT, cv, false, new JsonHttpResponseHandler());
	}

	/**
	 * 暂停其它音乐应用的播放
	 */
	public static void pauseOtherMusic(Context context) {
		// Players that listen for this action pause; others ignore the broadcast.
		Intent intent = new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", "pause");
		context.sendBroadcast(intent);
	}

	public static void saveCacheFile(Context context, String key, Serializable obj) {
		ObjectOutputStream out = null;
		try {
			// MODE_PRIVATE replaces any earlier file with the same key in the app's files folder;
			// an object that is not fully serializable makes writeObject throw, and the error is
			// logged.
			out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE));
			out.writeObject(obj);
		} catch (Exception e) {
			LogManager.logEx(e);
		} finally {
			try {
				// Errors on close are ignored, so the method never throws.
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 读取 saveCacheFile 保存的对象，没有时返回 null
	 */
	public static Object getCacheFile(Context context, String key) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(context.openFileInput(key));
			// A missing file, corrupt data or changed classes all return null, the same as never
			// saved; callers cast the result themselves.
			return in.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 主绑定平台：2 新浪微博，3 腾讯微博，4 QQ，6 139邮箱，7 人人，1 本站账号。
	 * 没有记录时取已绑定的第一个平台。
	 */
	public static String getType(Context context) {
		// A stored main platform wins. Otherwise the platforms are checked in this fixed order, so
		// when several are bound the earliest wins: with both SinaWeiboManager and QQ logged in
		// and nothing stored, the result is "2".
		String type = new PreferencesManager(context).getMainBindPlatform();
		if (!StringUtil.isNullOrEmpty(type)) {
			return type;
		}
		if (SinaWeiboManager.hasLogin(context)) {
			return "2";
		}
		if (!StringUtil.isNullOrEmpty(ShareTencentWeiboActivity.getOpenId(context))) {
			return "3";
		}
		if (!StringUtil.isNullOrEmpty(QQLoginActivity.getOpenId(context))) {
			return "4";
		}
		if (Mail139Manager.hasLogin(context)) {
			return "6";
		}
		// A current uid of 0 means no Renren login.
		if (RenrenManager.getRenren(context).getCurrentUid() != 0) {
			return "7";
		}
		return "1";
	}

	/**
	 * 主账号是可重新登录的微博或QQ时显示同步选项
	 */
	public static boolean isCheckboxVisible(Context context) {
		String type = getType(context);
		// Codes 6, 7 and 1 hide the option.
		return "2".equals(type) || "3".equals(type) || "4".equals(type);
	}

	/**
	 * 主账号的授权是否仍然有效（有效时返回 true）。只检查可重新登录的新浪微博、腾讯微博和QQ，其它平台视为有效。
	 */
	public static boolean checkIfMainAccountExpire(Activity activity) {
		String type = getType(activity);
		// For example, a stored "4" defers to QQLoginActivity.hasLogin, while "6" always returns
		// true.
		if ("2".equals(type)) {
			return SinaWeiboManager.isLoginValid(activity);
		} else if ("3".equals(type)) {
			return !StringUtil.isNullOrEmpty(ShareTencentWeiboActivity.getOpenId(activity));
		} else if ("4".equals(type)) {
			return QQLoginActivity.hasLogin(activity);
		}
		return true;
	}
}
