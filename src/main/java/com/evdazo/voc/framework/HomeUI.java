/*
 * Hosts the app's main screen as an ActivityGroup. Child activities are started through the local
 * activity manager, and their decor views are placed in a SlideMenuLayout: the main page goes in
 * the middle and a notice page in the left menu. On creation it registers a receiver for menu,
 * download and connectivity broadcasts, checks storage and network, and then either resumes an
 * update action carried by the launching intent or asks the server for a newer version. An
 * accepted update is downloaded by an AsyncTask while a separate thread posts refresh ticks to a
 * main-thread Handler; the shared fields dowloadResult, notifyDownloadSize and notifyTotalSize
 * drive the progress notification with id 0. Tapping that notification relaunches this activity
 * with extras that updateVersion reads to install the downloaded APK or retry.
 */
package com.evdazo.voc.framework;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.module.user.HomePage;
import com.evdazo.voc.module.user.NDataBase;
import com.evdazo.voc.utils.ActivityUtil;
import com.evdazo.voc.utils.FileDownLoad;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;
import com.evdazo.voc.utils.view.ConfirmDialog;
import com.evdazo.voc.utils.view.SlideMenuLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class HomeUI extends ActivityGroup implements IActivtyManager,
        View.OnClickListener {
	/**
	 * Extra keys written into the notification intents by setDowloadNotifyProgress and read back
	 * by updateVersion, so both sides must change together.
	 */
	private static final String intent_notifyflag = "intent_notifyflag";
	private static final String intent_notifyresult = "intent_notifyresult";
	private static final String intent_notifyversionpath = "intent_notifyversionpath";
	private static final String intent_notifyversionurl = "intent_notifyversionurl";

	/**
	 * Assigned by initDownloadNotify or updateVersion; onDestroy cancels notice 0 only when it is
	 * non-null.
	 */
	private NotificationManager notificationManager;

	private SlideMenuLayout mFloatView;
	private View mLeftMenuView;
	private View mRightMenuView;

	/**
	 * Static, so it reflects whichever instance last ran onResume, onPause, onDestroy or exit.
	 */
	public static boolean isShowing = false;

	private BroadcastReceiver bReceiver;

	boolean isSign = false;

	private NDataBase db = null;

	/**
	 * Action sent when the in-progress notification is tapped; the receiver answers it with a
	 * "downloading" toast.
	 */
	String broadcast_downloading = "broadcast_downloading";

	long notifyTotalSize = 0L;
	long notifyDownloadSize = 0L;
	/**
	 * 0 while downloading or before any download, 1 on success, negative on failure, matching the
	 * branches in setDowloadNotifyProgress; the refresh thread stops once it is non-zero.
	 */
	int dowloadResult = 0;
	/**
	 * Filled from checkVersion's response and copied into the notification extras so a retry can
	 * restart the download.
	 */
	String notifyVerionDownloadurl;
	PendingIntent pIntentDownloading = null;

	/**
	 * Local path of the downloaded APK, set by DownloadVerrionTask before the download starts.
	 */
	private String versionPath;

	// 消息提示条
	private TextView tipPersonal;

	/**
	 * Matched in onActivityResult, where RESULT_OK replaces the right menu's content.
	 */
	public final int REQUESTCODE_LOGIN = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.framework_home);
		super.onCreate(savedInstanceState);
		// Initialised ahead of initHome, whose version check and sign calls read
		// Engine.getVersionCode and the Constants server addresses.
		Engine.init(this);
		Constants.InitValue(this);

		
		mFloatView = (SlideMenuLayout) findViewById(R.id.framework_slidemenulayout);

		// Only the left menu can be opened by sliding; both border widths reuse the title-height
		// dimension.
		mFloatView.setCanSlideToShowRight(false);
		mFloatView.setTitleHeight((int) getResources().getDimension(
				R.dimen.slidemenu_padding_width));
		mFloatView.setLeftBorderSize((int) getResources().getDimension(
				R.dimen.slidemenu_padding_width));
		mFloatView.setRightBorderSize(mFloatView.getLeftBorderSize());

		// The middle page and the left menu are both embedded activities whose views come from
		// getView.
		toPage(MainUI.class);
		mLeftMenuView = this.getView(com.evdazo.voc.module.user.Notification.class, null);
		mFloatView.getLeftViewLayout().addView(mLeftMenuView);

		initHome();
	}

	@Override
	protected void onResume() {
		LogManager.d("home onResume");
		isShowing = true;
		NotificationManager myNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// the message notice (GetNoticeReceiver's id 10); id 0 is this screen's own update notice
		if (myNotiManager != null)
			myNotiManager.cancel(10);

		super.onResume();
	}

	@Override
	protected void onPause() {
		LogManager.d("home onPause");
		isShowing = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws if the receiver was never registered; the catch still lets
		// super.onDestroy run.
		try {
			isShowing = false;
			LogManager.d("home onDestroy");
			unregisterReceiver(bReceiver);
			if (notificationManager != null) {
				notificationManager.cancel(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void initHome() {
		// The receiver is registered first so the menu and download broadcasts work before the
		// checks below show anything.
		setBroadCast();
		Engine.getInstance().setActivityManager(this);
		updateMessage();
		// The Runnable is invoked directly with run(), so exceptionTest executes synchronously on
		// the main thread during onCreate.
		new Runnable() {

			@Override
			public void run() {
				exceptionTest();

			}
		}.run();

		// The server check runs only when updateVersion returns false, which includes the retry
		// case (-1) and a rejected APK, so a retry also triggers a fresh version check.
		if(!updateVersion(this.getIntent())){
			this.checkVersion();
		}

		if (!StringUtil.isNullOrEmpty(Constants.userId)&&!isSign) {
			this.sign();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The return value is ignored here, so relaunching into an existing instance never
		// triggers checkVersion.
		this.updateVersion(intent);		
		super.onNewIntent(intent);
	}

	/**
	 * Returns true only when the flag extra is present and no branch returned false. A result of 1
	 * with a matching APK opens the installer, and results other than -1 and 1 do nothing and
	 * still return true. For example, flag 1, result -1 and a URL lead to initDownloadNotify, a
	 * new DownloadVerrionTask, and false. Any exception gives false.
	 */
	private boolean updateVersion(Intent intent) {
		try {
			// Missing extras default to result 0 and flag -1, so an ordinary launch falls through
			// to false.
			int downloadResult = intent.getIntExtra(intent_notifyresult, 0);
			// These locals shadow the fields of the same names, which stay unchanged here.
			String versionPath = intent.getStringExtra(intent_notifyversionpath);
			String notifyVerionDownloadurl = intent.getStringExtra(intent_notifyversionurl);

			int actionFlag = intent.getIntExtra(intent_notifyflag, -1);
			if (actionFlag != -1) {
				switch (downloadResult) {
					case -1:
						if (!TextUtils.isEmpty(notifyVerionDownloadurl)) {
							// a fresh HomeUI has no progress notice yet
							initDownloadNotify();
							new DownloadVerrionTask().execute(notifyVerionDownloadurl);
							return false;
						}
						break;
					case 1:
						if (notificationManager == null) {
							notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
						}
						notificationManager.cancel(0);
						// The installer opens only for a non-empty path whose archive passes
						// isSignedLikeThisApp; otherwise the method returns false.
						if (!TextUtils.isEmpty(versionPath) && isSignedLikeThisApp(versionPath)) {
							startActivity(ActivityUtil.getAPKFileIntent(this, versionPath));
						} else {
							return false;
						}
						break;
				}
		
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns false if the archive cannot be parsed, has no signatures, or names a different
	 * package, and also on any exception. Arrays.equals then compares the signature arrays element
	 * by element, in order, against the installed package.
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUESTCODE_LOGIN:
				if (resultCode == RESULT_OK) {
					// Cleared first so the right menu holds only the new HomePage view.
					mFloatView.getRightViewLayout().removeAllViews();
					mFloatView.getRightViewLayout().addView(getView(HomePage.class, null));
				}
				break;
		}
	}
	
	public static final int MSG_CREATED_ACTIVITY = 11;
	public static final int MSG_DOWLOADNOTIFY = 12;
	public static final int MSG_DOWLOADSUCESS = 13;
	public static final int MSG_DOWLOADFAIL = 14;
	List<String> listMsg = new ArrayList<String>();
	/**
	 * Created on the main thread, so every notification update runs there; the refresh thread and
	 * the download task only post messages to it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_DOWLOADNOTIFY:
					setDowloadNotifyProgress();
					break;
				case MSG_DOWLOADSUCESS:
					setDowloadNotifyProgress();
					showToast("更新程序下载完成");
					break;
				case MSG_DOWLOADFAIL:
					setDowloadNotifyProgress();
					break;
				// Progress message carrying "download_size" and "total"; it only updates the
				// fields, and the next MSG_DOWLOADNOTIFY tick renders them.
				case 101:
					// 下载进度
					Bundle b = msg.getData();
					notifyDownloadSize = b.getLong("download_size");
					notifyTotalSize = b.getLong("total");
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 将指定Activity显示为中间页面
	 * 
	 * @param c
	 *            要显示的Activity类
	 */
	public void toPage(Class c) {
		// Page changes are ignored while the menu is mid-slide.
		if (mFloatView.isSliding())
			return;
		View view = getView(c, null);
		view.setTag(c.getName());
		// A view can have only one parent, so it is detached before being handed to
		// showMiddlePage.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}

		mFloatView.showMiddlePage(view);
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Uses the class name as the LocalActivityManager id, so each class maps to one embedded
	 * activity under that id. The caller's intent is modified in place, any existing
	 * activity_level is overwritten with 0, and the method returns null when no window is
	 * produced.
	 */
	public View getView(Class<?> activityClass, Intent _intent) {
		Intent intent = null;
		if (_intent == null) {
			intent = new Intent();
		} else {
			intent = _intent;
		}

		intent.setClass(HomeUI.this, activityClass);
		Bundle bundle = null;
		if (intent.getExtras() != null) {
			bundle = intent.getExtras();
		} else {
			bundle = new Bundle();
		}
		bundle.putInt("activity_level", 0);

		intent.putExtras(bundle);

		String activityName = activityClass.getName();
		intent.putExtra("uuid", activityName);
		Window window = HomeUI.this.getLocalActivityManager().startActivity(activityName,
				intent);
		View view = null;
		if (window != null) {
			view = window.getDecorView();
		}
		return view;
	}

	/**
	 * 检查SD卡、存储空间和网络状态
	 * 
	 */
	public void exceptionTest() {
		// Without an SD card only a toast is shown and the space check is skipped. Otherwise,
		// available space below 50 × 1024 × 1024 = 52,428,800 opens a dialog whose OK button leads
		// to the more-module HomePage. The network check runs in either case.
		if (!Engine.IsCanUseSdCard()) {
			Toast.makeText(HomeUI.this, getResources().getText(R.string.msg_no_sdcard), Toast.LENGTH_LONG).show();
		} else if (Engine.getAvailaleSize() < 50 * 1024 * 1024) {
			ConfirmDialog.Builder bulder = new ConfirmDialog.Builder(HomeUI.this);
			bulder.setTitle("存储空间提示");
			bulder.setMessage(R.string.msg_no_space);
			bulder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(HomeUI.this,
									com.evdazo.voc.module.more.HomePage.class));

						}
					});
			bulder.create().show();
		}

		if (!Engine.hasInternet(this)) {
			Toast.makeText(HomeUI.this, getResources()
					.getText(R.string.msg_no_network), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * 检查应用版本信息，提醒升级
	 * 
	 */
	private void checkVersion() {
		try {
			ContentValues cv = new ContentValues();
			cv.put("appchannelid", "100001");
			cv.put("version", Engine.getVersionCode(getApplicationContext()));
			cv.put("platform", "android");
			
			// A failure is only logged; no dialog appears and the app continues normally.
			ResponseJsonClient.post(Constants.getCentralInterfaceServer(getApplicationContext()) + "more/checkversion", cv,
				false, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						if (response != null) {
							LogManager.d(response.toString());
							
							String enable = response.optString("enable");
							// Stored in the field so the download task and the notification extras
							// can use it after the dialog closes.
							notifyVerionDownloadurl = response.optString("verurl");
							String notice = response.optString("remark");
							
							// The dialog appears only when enable equals "true" in any letter case
							// and verurl is non-empty; optString returns an empty string for a
							// missing key.
							if ("true".equalsIgnoreCase(enable) && notifyVerionDownloadurl!=null && !"".equalsIgnoreCase(notifyVerionDownloadurl)) {
								ConfirmDialog dialog = new ConfirmDialog.Builder(HomeUI.this)
								.setTitle("提示")
								.setMessage("已有新版本可用,是否升级?\n" + notice)
								.setPositiveButton("升级",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// If the notification cannot be built, the URL is
												// opened with ACTION_VIEW instead of being
												// downloaded in-app.
												if (initDownloadNotify()) {
													new DownloadVerrionTask().execute(notifyVerionDownloadurl);
												} else {
													Uri uriHelp = Uri.parse(notifyVerionDownloadurl);
													Intent intenthelp = new Intent(Intent.ACTION_VIEW, uriHelp);
													startActivity(intenthelp);
												}
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
		
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

											}
										}).create();
								dialog.show();
							}
						}

						super.onSuccess(response);
					}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				LogManager.d("检查更新失败");
				super.onFailure(e, errorResponse);
			}
			
		});
			
		} catch (Exception e) {
			LogManager.logEx(e);
		}
	}

	class DownloadVerrionTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			String url = (String) params[0];
			// Takes the text after the last '/', for example ".../app/voc_2.apk" gives
			// STORE_DOWNLOAD + "voc_2.apk"; a URL without '/' gives lastIndexOf -1, so the whole
			// URL is appended.
			versionPath = Constants.STORE_DOWNLOAD + url.substring(url.lastIndexOf("/") + 1);
			// 下载期间每500毫秒刷新一次通知栏进度
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while (true) {
							Message m = Message.obtain();
							m.what = MSG_DOWLOADNOTIFY;
							mHandler.sendMessage(m);
							if (dowloadResult != 0) {
								break;
							}
							Thread.sleep(500);
						}
					} catch (Exception e) {
					}
				}
			}).start();
			// Blocks this background thread until the download ends; the handler passed in
			// receives the progress messages.
			dowloadResult = FileDownLoad.downloadFile(url, versionPath, mHandler);
			
			// Only a result of 1 counts as success; every other value, including 0, sends
			// MSG_DOWLOADFAIL.
			if (dowloadResult == 1) {
				mHandler.sendEmptyMessage(MSG_DOWLOADSUCESS);
			} else {
				mHandler.sendEmptyMessage(MSG_DOWLOADFAIL);
			}

			return null;
		}
	}

	/**
	 * Builds the notification with a custom progress layout and renders the current state at once.
	 * It returns false on any exception, so callers can fall back.
	 */
	public boolean initDownloadNotify() {
		try {
			notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

			notif = new Notification();
			notif.icon = R.drawable.ic_launcher;
			notif.tickerText = "新通知";

			notif.contentView = new RemoteViews(getPackageName(),
					R.layout.framework_notify_progress);
			setDowloadNotifyProgress();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private Notification notif;

	private void setDowloadNotifyProgress() {
		// The ticker text is reset on every refresh, replacing the "新通知" set at creation.
		notif.tickerText = "好声音开始升级";
		

		if (dowloadResult == 1) {
			notif.contentView.setTextViewText(R.id.framework_progress_txt,
					"下载已完成，点击安装");

			notif.contentView.setProgressBar(R.id.framework_progress_bar, 100,
					100, false);

			Intent intent = new Intent(this, HomeUI.class);
			intent.putExtra(intent_notifyflag, 1);
			intent.putExtra(intent_notifyresult, dowloadResult);
			intent.putExtra(intent_notifyversionpath, versionPath);
			intent.putExtra(intent_notifyversionurl, notifyVerionDownloadurl);
			
			// its own request code and the extras updated: a PendingIntent keeps the extras it was first made with
			PendingIntent pIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notif.contentIntent = pIntent;
			notificationManager.notify(0, notif);
		} else if (dowloadResult < 0) {
			// The failure notice carries the negative result, and updateVersion restarts the
			// download only when that value is exactly -1.
			notif.contentView.setTextViewText(R.id.framework_progress_txt, "下载失败，点击重试");

			Intent intent = new Intent(this, HomeUI.class);
			intent.putExtra(intent_notifyflag, 1);
			intent.putExtra(intent_notifyresult, dowloadResult);
			intent.putExtra(intent_notifyversionpath, versionPath);
			intent.putExtra(intent_notifyversionurl, notifyVerionDownloadurl);
			
			PendingIntent pIntent = PendingIntent.getActivity(this, 1, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notif.contentIntent = pIntent;

			notificationManager.notify(0, notif);
		} else {
			// Example: 3,145,728 of 10,485,760 bytes gives 314,572,800 / 10,485,760 = 30, shown as
			// "30%(3.00M/10.00M)". A zero total keeps the bar at 0 and avoids dividing by zero.
			int barProgress = 0;
			if (notifyTotalSize > 0) {
				barProgress = (int) ((notifyDownloadSize * 100) / notifyTotalSize);
			}

			// The broadcast PendingIntent is made on the first refresh only; later refreshes reuse
			// it, so a tap sends broadcast_downloading.
			if (notif.contentIntent == null) {
				Intent intentDownloading = new Intent(broadcast_downloading);
				pIntentDownloading = PendingIntent.getBroadcast(getApplicationContext(), 0, intentDownloading, 0);
			}
			notif.contentIntent = pIntentDownloading;

			notif.contentView.setTextViewText(R.id.framework_progress_txt,
					"升级程序下载中" + barProgress + "%(" + getSize(notifyDownloadSize)
							+ "/" + getSize(notifyTotalSize) + ")");

			notif.contentView.setProgressBar(R.id.framework_progress_bar, 100,
					barProgress, false);

			notificationManager.notify(0, notif);
		}

	}

	/**
	 * 更新提示条数目
	 * 
	 * @param textView
	 * @param tipCount
	 */
	private void setTip(TextView textView, int tipCount) {
		// Counts 1–99 are shown as is, 100 or more show "99+", and zero or below hide the view.
		if (tipCount > 0) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(tipCount < 100 ? String.valueOf(tipCount) : "99+");
		} else {
			textView.setVisibility(View.GONE);
		}
	}
	
	private void updateMessage(){
	}

	/**
	 * Converts bytes to MiB with two decimals, for example 1,572,864 gives 1.5 and then "1.50M".
	 */
	private String getSize(long len) {

		DecimalFormat df = new DecimalFormat("0.00");

		double result = len * 1.0 / 1024 / 1024;

		String s = String.valueOf(df.format(result));
		return s.concat("M");
	}

	/**
	 * 设置广播接收器
	 */
	private void setBroadCast() {
		IntentFilter filter = new IntentFilter("broadcast_slidemenu_left");
		filter.addAction("broadcast_slidemenu_right");
		filter.addAction(broadcast_downloading);
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		filter.setPriority(100);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		bReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The left-menu action is matched case-sensitively and the other actions ignore
				// case.
				if ("broadcast_slidemenu_left".equals(intent.getAction())) {
					mFloatView.toggleLeftButton();
				} else if ("broadcast_slidemenu_right".equalsIgnoreCase(intent.getAction())) {
					mFloatView.toggleRightButton();
				} else if (broadcast_downloading.equalsIgnoreCase(intent.getAction())) {
					showToast("更新程序下载中，请稍后...");
				} else if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(intent.getAction())){
					// Warns only when the change leaves the device without internet.
					if(!Engine.hasInternet(getApplicationContext())){
						showToast(getResources().getString(R.string.msg_no_network));
					}
				}
			}
		};
		registerReceiver(bReceiver, filter);
	}

	public static int getBottomeBarHeight() {
		return 10;
	}

	/**
	 * Posts account and device identifiers to the module server. On success it sets isSign and, if
	 * the response has a non-empty description, shows it through Confirm.
	 */
	protected void sign() {
		
		ContentValues cv = new ContentValues();
		
		cv.put("accountid", Constants.userId);
		cv.put("phoneid", Constants.imei);	
		cv.put("version", Engine.getVersionCode(getApplicationContext()));
		cv.put("ua", Engine.getUa());
		cv.put("platfrom", "android");
		cv.put("imei", Constants.imei);
		cv.put("imsi", Engine.getIMSI(getApplicationContext()));
		
		ResponseJsonClient.post(Constants.getModuleInterfaceServer(getApplicationContext()) + "more/signclient", cv, false, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				try {
					isSign = true;
					if (!StringUtil.isNullOrEmpty(response.optString("description"))) {
						Confirm(response.optString("description"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onSuccess(response);
			}

		});
	}

	private Toast mCommonToast;
	private Toast mMessageToast;

	/**
	 * showToast and showToastShort share mCommonToast, so its duration is fixed by whichever
	 * method created it first.
	 */
	public void showToast(String msgStr) {
		if (mCommonToast == null) {
			mCommonToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		}
		mCommonToast.setText(msgStr);
		mCommonToast.show();

	}

	public void showToastShort(String msgStr) {
		if (mCommonToast == null) {
			mCommonToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		mCommonToast.setText(msgStr);
		mCommonToast.show();
	}

	/**
	 * The custom view is inflated once; later calls only replace the text.
	 */
	public void showMsg(String str) {
		if (mMessageToast == null) {
			mMessageToast = new Toast(this);
			mMessageToast.setView(LayoutInflater.from(this).inflate(R.layout.framework_message, null));
			mMessageToast.setDuration(Toast.LENGTH_SHORT);
			mMessageToast.setGravity(Gravity.CENTER, 0, 0);
		}
		TextView textView = (TextView) mMessageToast.getView().findViewById(R.id.framework_message_tv);
		textView.setText(str);
		mMessageToast.show();
	}

	/**
	 * A single-button dialog: the cancel button is hidden, and "领取" calls
	 * showMessageAndExit("+10").
	 */
	private void Confirm(String description) {
		final ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.login_prompt), description);
		dialog.setPositiveBtn("领取", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.showMessageAndExit("+10");
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		dialog.hideCanclBtn();
		dialog.show();
	}

	@Override
	public void startNewActivity(Class<?> activityClass, Intent _intent) {
		Intent intent = null;
		if (_intent == null) {
			intent = new Intent();
		} else {
			intent = _intent;
		}

		intent.setClass(HomeUI.this, activityClass);
		Bundle bundle = null;
		if (intent.getExtras() != null) {
			bundle = intent.getExtras();
		} else {
			bundle = new Bundle();
		}
		bundle.putInt("activity_level", 0);

		intent.putExtras(bundle);

		String activityName = activityClass.getName();
		intent.putExtra("uuid", activityName);
		Window window = HomeUI.this.getLocalActivityManager().startActivity(activityName,
				intent);
		View view = null;
		if (window != null) {
			view = window.getDecorView();
		}
		if (view != null) {
			FrameLayout listContainer = null;
			listContainer = (FrameLayout) view
					.findViewById(android.R.id.content);
			if (listContainer != null) {
				listContainer.setForeground(null);
				Context context = null;
				if (window != null) {
					context = window.getContext();
				}
				if (context instanceof Activity) {
					Activity activity = (Activity) context;
					activity.getTitle();
				}

				view.setVisibility(View.VISIBLE);
				view.setFocusableInTouchMode(true);
				if (view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
				}

				view.requestFocus();
			}
		}
	}

	@Override
	public void startNewActivity(Class<?> activity, Intent _intent,
			int titleResId) {
	}

	@Override
	public void startForwardActivity(IActivityForwarder forwarder,
			Intent intent, int requestCode) {
	}

	@Override
	public void startTopActivity(Class<?> activity, Intent _intent) {
	}

	@Override
	public void goHome() {
	}
	
	/**
	 * Index 3 opens the sing-module HomePage; any other index opens HomeUI with a tab_index extra.
	 * CLEAR_TOP clears activities above an existing instance of the target.
	 */
	public static void start(Activity context, int tabIndex){
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		switch(tabIndex){
		case 3:
			intent.setClass(context, com.evdazo.voc.module.sing.HomePage.class);

			break;

		default:
			intent.setClass(context, HomeUI.class);
			intent.putExtra("tab_index", tabIndex);
		}
		context.startActivity(intent);
	}

	@Override
	public void goBack() {
		// Same path as the back key; exceptions are logged instead of propagated.
		try {
			exit();
		} catch (Exception e) {
			LogManager.logEx(e);
		}
	}

	private long lastBackTime = 0L;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Switches on the event's key code, and the back key is always consumed here.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			exit();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;

	}

	/**
	 * From the middle page, back slides to the left menu and sends "Broadcast_Show_Left". On the
	 * left page the first press records the time and shows a toast; a second press within 4000 ms
	 * finishes. Example: presses at 10,000 and 12,500 differ by 2,500, so the activity finishes; a
	 * press at 15,000 instead differs by 5,000 and restarts the wait.
	 */
	private void exit() {
		if (mFloatView.getCurrengPage() != SlideMenuLayout.Page.LEFT) {
			mFloatView.toggleLeftButton();
			sendBroadcast(new Intent("Broadcast_Show_Left"));
		} else {
			if (System.currentTimeMillis() - lastBackTime < 4000) {
				isShowing = false;
				finish();
			} else {
				lastBackTime = System.currentTimeMillis();
				showToastShort("亲~ 再按一次退出");
			}
		}
	}
}
