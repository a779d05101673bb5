/*
 * Sends a text message either directly through SmsManager or by opening the system SMS composer.
 * Only the composer path checks that the SIM is ready, and it reports problems with toasts instead
 * of a return value.
 */
package com.evdazo.voc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.evdazo.voc.BaseActivity;

/**
 * 短信工具类
 *
 */
public class SmsUtil {
    /**
     * 方法 发送短信
     *
     * @param number  电话号码
     * @param message 短信内容
     */
    public static boolean sendSMS(String number, String message) {
        boolean ok = false;
        try {
            SmsManager smsMgr = SmsManager.getDefault();
            // No sent or delivery intents are passed, so ok becomes true when the call returns
            // without throwing, not when the message arrives; an empty number or message throws
            // and yields false.
            smsMgr.sendTextMessage(number, null, message, null, null);
            ok = true;
        } catch (Exception e) {
            LogUtil.ex(e);
        }
        // The log line holds the number and the full message text.
        LogUtil.d("SmsUtil", "[" + number + "]" + message + "(" + ok + ")");
        return ok;
    }

    /**
     * 调起系统发短信功能
     *
     * @param phoneNumber
     * @param message
     */
    public static void openSmsEdit(Activity context, String phoneNumber, String message) {
        try {
            if (isCanUseSim(context)) {
                Uri uri = Uri.parse("smsto:" + phoneNumber);
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                it.putExtra("sms_body", message);
                // The result comes back to the activity's onActivityResult with
                // BaseActivity.REQUEST_CODE_SMS.
                context.startActivityForResult(it, BaseActivity.REQUEST_CODE_SMS);
            } else {
                Toast.makeText(context, "请检查是否有电话卡", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Reached when starting the composer throws, for example when no activity handles the
            // smsto intent.
            Toast.makeText(context, "抱歉，系统检测到您的设备不支持短息功能", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 判断是否可以使用手机卡
     *
     * @param context
     * @return
     */
    private static boolean isCanUseSim(Context context) {
        boolean isCan = false;
        try {
            TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int simState = mgr.getSimState();
            // Only SIM_STATE_READY counts; absent, locked or unknown states and any exception give
            // false.
            if (TelephonyManager.SIM_STATE_READY == simState) {
                isCan = true;
            }
        } catch (Exception e) {
            LogUtil.ex(e);
        }


        return isCan;
    }
}
