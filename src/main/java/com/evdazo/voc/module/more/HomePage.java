/*
 * Settings screen where each row opens another screen, toggles a stored preference or starts a
 * maintenance job. Two switches write the float-window and push flags to PreferencesManager as
 * they change, and the push switch also starts or stops the application's alerts. The
 * recording-quality row shares the stored sample rate with a radio dialog and keeps the
 * strRecordStatus label in step with it. Cache clearing goes through a confirm dialog to
 * clearCache, which deletes off the main thread and uses the static isClearing flag so only one
 * clear runs at a time.
 */
package com.evdazo.voc.module.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.voc.App;
import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.framework.AboutUI;
import com.evdazo.voc.framework.AdviceUI;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.module.user.AccountManagerActivity;
import com.evdazo.voc.utils.FileUtils;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.SmsUtil;
import com.evdazo.voc.utils.view.ConfirmDialog;
import com.evdazo.voc.utils.view.SwitchButton;

import java.io.File;

public class HomePage extends BaseActivity {

	public HomePage() {
	}

	ConfirmDialog dialog;
	final int REQUEST_CODE_AccountManager = 11;
	TextView tvRecordStatus;
	PreferencesManager pre;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setFrameContentView(R.layout.module_more_homepage);
		pre=new PreferencesManager(getApplicationContext());
		
		findViewById(R.id.module_more_about).setOnClickListener(this);
		findViewById(R.id.module_more_account).setOnClickListener(this);
		findViewById(R.id.module_more_advice).setOnClickListener(this);
		findViewById(R.id.module_more_recommend).setOnClickListener(this);
		findViewById(R.id.module_more_help).setOnClickListener(this);
		findViewById(R.id.module_more_right).setOnClickListener(this);
		findViewById(R.id.module_more_recorde).setOnClickListener(this);
		findViewById(R.id.module_more_clearcache).setOnClickListener(this);
		tvRecordStatus=(TextView)findViewById(R.id.module_more_recordestatus);
		super.onCreate(savedInstanceState);

		// Defaults to true when nothing has been stored, so the float window starts enabled.
		final boolean whetherShowFloatView = pre.getWhetherShowAppFloatWindow(true);
		tbShowButtonLeft(true);
		tbShowImageMiddle(true);

