/*
 * Wraps one private SharedPreferences file, named by PREFS_NAME, with typed getters and setters
 * for account fields, city and zone codes, the audio sample rate, and the push and float-window
 * switches. Every setter goes through savePreference, which puts the value on the one Editor made
 * in the constructor and commits at once. As a result, each set is written synchronously on its
 * own. Getters read the SharedPreferences directly, and their default is used only when the key is
 * absent. The password is stored through SecurityUtil.desEncrypt and read back through
 * SecurityUtil.desDecrypt.
 */
package com.evdazo.voc.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

public class PreferencesManager {
    /**
     * Backing store for all reads; it is protected, so subclasses can read keys directly.
     */
    protected SharedPreferences settings;
    private Context context;
    /**
     * Created once and reused for every write; puts stay pending on it until the next commit, so
     * one commit writes every put made since the last one.
     */
    private SharedPreferences.Editor editor;
    public static final String PREFS_NAME = "com.evdazo.f3_preferences";
    public static final String CITY_CODE_PREFERENCE = "CITY_CODE_PREFERENCE";
    public static final String CITY_NAME_PREFERENCE = "CITY_NAME_PREFERENCE";
    public static final String USER_NAME_PREFERENCE = "USER_NAME_PREFERENCE";
    public static final String USER_NICKNAME_PREFERENCE = "USER_NICKNAME_PREFERENCE";
    public static final String USER_ID_PREFERENCE = "USER_ID_PREFERENCE";
    public static final String PHONE_ID_PREFERENCE = "PHONE_ID_PREFERENCE";
    public static final String RANK_ID_PREFERENCE = "RANK_ID_PREFERENCE";
    public static final String USER_PASSWORD_PREFERENCE = "USER_PASSWORD_PREFERENCE";
    private static final String SINA_UID = "SINA_UID";

    public static final String SING_SAMPLERATE_PREFERENCE = "sing_samplerate_preference";
    public static final String ZONE_CODE_PREFERENCE = "ZONE_CODE_PREFERENCE";
    public static final String ZONE_NAME_PREFERENCE = "ZONE_NAME_PREFERENCE";
    /**
     * A fixed Boolean value, not a key; getIsReward and setIsReward take their key from the
     * caller.
     */
    public static final Boolean IS_REWARD = false;
    /**
     * 存放手机号码的key
     */
    public static final String USER_MOBILE_PREFERENCE = "USER_MOBILEID_PREFERENCE";

    /**
     * 系统设置是否添加过的标识位
     */
    public static final String SETTING_HELP_STATUS = "SETTING_HELP_STATUS_PREFERENCE";
    /**
     * 主绑定平台的标识位
     */
    public static final String MAIN_BIND_PLATFORM = "MAIN_BIND_PLATFORM";

    public static final String APP_FLOAT_WINDOW_X = "APP_FLOAT_WINDOW_X";
    public static final String APP_FLOAT_WINDOW_Y = "APP_FLOAT_WINDOW_Y";
    // 是否显示悬浮窗口
    public static final String WHETHER_SHOW_APP_FLOAT_WINDOW = "WHETHER_SHOW_APP_FLOAT_WINDOW";

    /**
     * 版本更新标识位
     *
     * @return
     */
    public int getVersionCode() {
        // Stored under the SETTING_HELP_STATUS key, so anything else that reads or writes that key
        // sees the same int; 0 is returned before any set.
        return getInt(SETTING_HELP_STATUS, 0);
    }

    public void setVersionCode(int status) {
        savePreference(SETTING_HELP_STATUS, status);
    }

    public PreferencesManager(Context context) {
        // MODE_PRIVATE limits the file to this app; every instance built from any Context of the
        // app opens the same named file.
        this.settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.editor = settings.edit();
        this.context = context;
    }

    /**
     * 清除用户信息
     */
    public void clearUserInfo() {
        // Writes empty strings instead of removing keys, so afterwards getUserId("x") returns ""
        // rather than "x". Each call commits on its own, seven writes in all. Keys not listed
        // here, such as SINA_UID, the city and the push settings, keep their values.
        setUserId("");
        setNickName("");
        setUserName("");
        setUserMobile("");
        setUserPassword("");
        set91UserId("");
        setMainBindPlatform("");
    }

    public String getUserId(String defalut) {
        return getString(USER_ID_PREFERENCE, defalut);
    }

