/*
 * Splash screen that sets up the notification tables and fetches notifications, then after two
 * seconds routes the user. On the "telecompreset" channel a notice dialog comes first unless it
 * has been turned off. Next comes the help guide if the stored version code differs from the
 * app's, and otherwise the home screen. Both routes finish this activity, and going to help stores
 * the current version so the guide shows once per version.
 */
package com.evdazo.voc.framework;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.module.user.NDataBase;
import com.evdazo.voc.module.user.NotificationManager;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.view.ConfirmDialog;

/**
 * 
 * @name WelcomeUI
 * @description 欢迎界面
 */
public class WelcomeUI extends BaseActivity {

    private NDataBase db;

    ConfirmDialog dialog;

    String pre_no_alert = "pre_no_alert";

    Handler handler = new Handler();

    @Override
    public void initUIResource() {

        setContentView(R.layout.framework_welcome);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        preManager = new PreferencesManager(getApplicationContext());

        // The delayed task runs later, on the main thread; the database and notification work
        // below runs right away, during the two-second wait.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Back during the splash has already left it (BaseActivity.exitActivity opens home)
                if (isFinishing()) {
                    return;
                }
                // The notice is skipped once its checkbox has been ticked, since ticking stores
                // pre_no_alert as true.
                if ("telecompreset".equalsIgnoreCase(Constants.Baidu_CHANNEL)
                        && !preManager.getBoolean(pre_no_alert, false)) {
                    setConfirm();
                } else if (isShowHelp()) {
                    gotoHelp();
                } else {
                    gotoHome();
                }

            };
        }, 2000);

        db = new NDataBase(this);
        db.createOldNotificationTable();
        db.createNewNotificationTable();
        db.createNewMsgIdTable();
        new NotificationManager().getNotificationListFormService(this, false);
        super.initUIResource();
    }

    /**
     * Any mismatch shows help: for example, stored 3 against installed 4. gotoHelp then stores 4,
     * so the next launch goes home.
     */
    private boolean isShowHelp() {
        return preManager.getVersionCode() != Engine.getVersionCode(this);
    }

    private void setConfirm() {
        try {
            String msg = "尊敬的用户，您在使用本应用过程中，会因建立数据连接而产生数据流量，数据流量费由网络运营商收取，具体资费标准请咨询当地网络运营商。\n　　按“确认”进入程序，“取消”退出程序。";
            dialog = new ConfirmDialog(this, "用户须知", msg);
            // Not cancelable, so the user must pick a button. The checkbox state is saved as soon
            // as it changes, even if Cancel is pressed afterwards.
            dialog.setCancelable(false);

            dialog.setCheckbox("下次不再提示", new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    preManager.savePreference(pre_no_alert, isChecked);
                }
            });
            dialog.setNegativeBtn("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Cancel closes the dialog and finishes the splash without opening another
                    // screen.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        finish();
                    }
                }
            });
            dialog.setPositiveBtn("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShowHelp()) {
                        gotoHelp();
                    } else {
                        gotoHome();
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            gotoHome();
        }
    }

    /*
     * 进入主界面
     */
    protected void gotoHome() {
        Intent intent = new Intent();
        intent.setClass(this.getApplicationContext(), HomeUI.class);
        startActivity(intent);
        finish();
    }

    protected void gotoHelp() {
        preManager.setVersionCode(Engine.getVersionCode(getApplicationContext()));
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), HelpGuideUI.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
