/*
 * Sets the system default notification sound, either from a Uri or from a string parsed into one,
 * by calling RingtoneManager.setActualDefaultRingtoneUri.
 */
package com.evdazo.voc.utils;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

public class RingUtil {

    /**
     * 设置通知铃声
     *
     * @param context
     * @param uri
     */
    public static void setRing(Context context, Uri uri) {
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
    }

    /**
     * 通过路径设置通知铃声
     *
     * @param context
     * @param ringPath
     */
    public static void setRing(Context context, String ringPath) {
        // Uri.parse does no checking, so a bare file path becomes a Uri without a scheme.
        Uri noticeUri = Uri.parse(ringPath);
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, noticeUri

        );

    }
}
