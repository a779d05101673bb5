/*
 * Keeps app-wide static state: server addresses, storage folders under the external storage root's
 * voc folder, the current user, the device id, the version and the channel. The static block
 * computes the paths at class load. InitValue recomputes them and then loads user and device id
 * through PreferencesManager and channel and verify key from manifest meta-data. hasUpdate keeps a
 * per-run record of which screen and module pairs have already been refreshed.
 */
package com.evdazo.voc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局常量：服务器地址、存储目录和当前用户、设备的信息。InitValue 在启动和每次登录、注销后重新读取。
 */
public class Constants {

	/** 模块接口服务器 */
	public static final String MODULE_INTERFACE_SERVER = "http://api.example/";
	/** 中心接口服务器 */
	private static final String CENTRAL_INTERFACE_SERVER = "http://api.example/";

	/** 视频列表 */
	public static final String INTERFACE_VIDEO_GET_LIVE_LIST = MODULE_INTERFACE_SERVER + "video/GetVideoList";
	/** 当前播放的视频地址 */
	public static String INTERFACE_VIDEO_PLAYURL = "";

	/** 当前用户，未登录时为 "" */
	public static String userId = "";
	/**
	 * The device id is saved through PreferencesManager once found, so later runs reuse it instead
	 * of querying again.
	 */
	public static String imei = "";
	/**
	 * 请求签名（Md5Verify）的密钥，与服务器约定。取自 manifest 的 meta-data VERIFY_PASSWORD，没有时用此默认值。
	 */
	public static String password = "voc_password";
	/**
	 * Set from Engine.getVersionName, which gives "" when the lookup fails.
	 */
	public static String version = "";
	/**
	 * Filled from the BaiduMobAd_CHANNEL meta-data entry; stays "" when that entry is absent.
	 */
	public static String Baidu_CHANNEL = "";

	/**
	 * Every path below ends in "/", so file names can be appended directly.
	 */
	public static String STORE_ROOT;
	public static String STORE_CACHE;
	public static String TT_IMG_CACHE_FOLDE;
	public static String STORE_TEMP;
	public static String STORE_DOWNLOAD;
	public static String STORE_MUSIC;
	public static String STORE_ACCOMPANY;
	public static String STORE_LRC;
	public static String STORE_RECORD;
	public static String STORE_WORKS;
	public static String STORE_MV;
	public static String STORE_CRASH;

	static {
		// Runs at class load, so the paths are set even before InitValue is called.
		initStore();
	}

	/** 本次运行中已从服务器更新过的模块 */
	public static List<String> hasUpdateModleList = new ArrayList<String>();

	public static void InitValue(Context context) {
		// Paths are recomputed first so that a changed external storage root is picked up on every
		// call.
		initStore();
		PreferencesManager pre = new PreferencesManager(context);
		userId = pre.getUserId("");
		imei = pre.getPhoneID("");
		// The device is queried only when no id was stored; the result is saved even if it is "".
		if (StringUtil.isNullOrEmpty(imei)) {
			imei = getDeviceId(context);
			pre.setPhoneID(imei);
		}
		version = Engine.getVersionName(context);
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Without meta-data, the previous channel and verify key stay as they were.
			if (info.metaData != null) {
				Object channel = info.metaData.get("BaiduMobAd_CHANNEL");
				if (channel != null) {
					Baidu_CHANNEL = channel.toString();
				}
				// The current value is the fallback, so a missing VERIFY_PASSWORD keeps the
				// built-in key.
				password = info.metaData.getString("VERIFY_PASSWORD", password);
			}
		} catch (Exception e) {
			// A failed package lookup is only logged; user, device id and version are already set
			// by then.
			LogManager.logEx(e);
		}
	}

	public static String getModuleInterfaceServer(Context context) {
		return MODULE_INTERFACE_SERVER;
	}

	public static String getCentralInterfaceServer(Context context) {
		return CENTRAL_INTERFACE_SERVER;
	}

	/**
	 * 本次运行中该页面的该模块是否已更新过；第一次询问时返回 false 并记为已更新。
	 */
	public static boolean hasUpdate(Context context, String key) {
		// For example, key "list" from an activity whose canonical name is X becomes "X_list", so
		// different screens track the same key separately.
		key = context.getClass().getCanonicalName() + "_" + key;
		if (hasUpdateModleList.contains(key)) {
			return true;
		}
		// The key is marked before the caller runs its update, so a failed update is not retried
		// in this run.
		hasUpdateModleList.add(key);
		return false;
	}

	private static void initStore() {
		// The root is built from getExternalStorageDirectory whether or not the storage is
		// mounted.
		STORE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/voc/";
		STORE_CACHE = STORE_ROOT + "cache/";
		// ShareActivity preloads a picture into TT_IMG_CACHE_FOLDE and SinaWeiboManager uploads it
		// from STORE_CACHE under the same md5 name, so both are one folder.
		TT_IMG_CACHE_FOLDE = STORE_CACHE;
		STORE_TEMP = STORE_ROOT + "temp/";
		STORE_DOWNLOAD = STORE_ROOT + "download/";
		STORE_MUSIC = STORE_ROOT + "music/";
		STORE_ACCOMPANY = STORE_ROOT + "accompany/";
		STORE_LRC = STORE_ROOT + "lrc/";
		STORE_RECORD = STORE_ROOT + "record/";
		STORE_WORKS = STORE_ROOT + "works/";
		STORE_MV = STORE_ROOT + "mv/";
		STORE_CRASH = STORE_ROOT + "crash/";
	}

	private static String getDeviceId(Context context) {
		String id = null;
		try {
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			LogManager.logEx(e);
		}
		// The telephony id can be null, empty or throw when it is unavailable; ANDROID_ID is then
		// used instead.
		if (StringUtil.isNullOrEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Never returns null, so InitValue always stores a string.
		return id == null ? "" : id;
	}
}
