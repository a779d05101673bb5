/*
 * Handles broadcasts from the push service for three actions, and ignores any other action. A
 * pass-through message is stored as a notification record and then rebroadcast within this app. A
 * bind result saves the app id, channel id and user id to preferences. A notification click opens
 * HomeUI with that notification's title and content. No state is kept between calls, so each
 * broadcast is handled independently.
 */
package com.evdazo.voc.module.push;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evdazo.voc.framework.HomeUI;
import com.evdazo.voc.module.user.NDataBase;
import com.evdazo.voc.module.user.NotificationBean;
import com.evdazo.voc.utils.PreferencesManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {
    
    /** TAG to Log */
    public static final String TAG = PushMessageReceiver.class.getSimpleName();

    AlertDialog.Builder builder;


    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(TAG, ">>> Receive intent: \r\n" + intent);

        if (intent.getAction().equals(
                "com.baidu.android.pushservice.action.MESSAGE"))
        { // 接收的是透传消息
            // The text of a pass-through message comes from the "message_string" extra, and
            // sendMessage turns it into a stored notification.
            String message = intent.getExtras()
                    .getString("message_string");
            Log.i(TAG, "onMessage: " + message);

            sendMessage(context, message);
        }
        else if (intent.getAction().equals(
                "com.baidu.android.pushservice.action.RECEIVE"))
        {
            String method = intent.getStringExtra("method");
            // The error code defaults to 0 when the extra is absent, so a missing code is treated
            // as a successful bind.
            int result = intent.getIntExtra("error_msg", 0);

            Log.d(TAG, "onMessage: method : " + method);
            Log.d(TAG, "onMessage: result : " + result);

            if (result == 0) {
                // The bind response arrives as raw bytes and is decoded with the platform's
                // default charset before JSON parsing.
                String content = new String(intent.getByteArrayExtra("content"));
                Log.d(TAG, "onMessage: content : " + content);

                try {
                    JSONObject jsonObject = new JSONObject(content);

                    // The three ids are saved one at a time. If a key is missing, a JSONException
                    // is thrown and logged, and any ids saved before that point stay saved.
                    JSONObject params = jsonObject
                            .getJSONObject("response_params");
                    PreferencesManager pre = new PreferencesManager(context);

                    pre.savePreference("baidupush_appid",
                            params.getString("appid"));
                    pre.savePreference("baidupush_channelid",
                            params.getString("channel_id"));
                    pre.savePreference("baidupush_userid",
                            params.getString("user_id"));

                } catch (JSONException e) {
                    Log.e("PushDemoActivity", "Parse bind json infos error: " + e);
                }
            }
        }
        else if (intent.getAction().equals(
                "com.baidu.android.pushservice.action.notification.CLICK")) {
            // 处理点击通知后的动作
            Log.d(TAG, "intent=" + intent.toUri(0));
            // A receiver's context has no activity task of its own, so FLAG_ACTIVITY_NEW_TASK is
            // needed to start HomeUI from here.
            Intent aIntent = new Intent(context, HomeUI.class);
            aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String title = intent
                    .getStringExtra("notification_title");
            aIntent.putExtra("notification_title", title);
            String content = intent
                    .getStringExtra("notification_content");
            aIntent.putExtra("notification_content", content);
            context.startActivity(aIntent);
        }

    }


    /**
     * Wraps one pass-through message in a one-item notification list. The text is both title and
     * body, with account "0", type "1" and an id one above the largest stored, from 100000 up.
     */
    private void sendMessage(final Context context, final String msg) {
        final Intent intent = new Intent();
        intent.setAction("com.evdazo.voc.notification_msg_action");

        List<NotificationBean> notificationList = new ArrayList<NotificationBean>();
        NDataBase db = new NDataBase(context);
        NotificationBean bean = new NotificationBean();
        bean.setAccountId("0");
        bean.setMessage(msg);
        bean.setTitle(msg);
        bean.setMessageType("1");
        // If getMaxMsgID returns "100005", the new id is "100006". If it returns "5", the id
        // becomes "100000". A non-numeric value makes Long.parseLong throw.
        bean.setMsgId(String.valueOf(Math.max(100000, Long.parseLong(db.getMaxMsgID()) + 1)));

        notificationList.add(bean);

        // ArrayList is Serializable, so the whole one-item list travels under the "item" extra.
        intent.putExtra("item", (Serializable) notificationList);

        // The record is written to the database before the broadcast is sent.
        db.saveMsgToDB(notificationList);

        // The broadcast is limited to this app's package, so only its own receivers get it.
        intent.setPackage(context.getPackageName());
        // Passing a null permission means receivers need no permission to get this broadcast.
        context.sendBroadcast(intent, null);
    }

}