		LogUtil.d("whetherShowFloatView:"+ whetherShowFloatView);
		final SwitchButton switchButton = (SwitchButton) findViewById(R.id.float_view_switchButton);
		switchButton.setChecked(whetherShowFloatView);
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LogUtil.d("isChecked:"+isChecked);
				pre.setWhetherShowAppFloatWindow(isChecked);
			}
		});

		final boolean whetherOpenPush = pre.getPushWitch();
		final SwitchButton switchPush = (SwitchButton) findViewById(R.id.push_switchButton);
		switchPush.setChecked(whetherOpenPush);
		switchPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LogUtil.d("isChecked:" + isChecked);
				pre.setPushWitch(isChecked);
				// Turning push off stops the app's alert at once and turning it on restarts it, so
				// the stored flag and the running alert agree.
				if(!isChecked){
					((App)getApplication()).stopNotifyAlert();
				}else{
					((App)getApplication()).startNotifyAlert();
				}
			}
		});
		
		// Maps the stored rate to its label: 8000 and 22050 have their own labels, and any other
		// value, 44100 included, falls to the high-quality label. showSelectDialog uses the same
		// mapping.
		switch (pre.getSampleRateInHz()){
		case 8000:
			strRecordStatus="普通音质";
			break;
		case 22050:
			strRecordStatus="中音质";
			break;
		default:
			strRecordStatus="高音质";
			break;
		}
		tvRecordStatus.setText(strRecordStatus);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		LogManager.d("onActivityResult");
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// After a successful login with REQUEST_CODE_LOGIN, the account manager is opened; its
			// own result comes back with REQUEST_CODE_AccountManager and is only passed on to the
			// base class.
			case REQUEST_CODE_LOGIN:
				startActivityForResult(new Intent(this, com.evdazo.voc.module.user.AccountManagerActivity.class),
						REQUEST_CODE_AccountManager);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.module_more_account: {
			// A user who is not logged in gets this screen closed instead of the account manager.
			if (Engine.hasLogin(getApplicationContext())) {
				intent.setClass(this, AccountManagerActivity.class);
				startActivityForResult(intent, REQUEST_CODE_AccountManager);
			} else
				finish();
		}
			break;
		case R.id.module_more_about: {
			intent.setClass(this, AboutUI.class);
			startActivity(intent);
		}
			break;
		case R.id.module_more_advice: {
			intent.setClass(this, AdviceUI.class);
			startActivity(intent);
		}
			break;

		case R.id.module_more_recommend:
			try {
				String content = getResources().getString(R.string.msg_recommend);
				content = content + "http://download.example";
				SmsUtil.openSmsEdit(this, "", content);
			} catch (Exception ex) {
				showMsg(R.string.send_msg_error);
			}
			break;
		case R.id.module_more_help:
			Engine.viewUrl(this, Constants.MODULE_INTERFACE_SERVER + "wap/help/index", "在线帮助", false);
			break;
		case R.id.module_more_right:
			Engine.viewUrl(this, Constants.MODULE_INTERFACE_SERVER+"wap/copyright/index", "版权声明", false);
			break;
			case R.id.module_more_recorde:
				showSelectDialog();
				break;
		case R.id.module_more_clearcache: {
			if (isClearing) {
				showMsg(R.string.msg_clearcache_running);
			} else {
				dialog = new ConfirmDialog(this, getResources().getString(R.string.msg_clearcache_alerttitle),
						getResources().getString(R.string.msg_clearcache_alertcontent));

				dialog.setPositiveBtn(getResources().getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clearCache();
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			break;
		}

		}
		super.onClick(v);
	}

	private void clearCache() {
		if (isClearing) {
			showMsg(R.string.msg_clearcache_running);
		} else {
			isClearing = true;
			showToast(R.string.msg_clearcache_start);
			new AsyncTask<Object, Object, Object>() {

				@Override
				protected Object doInBackground(Object... params) {
					try {
						printLog("clear imageloader cache");
						ImageLoader.getInstance().clearDiscCache();

						printLog("clear interface cache");
						FileUtils.deleteDir(Constants.STORE_CACHE);

					} catch (Exception e) {
						e.printStackTrace();
					}
					// A separate try block, so a failure while clearing the image and interface
					// caches does not skip the remaining deletions.
					try {
						printLog("clear old file");
						FileUtils.deleteDir(Constants.STORE_MV);

						printLog("clear system cache");
						FileUtils.deleteDir(getApplicationContext().getCacheDir());

						printLog("clear old accompany");
						delAacAccompanyFile();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Reset from the background thread once both groups have run, whether or not
					// they threw; the finish message is posted through mHandler so it is shown
					// from the main thread.
					isClearing = false;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							showMsg(R.string.msg_clearcache_finish);
						}
					});

					return null;
				}
			}.execute("");
		}
	}

	// deletes every accompaniment file except the mp3 ones
	private void delAacAccompanyFile() {
		File dir = new File(Constants.STORE_ACCOMPANY);
		// Only logs when the path is a file; listFiles then returns null, so the loop below is
		// skipped and nothing is deleted.
		if (dir.isFile()) {
			LogUtil.e(FileUtils.class.getName(), "IOException -> BadInputException: not a directory.");

		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				// Looks for .mp3 anywhere in the lower-cased name, so song.MP3 or a.mp3.tmp is
				// kept and every other plain file is removed; subfolders are left alone.
				if (file.getName().toLowerCase().indexOf(".mp3") < 0) {
					if (file.isFile()) {
						file.delete();
					}
				}
			}
		}
	}
	Dialog dialogSelect;
	RadioGroup mRadioGroup;
/**
 * Label text shared by onCreate, which sets it from the stored rate, and the radio dialog, which
 * rewrites it before it is shown in tvRecordStatus.
 */
String strRecordStatus = "高音质";
	private void showSelectDialog() {
		dialogSelect = new Dialog(this, R.style.dialog);
		dialogSelect.setContentView(R.layout.module_sing_recorde_setting);
		mRadioGroup = (RadioGroup) dialogSelect.findViewById(R.id.recorde_setting_menu);
		// Checks the radio button for the stored rate before the listener is attached, so this
		// first check neither stores a rate nor dismisses the dialog.
		switch (pre.getSampleRateInHz()){
		case 8000:
			((RadioButton) mRadioGroup.findViewById(R.id.recorde_menu_low)).setChecked(true);
			break;
		case 22050:
			((RadioButton) mRadioGroup.findViewById(R.id.recorde_menu_mid)).setChecked(true);
			break;
		default:
			((RadioButton) mRadioGroup.findViewById(R.id.recorde_menu_high)).setChecked(true);
			break;
		}
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each choice stores its sample rate (44100, 22050 or 8000) and the matching
				// label; the label update is posted to the TextView, then the dialog closes.
				switch (checkedId) {
				case R.id.recorde_menu_high:
					pre.setSampleRateInHz(44100);
					strRecordStatus="高音质";
					break;
				case R.id.recorde_menu_mid:
					pre.setSampleRateInHz(22050);
					strRecordStatus="中音质";
					break;
				case R.id.recorde_menu_low:
					pre.setSampleRateInHz(8000);
					strRecordStatus="普通音质";
					break;
				}
				tvRecordStatus.post(new Runnable() {
					@Override
					public void run() {
						tvRecordStatus.setText(strRecordStatus);
					}
				});
				dialogSelect.dismiss();
			}
		});
		dialogSelect.show();
	}

	/**
	 * Static, so it outlives this activity: a clear still running after the screen is closed and
	 * reopened blocks a new one until the task resets the flag.
	 */
	private static boolean isClearing = false;
}
