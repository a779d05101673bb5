/*
 * Lets a user finish binding a third-party account by entering a nickname and choosing a gender,
 * then posting them to the server. onCreate reads the account type and account from the intent,
 * wires the views, and starts GetUserTask. GetUserTask fetches the external profile in the
 * background and signals the handler, which fills in the nickname and gender on the UI thread. The
 * save button or the password field's editor action calls bindUser. On success, responseHandler
 * stores the returned credentials, optionally posts a status through the matching service, and
 * closes the screen with RESULT_OK.
 */
package com.evdazo.voc.module.user;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.sdk.platformtools.Log;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.utils.MobileUtil;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.SecurityUtil;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.authentication.sinaweibo.SinaWeiboManager;
import com.evdazo.voc.utils.authentication.tencentweibo.ShareTencentWeiboActivity;
import com.evdazo.voc.utils.authentication.tencentweibo.TencentWeiboManager;
import com.evdazo.voc.utils.net.ResponseJsonClient;
import com.evdazo.voc.utils.view.SwitchButton;

import org.json.JSONObject;

/**
 * 注册用户名
 */
public class RegisterActivity extends BaseActivity {
	EditText etUserName, etPwd;
	EditText etNickName;
	/**
	 * txtGender always holds the value that is sent, and setGender keeps it in step with the
	 * switch; txtNickName is reused by onSuccess as the stored user name.
	 */
	String txtNickName, txtName, txtPwd, txtGender;
	TextView tvMale, tvFamale;
	private SwitchButton genderSwitch;
	/**
	 * Written by GetUserTask on a background thread and read by the handler once message 1
	 * arrives; it stays null when no profile is looked up.
	 */
	ORegisterUser rUser = null;
	/**
	 * Both default to empty strings, so the equals calls in onSuccess and the request fields still
	 * work when the intent lacks these extras.
	 */
	String type = "";
	String otherAccount = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setFrameContentView(R.layout.module_user_register);
		if (getIntent().hasExtra("third_type")) {
			type = getIntent().getStringExtra("third_type");
		}