    public void setUserId(String userId) {
        savePreference(USER_ID_PREFERENCE, userId);
    }


    /**
     * 设置sina登录的uid
     *
     * @param uid
     */
    public void setSinaUserId(String uid) {
        savePreference(SINA_UID, uid);
    }

    /**
     * 获取sina的uid
     *
     * @return
     */
    public String getSinaUserId() {
        return getString(SINA_UID, "");
    }

    /**
     * 91的uid
     *
     * @param uid
     */
    public void set91UserId(String uid) {
        // The key is a literal shared with get91UserId, so the two must change together.
        savePreference("prererence_91_userid", uid);
    }

    /**
     * 获取91的uid
     *
     * @return
     */
    public String get91UserId() {
        return getString("prererence_91_userid", "");
    }

    /**
     * 设置主绑定平台的冠名
     *
     * @param type
     */
    public void setMainBindPlatform(String type) {
        savePreference(MAIN_BIND_PLATFORM, type);
    }

    /**
     * 获取主绑定平台的冠名
     *
     * @return
     */
    public String getMainBindPlatform() {
        return getString(MAIN_BIND_PLATFORM, "");
    }

    public String getCityName(String defalut) {
        return getString(CITY_NAME_PREFERENCE, defalut);
    }

    public void setCityCode(String cityCode) {
        savePreference(CITY_CODE_PREFERENCE, cityCode);
    }

    public String getCityCode(String defalut) {
        return getString(CITY_CODE_PREFERENCE, defalut);
    }

    public void setCityName(String cityName) {
        savePreference(CITY_NAME_PREFERENCE, cityName);
    }

    public void setUserName(String userName) {
        savePreference(USER_NAME_PREFERENCE, userName);
    }

    public String getUserName(String defalut) {
        return getString(USER_NAME_PREFERENCE, defalut);
    }

    public void setNickName(String userName) {
        savePreference(USER_NICKNAME_PREFERENCE, userName);
    }

    public String getNickName(String defalut) {
        return getString(USER_NICKNAME_PREFERENCE, defalut);
    }

    public void setUserMobile(String userMobile) {
        savePreference(USER_MOBILE_PREFERENCE, userMobile);
    }

    public String getUserMobile(String defalut) {
        return getString(USER_MOBILE_PREFERENCE, defalut);
    }

    public int getSampleRateInHz() {
        // Reads settings directly; 44100 is returned until setSampleRateInHz has stored a value.
        return settings.getInt(SING_SAMPLERATE_PREFERENCE, 44100);
    }

    public void setSampleRateInHz(int rate) {
        savePreference(SING_SAMPLERATE_PREFERENCE, rate);
    }

    public String getPhoneID(String defalut) {
        return getString(PHONE_ID_PREFERENCE, defalut);
    }

    public void setPhoneID(String phoneID) {
        savePreference(PHONE_ID_PREFERENCE, phoneID);
    }

    public String getRankId(String defalut) {
        return getString(RANK_ID_PREFERENCE, defalut);
    }

    public void setRankId(String rankId) {
        savePreference(RANK_ID_PREFERENCE, rankId);
    }

    /**
     * The key comes from the caller rather than being fixed, so ZONE_CODE_PREFERENCE is used only
     * if the caller passes it; the second argument is the default.
     */
    public String getZoneCode(String preference, String zoneCode) {
        return getString(preference, zoneCode);
    }

    public void setZoneCode(String preference, String zoneCode) {
        savePreference(preference, zoneCode);
    }

    public String getZoneName(String preference, String zoneName) {
        return getString(preference, zoneName);
    }

    public void setZoneName(String preference, String zoneName) {
        savePreference(preference, zoneName);
    }

    /**
     * The key comes from the caller, and the boolean argument is the default returned when that
     * key is absent.
     */
    public boolean getIsReward(String preference, boolean isReward) {
        return getBoolean(preference, isReward);
    }

    public void setIsReward(String preference, boolean isReward) {
        savePreference(preference, isReward);
    }

    public String getUserPassword(String psd) {
        // If the key is absent, the default psd comes back here and, when non-empty, is itself
        // passed to desDecrypt below.
        String stored = getString(USER_PASSWORD_PREFERENCE, psd);
        if (!StringUtil.isNullOrEmpty(stored)) {
            // When decryption gives null or an empty string, the stored text is returned
            // unchanged. For example, an absent key with default "abc" yields "abc" unless
            // desDecrypt turns it into a non-empty result.
            String decrypted = SecurityUtil.desDecrypt(stored, "A15EA390");
            if (decrypted != null && !decrypted.equalsIgnoreCase("")) {
                stored = decrypted;
            }

        }
        return stored;
    }

