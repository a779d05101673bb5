/*
 * Shows a draggable launcher button in a system overlay window that opens the welcome screen, and
 * keeps it visible only while a home-screen app is in front. Manager holds the single button, adds
 * it to the window manager, registers a screen on/off receiver and starts a background poll;
 * removing the window undoes all three. The poll asks the package manager for home activities and
 * the activity manager for the front task every 500 ms, then toggles the button's visibility on
 * the UI thread. Dragging is clamped to the screen, and on release the position is saved to
 * preferences and snapped to the nearer side edge.
 */
package com.evdazo.voc.utils.view;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.evdazo.voc.R;
import com.evdazo.voc.framework.WelcomeUI;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A button that is its own overlay window: its position lives in mWindowLayoutParams and every
 * change is pushed with updateViewLayout, so the view must already be added to the window manager
 * before a touch or moveToSide(true) reaches it.
 */
public class FloatWidowOfApp extends Button {
    private WindowManager mWindowManager;
    private LayoutParams mWindowLayoutParams;
    /**
     * Intrinsic size of the normal background drawable, used as the window size and for side
     * snapping, while drag clamping uses the laid-out getWidth() and getHeight().
     */
    private int mImageWidth;
    private int mImageHeight;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Raw screen coordinates of the last handled touch event; each move applies only the delta
     * since this point.
     */
    private float mPrevTouchX;
    private float mPrevTouchY;
    /**
     * Window position at ACTION_DOWN, which isValidClick compares against to tell a tap from a
     * drag.
     */
    private int mStartX;
    private int mStartY;

