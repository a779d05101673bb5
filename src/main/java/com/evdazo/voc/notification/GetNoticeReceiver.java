/*
 * Decides, for each received broadcast, whether to post a status-bar notice or to ask the server
 * for new notices. The notice action carries a serialized list of NotificationBean under "item",
 * which showNotification turns into one status-bar entry unless HomeUI is on screen. Any other
 * action triggers a server fetch, but only when a user id is known, the push switch in
 * PreferencesManager is on, and the last push was at least ten minutes ago. All failures are
 * caught and logged, so a broadcast never throws out of onReceive.
 */
package com.evdazo.voc.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.framework.HomeUI;
import com.evdazo.voc.module.user.NotificationBean;
import com.evdazo.voc.module.user.NotificationManager;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.StringUtil;

import java.util.List;

/**
 * 通知接收器：获取服务端通知，或弹出状态栏通知
 */
public class GetNoticeReceiver extends BroadcastReceiver {

    // 同一id的通知会覆盖上一条
    private static int notificationId = 10;
    /**
     * Recreated on every fetch-path broadcast, so it holds no state from one broadcast to the
     * next.
     */
    private PreferencesManager preferenceManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            LogManager.d("onReceive");
            /** 如果主页显示,那么就不弹出通知栏消息 ***/
            if ("com.evdazo.voc.notification_msg_action".equalsIgnoreCase(intent
                    .getAction())) {
                // HomeUI.isShowing is read as a static flag; while the home screen is visible the
                // list is dropped rather than queued.
                if (!HomeUI.isShowing) {
                    showNotification(context, intent);
                }
                return;
            }
            /*
             * 配置文件中关闭消息推送功能后，或未登陆，不再获取消息
             */
            preferenceManager = new PreferencesManager(context);
            // The id is checked again after InitValue, so if initialisation still leaves it empty
            // no fetch happens.
            if (StringUtil.isNullOrEmpty(Constants.userId)) {
                Constants.InitValue(context);
            }// 如果userid为空，就初始化
            if (!StringUtil.isNullOrEmpty(Constants.userId)
                    && preferenceManager.getPushWitch()) {
                // 600000 ms is ten minutes: if the last push time was five minutes ago, now minus
                // ten minutes is still earlier than it, so the fetch is skipped.
                if (System.currentTimeMillis() - 600000 < preferenceManager
                        .getLastPushTime()) {
                    LogManager.d("时间间隔过小，不获取通知");
                } else {
                    // The true argument is passed through to NotificationManager; its effect is
                    // decided there.
                    new NotificationManager()
                            .getNotificationListFormService(context,true);
                }
            }
        } catch (Exception e) {
            LogManager.logEx(e);
        }
    }

    /**
     * 
     * @Title: showNotification
     * @Description: 发送状态栏通知
     * @param： context 上下文
     */
    private void showNotification(Context context, Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            List<NotificationBean> listBean = (List<NotificationBean>) intent
                    .getSerializableExtra("item");
            LogManager.d("showNotification:");

            // A null or empty list posts nothing and leaves any earlier notice in place.
            if (listBean != null && listBean.size() > 0) {
                String title = null;
                // With three beans the title reads as a count of three new messages; with one bean
                // its own message text becomes the title.
                if (listBean.size() > 1) {
                    title = "您有" + listBean.size() + "条新消息，请查看";
                } else {
                    title = listBean.get(0).getMessage();
                }
                //创建一个通知栏
                Notification notification = new Notification(
                        R.drawable.ic_launcher, title,
                        System.currentTimeMillis());
                //设置自动删除
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // 是否播放提示音
                boolean isShowMark = false;
                if (isShowMark) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
                // Notification和PendingIntent 关联。就跟按钮的监听器一样。点击notification会触发该intent
                Intent intentNotification = new Intent(context, HomeUI.class);
                // Request code 0 and flags 0 mean every notice opens HomeUI with the same plain
                // intent.
                PendingIntent pt = PendingIntent.getActivity(context, 0,
                        intentNotification, 0);
                //添加通知信息
                notification.setLatestEventInfo(context, context.getString(R.string.app_name),
                        title, pt);
                // Because notificationId is a fixed static value, cancelling and re-notifying
                // replaces the previous entry, so at most one notice from this receiver is shown.
                android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
                //取消以前的通知栏信息
                notificationManager.cancel(notificationId);
                //将通知栏信息显示到屏幕上
                notificationManager.notify(notificationId, notification);
            }
        } catch (Exception e) {
            LogManager.logEx(e);
        }
    }

}