    public void setUserPassword(String psd) {
        // Null and empty both store "", which getUserPassword returns as is without trying to
        // decrypt.
        if (StringUtil.isNullOrEmpty(psd)) {
            savePreference(USER_PASSWORD_PREFERENCE, "");
        } else {
            savePreference(USER_PASSWORD_PREFERENCE, SecurityUtil.desEncrypt(psd, "A15EA390"));
        }
    }

    public void savePreference(String name, Object obj) {

        // Chooses the put method by runtime type, and int or long arguments arrive boxed as
        // Integer or Long. Any other type, or null, puts nothing, yet the commit below still runs.
        if (obj instanceof Integer) {
            editor.putInt(name, (Integer) obj);
        } else if (obj instanceof String) {
            editor.putString(name, String.valueOf(obj));
        } else if (obj instanceof Boolean) {
            editor.putBoolean(name, (Boolean) obj);
        } else if (obj instanceof Float) {
            editor.putFloat(name, (Float) obj);
        } else if (obj instanceof Long) {
            editor.putLong(name, (Long) obj);
        }

        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

    public void savePreferences(ContentValues values) {
        Iterator<Map.Entry<String, Object>> itor = values.valueSet().iterator();

        while (itor.hasNext()) {
            Map.Entry<String, Object> entry = itor.next();
            Object obj = entry.getValue();
            // Each entry commits inside savePreference, so a failure partway leaves the earlier
            // entries saved. A Double or byte[] value from ContentValues matches none of the type
            // checks and is skipped.
            savePreference(entry.getKey(), obj);
        }

        // Every entry has already been committed in the loop, so this commit has nothing left
        // pending.
        editor.commit();
    }

    /*
     * Retrieve a preference by it's key, if it does not exist, use the passed
     * in default
     */
    public String getString(String preference, String defaultValue) {
        return settings.getString(preference, defaultValue);
    }

    /*
     * Retrieve a preference by it's key, if it does not exist, an empty string
     * is returned
     */
    public String getString(String preference) {
        return settings.getString(preference, "");
    }

    /*
     * As above, but for integer preferences
     */
    public int getInt(String preference, int defaultValue) {
        // SharedPreferences throws ClassCastException when the key holds a non-int value, so each
        // key must always be written with one type.
        return settings.getInt(preference, defaultValue);
    }

    public int getInt(String preference) {
        return settings.getInt(preference, 0);
    }

    /*
     * As above, but for boolean preferences
     */
    public boolean getBoolean(String preference, boolean defaultValue) {
        return settings.getBoolean(preference, defaultValue);
    }

    public boolean getBoolean(String preference) {
        return settings.getBoolean(preference, false);
    }

    /**
     * 获取是否显示悬浮窗口
     *
     * @param defValue
     * @return
     */
    public boolean getWhetherShowAppFloatWindow(boolean defValue) {
        return settings.getBoolean(WHETHER_SHOW_APP_FLOAT_WINDOW, defValue);
    }

    /**
     * 保存是否显示悬浮窗口
     *
     * @param value
     */
    public void setWhetherShowAppFloatWindow(boolean value) {
        savePreference(WHETHER_SHOW_APP_FLOAT_WINDOW, value);
    }

    /**
     * 获取推送开关
     *
     * @return
     */
    public boolean getPushWitch() {
        // Push defaults to on: this returns true until setPushWitch stores a value under the
        // literal key push_status.
        return settings.getBoolean("push_status", true);
    }

    /**
     * 设置推送开关
     *
     * @param isOpen
     */
    public void setPushWitch(boolean isOpen) {
        savePreference("push_status", isOpen);
    }

    /**
     * 保存上次推送时间
     *
     * @param time
     */
    public void setLastPushTime(long time) {
        // The long is boxed to Long and stored with putLong; getLastPushTime reads it with getLong
        // and defaults to 0.
        savePreference("last_push_time", time);
    }

    /**
     * 获取上次推送时间
     *
     * @return
     */
    public long getLastPushTime() {
        return settings.getLong("last_push_time", 0);
    }
}