		if (getIntent().hasExtra("third_account")) {
			otherAccount = getIntent().getStringExtra("third_account");
		}
		tbSetBarTitleText("账户资料");
		tbShowButtonLeft(true);
		etUserName = (EditText) findViewById(R.id.module_user_register_et_username);
		etPwd = (EditText) findViewById(R.id.module_user_register_et_password);
		etPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action on the password field submits; returning false lets the
				// default action handling go on as well.
				bindUser();
				return false;
			}
		});
		etNickName = (EditText) findViewById(R.id.module_user_register_et_nickname);
		tvMale = (TextView) findViewById(R.id.tv_male);
		tvFamale = (TextView) findViewById(R.id.tv_female);
		genderSwitch = (SwitchButton) findViewById(R.id.gender_switcher);
		// The switch starts checked, which stands for "女", matching the default chosen below.
		genderSwitch.setChecked(true);
		tvFamale.setTextColor(getResources().getColor(R.color.homepage_color));
		genderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				setGender(isChecked);
			}
		});
		// txtGender is still null at this point, so this block always runs and makes "女" the
		// initial gender until the profile arrives.
		if (StringUtil.isNullOrEmpty(txtGender)) {
			txtGender = "女";
			tvFamale.setTextColor(getResources().getColor(R.color.homepage_color));
			tvMale.setTextColor(getResources().getColor(R.color.black_10));
		}

		tbGetImageRight().setImageResource(R.drawable.frame_bottom_icon_save);
		tbShowImageRight(true);
		tbGetImageRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindUser();
			}
		});
		// The task's parameter is ignored; it only decides from type which profile lookup to run.
		new GetUserTask().execute("");
		super.onCreate(savedInstanceState);
	}

	/**
	 * 设置性别状态
	 */
	private void setGender(boolean isSwitchOn) {
		if (isSwitchOn) {
			txtGender = "女";
			tvFamale.setTextColor(getResources().getColor(R.color.homepage_color));
			tvMale.setTextColor(getResources().getColor(R.color.black_10));
		} else {
			txtGender = "男";
			tvMale.setTextColor(getResources().getColor(R.color.homepage_color));
			tvFamale.setTextColor(getResources().getColor(R.color.black_10));
		}
	}

	/**
	 * 绑定用户请求
	 */
	private void bindUser() {
		txtNickName = etNickName.getText().toString();
		// Only the nickname is validated; the username and password fields are not read here.
		if (StringUtil.isNullOrEmpty(txtNickName)) {
			etNickName.setError("请填写昵称");
		} else {
			ContentValues cv = new ContentValues();
			cv.put("phoneid", Constants.imei);
			cv.put("nickname", txtNickName);
			cv.put("gender", txtGender);
			cv.put("thirdaccount", otherAccount);
			cv.put("thirdtype", type);
			// The request sends the device id, nickname, gender, and the third-party account and
			// type taken from the intent.
			ResponseJsonClient.post(Constants.getModuleInterfaceServer(this) + "more/ThirdBindAccount", cv, false, responseHandler);
		}

	}

	JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			PreferencesManager pre = new PreferencesManager(getApplicationContext());
			// A missing key yields an empty string through optString rather than an exception.
			pre.setUserId(response.optString("accountid"));
			pre.setUserName(txtNickName);
			String password = response.optString("password");
			// The server returns the password encrypted; it is decrypted with a key tied to the
			// device id before it is stored.
			password = SecurityUtil.desDecrypt(password, "9588" + Constants.imei);
			pre.setUserPassword(password);
			setResult(RESULT_OK, getIntent());
			// Constants is reinitialised after the preferences change, so later code sees the new
			// user.
			Constants.InitValue(getApplicationContext());
			// Type "2" posts through SinaWeiboManager and type "3" through TencentWeiboManager;
			// any other type posts nothing.
			if (type.equals("2")) {
				new AttentionTaskBySina().execute();
			} else if (type.equals("3")) {
				new AttentionTaskByTencent().execute();
			}
			finish();
			super.onSuccess(response);
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			// The server's "notice" text is shown when present, and a generic failure message
			// otherwise.
			if (errorResponse != null && errorResponse.has("notice")) {
				showMsg(errorResponse.optString("notice"));
			} else {
				showMsg("绑定失败");
			}
			super.onFailure(e, errorResponse);
		}

		@Override
		public void onStart() {
			showLoading();
			super.onStart();
		}

		@Override
		public void onFinish() {
			hideLoading();
			super.onFinish();
		}

	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created with the activity, so dispatchMessage runs on the main thread, where it is allowed
	 * to touch the views.
	 */
	Handler hander = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (rUser != null) {
					etNickName.setText(rUser.getuName());
					// "男" turns the switch off; any other value, including null, selects the
					// female state.
					if ("男".equalsIgnoreCase(rUser.getuGender())) {
						genderSwitch.setChecked(false);
						setGender(false);
					} else {
						genderSwitch.setChecked(true);
						setGender(true);
					}
				}
				break;

			default:
				break;
			}
			// Calling super keeps normal handler dispatch for other messages.
			super.dispatchMessage(msg);
		};
	};

	class AttentionTaskBySina extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			String status = "刚安装了 @示例客户端，非常不错，邀请大家一起来看看，会有意外的收获！";
			SinaWeiboManager.sendWeibo(RegisterActivity.this, status);
			return null;
		}
	}

	class AttentionTaskByTencent extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			String format = "json";
			OAuthV2 oAuth = TencentWeiboManager.readTokenFromFile(RegisterActivity.this);
			String content = "刚安装了@example_app，非常不错，邀请大家一起来看看，会有意外的收获！";
			// The device's host IP is passed along with the stored token and the content; the
			// result is only logged.
			String result = TencentWeiboManager.sendWeibo(RegisterActivity.this, oAuth, content, format, MobileUtil.getHostIp());
			Log.d("ii", "result = " + result);
			return null;
		}

	}

	class GetUserTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// Type "4" and any unmatched type skip the lookup, leaving rUser null.
			if (!"4".equalsIgnoreCase(type)) {
				if ("2".equalsIgnoreCase(type)) {
					rUser = SinaWeiboManager.getUserInfo(getApplicationContext(), otherAccount);
				} else if ("3".equalsIgnoreCase(type)) {
					rUser = ShareTencentWeiboActivity.getUserInfo(getApplicationContext());
				}
			}
			// Message 1 is always sent, even when no profile was fetched; the handler then leaves
			// the form unchanged.
			hander.sendEmptyMessage(1);
			return null;
		}

	}

}