    public FloatWidowOfApp(Context context) {
        super(context);
        mWindowManager = (WindowManager) getContext().getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        mWindowLayoutParams = new WindowManager.LayoutParams();
        setBackgroundNormal();
        Drawable dw = getResources().getDrawable(R.drawable.float_window_button_normal);
        mImageWidth = dw.getIntrinsicWidth();
        mImageHeight = dw.getIntrinsicHeight();
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // A zero display size becomes Integer.MAX_VALUE so that the right and bottom clamps in
        // updateViewPosition never trigger.
        if (mScreenWidth == 0) {
            mScreenWidth = Integer.MAX_VALUE;
        }
        mScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
        if (mScreenHeight == 0) {
            mScreenHeight = Integer.MAX_VALUE;
        }
        // TYPE_PHONE places the window above ordinary app windows; NOT_FOCUSABLE leaves key input
        // with the app below, and NOT_TOUCH_MODAL lets touches outside the button reach the
        // windows behind it.
        mWindowLayoutParams.type = LayoutParams.TYPE_PHONE;
        mWindowLayoutParams.format = PixelFormat.RGBA_8888;
        mWindowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mWindowLayoutParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        PreferencesManager pref = new PreferencesManager(context);
        // Restores the last drop point, defaulting to (0, 100); the saved x is unsnapped, so
        // moveToSide snaps it here without calling updateViewLayout because the view is not yet
        // added.
        mWindowLayoutParams.x = pref.getInt("APP_FLOAT_WINDOW_X", 0);
        mWindowLayoutParams.y = pref.getInt("APP_FLOAT_WINDOW_Y", 100);
        mWindowLayoutParams.width = mImageWidth;
        mWindowLayoutParams.height = mImageHeight;
        moveToSide(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click and long click come from super.onTouchEvent, so a press that moved the
                // window 10 px or more in either axis neither launches nor closes.
                if (isValidClick()) {
                    startApp();
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (isValidClick()) {
                    // Long press removes the window, which also stops the monitor and unregisters
                    // the screen receiver.
                    Manager.removeFloatWindowOfApp(getContext());
                }
                return true;
            }
        });
    }

    private void setBackgroundNormal() {
        setBackgroundResource(R.drawable.float_window_button_normal);
    }

    private void setBackgroundPressed() {
        setBackgroundResource(R.drawable.float_window_button_pressed);
    }

    /**
     * Snaps horizontally to the edge nearer the button's centre. Example: screen 1080, image 120,
     * x 500 gives centre 560, which is over 540, so x becomes 960. Pass update false only before
     * the view is attached.
     */
    private void moveToSide(boolean update) {
        int center = mWindowLayoutParams.x + mImageWidth / 2;
        if (mScreenWidth > 0) {
            if (center <= mScreenWidth / 2) {
                mWindowLayoutParams.x = 0;
            } else {
                mWindowLayoutParams.x = mScreenWidth - mImageWidth;
            }
        } else {
            mWindowLayoutParams.x = 0;
        }
        if (update) {
            mWindowManager.updateViewLayout(this, mWindowLayoutParams);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
     * context, which has no task of its own.
     */
    private void startApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(getContext().getApplicationContext(), WelcomeUI.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().getApplicationContext().startActivity(intent);
    }

    /**
     * Compares window positions, not finger positions, with their values at ACTION_DOWN. After
     * release x has been snapped back to the side, so a short sideways drag still counts as a
     * click, while moving 10 px vertically does not.
     */
    private boolean isValidClick() {
        int dx = Math.abs(mStartX - mWindowLayoutParams.x);
        int dy = Math.abs(mStartY - mWindowLayoutParams.y);
        return dx < 10 && dy < 10;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPrevTouchX = event.getRawX();
                mPrevTouchY = event.getRawY();
                mStartX = mWindowLayoutParams.x;
                mStartY = mWindowLayoutParams.y;
                setBackgroundPressed();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL apply the final delta, save the position before snapping, then
                // snap; all of this runs before super.onTouchEvent, so a click handler sees the
                // snapped position.
                updateViewPosition(event.getRawX() - mPrevTouchX, event.getRawY() - mPrevTouchY);
                mPrevTouchX = event.getRawX();
                mPrevTouchY = event.getRawY();
                PreferencesManager pref = new PreferencesManager(getContext());
                pref.savePreference("APP_FLOAT_WINDOW_X", mWindowLayoutParams.x);
                pref.savePreference("APP_FLOAT_WINDOW_Y", mWindowLayoutParams.y);
                setBackgroundNormal();
                moveToSide(true);
                break;
            case MotionEvent.ACTION_MOVE:
                updateViewPosition(event.getRawX() - mPrevTouchX, event.getRawY() - mPrevTouchY);
                mPrevTouchX = event.getRawX();
                mPrevTouchY = event.getRawY();
                break;
        }
        // Passing every event on keeps the Button's pressed state, click and long-press detection
        // working.
        return super.onTouchEvent(event);
    }

    /**
     * Moves by the raw-coordinate delta truncated to whole pixels, then clamps inside the screen.
     * Example: screen width 1080, view width 120, x 1000 plus 30 gives 1030, which passes 960, so
     * x is set to 960.
     */
    private void updateViewPosition(float dx, float dy) {
        mWindowLayoutParams.x += (int) dx;
        mWindowLayoutParams.y += (int) dy;
        if (mWindowLayoutParams.x < 0) {
            mWindowLayoutParams.x = 0;
        } else if (mWindowLayoutParams.x + getWidth() > mScreenWidth) {
            mWindowLayoutParams.x = mScreenWidth - getWidth();
        }
        if (mWindowLayoutParams.y < 0) {
            mWindowLayoutParams.y = 0;
        } else if (mWindowLayoutParams.y + getHeight() > mScreenHeight) {
            mWindowLayoutParams.y = mScreenHeight - getHeight();
        }
        mWindowManager.updateViewLayout(this, mWindowLayoutParams);
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return this.mWindowLayoutParams;
    }

    /**
     * 辅助类，封装MonitorTask及相关操作
     * 
     */
    public static class Manager {
        /**
         * Holds the one overlay; show and remove use null here to decide whether a window, its
         * screen receiver and its monitor exist.
         */
        private static FloatWidowOfApp floatWindowOfApp;

        /**
         * 显示悬浮状态窗口
         */
        public static void showFloatWindowOfApp(Context context, boolean createNewIfExist) {
            // With a window already shown, createNewIfExist false leaves it alone, and true first
            // releases the old window, receiver and monitor before building new ones.
            Context applicationContext = context.getApplicationContext();
            if (floatWindowOfApp != null) {
                if (!createNewIfExist) {
                    return;
                }
                removeFloatWindowOfApp(applicationContext);
            }
            floatWindowOfApp = new FloatWidowOfApp(applicationContext);
            WindowManager wm = (WindowManager) applicationContext
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.addView(floatWindowOfApp, floatWindowOfApp.getWindowLayoutParams());
            // Screen on/off broadcasts start and stop the polling task, so it does not poll while
            // the screen is off.
            mScreenStatusReceiver = new SceenStatusReceiver(applicationContext);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            applicationContext.registerReceiver(mScreenStatusReceiver, filter);
            startMonitor(applicationContext);
        }

        /**
         * 删除悬浮状态窗口
         */
        public static void removeFloatWindowOfApp(Context context) {
            Context applicationContext = context.getApplicationContext();
            // Does nothing when no window is shown, so repeated calls have no effect.
            if (floatWindowOfApp != null) {
                WindowManager wm = (WindowManager) applicationContext
                        .getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(floatWindowOfApp);
                floatWindowOfApp = null;
                stopMonitor();
                applicationContext.unregisterReceiver(mScreenStatusReceiver);
                mScreenStatusReceiver = null;
            }
        }

        /**
         * 获得属于桌面的应用的应用包名称
         * 
         * @return 返回包含所有包名的字符串列表
         */
        private static List<String> getHomes(Context context) {
            // The list is rebuilt on every poll, so a newly installed launcher is counted from the
            // next cycle.
            List<String> names = new ArrayList<String>();
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo ri : resolveInfo) {
                names.add(ri.activityInfo.packageName);
            }
            return names;
        }

        /**
         * 判断当前界面是否是桌面
         */
        private static boolean isHome(Context context, List<String> homePackageNames) {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Only the front task is requested; an empty list counts as not home.
            List<RunningTaskInfo> rti = am.getRunningTasks(1);
            return rti.size() > 0 ? homePackageNames.contains(rti.get(0).topActivity
                    .getPackageName()) : false;
        }

        private static MonitorTask mMonitorTask;

        /**
         * Starts a poll only when none is running, which screen-on broadcasts rely on to avoid a
         * second task.
         */
        public static void startMonitor(Context context) {
            LogUtil.d("start monitor");
            if (mMonitorTask == null) {
                mMonitorTask = new MonitorTask(context);
                mMonitorTask.execute();
            }
        }

        public static void stopMonitor() {
            LogUtil.d("stop monitor");
            if (mMonitorTask != null) {
                // cancel(false) does not interrupt the sleeping thread; the loop sees
                // isCancelled() at its next check, within about 500 ms.
                mMonitorTask.cancel(false);
                mMonitorTask = null;
            }
        }

        /**
         * Polls on a background thread and passes each home or not-home result to
         * onProgressUpdate, which runs on the UI thread where the view may be changed.
         */
        private static class MonitorTask extends AsyncTask<Void, Boolean, Void> {
            private Context context;

            public MonitorTask(Context context) {
                this.context = context;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // Runs inside execute(), after startMonitor has stored this task, so stopMonitor
                // cancels it and clears the field; doInBackground then sees isCancelled() and
                // returns without polling.
                if (!pm.isScreenOn()) {
                    stopMonitor();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                while (!isCancelled()) {
                    try {
                        // A failure in one poll is logged and skipped so the loop keeps going.
                        boolean isHome = isHome(context, getHomes(context));
                        publishProgress(isHome);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Boolean... values) {
                super.onProgressUpdate(values);
                boolean isHome = values[0];
                try {
                    // The window may have been removed between publish and delivery, hence the
                    // null check; visibility is set only when it changes.
                    if (floatWindowOfApp != null) {
                        if (isHome) {
                            if (floatWindowOfApp.getVisibility() != VISIBLE) {
                                floatWindowOfApp.setVisibility(VISIBLE);
                            }
                        } else {
                            if (floatWindowOfApp.getVisibility() != GONE) {
                                floatWindowOfApp.setVisibility(GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private static SceenStatusReceiver mScreenStatusReceiver;

        private static class SceenStatusReceiver extends BroadcastReceiver {

            private Context context;

            public SceenStatusReceiver(Context context) {
                this.context = context;
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.d("receiver broadcast:" + (intent != null ? intent.getAction() : null));
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    startMonitor(context);
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    stopMonitor();
                }
            }
        }
    }
}
