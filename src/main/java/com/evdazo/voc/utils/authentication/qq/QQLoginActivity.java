/*
 * Runs a QQ login through the Tencent SDK as soon as the activity is created, then finishes with
 * RESULT_OK or RESULT_CANCELED. On success it saves the access token, openid and an absolute
 * expiry time to a private SharedPreferences file. Static helpers read, check, overwrite or clear
 * that same file, so other code can query login state without starting the activity.
 * onActivityResult hands the login result back to the SDK, which is how the listener built in
 * doLogin gets called.
 */
package com.evdazo.voc.utils.authentication.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.module.user.ORegisterUser;
import com.evdazo.voc.utils.LogUtil;

import org.json.JSONObject;

public class QQLoginActivity extends BaseActivity {

	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static final String PREF_FILE_NAME = "qq_preferences";
	private static final String PREF_TOKEN = "token";
	/**
	 * The same key names both the seconds field read from the login JSON and the stored value,
	 * which is an absolute time in milliseconds.
	 */
	private static final String PREF_TOKEN_EXPIRES_IN = "expires_in";
	private static final String PREF_OPENID = "openid";
	String SCOPE = "all";
	Tencent mTencent;
	private AsyncTask<Void, Void, Boolean> mLoginTask1;
	private AsyncTask<Void, Void, Boolean> mLoginTask2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d("onCreate");
		// The Tencent instance must exist before doLogin runs, because doLogin calls login on it
		// straight after super.onCreate.
		mTencent = Tencent.createInstance(QQ_APP_ID, this.getApplicationContext());
		
		super.onCreate(savedInstanceState);
		doLogin();
	}

	/**
	 * Logged in means a token is stored and its saved expiry is still in the future. A missing
	 * expiry reads as 0 and gives false. Example: saved at time T with expires_in 7776000 gives T
	 * + 7776000000 ms, so this returns true until that moment.
	 */
	public static boolean hasLogin(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);

		String token = pref.getString(PREF_TOKEN, null);
		long tokenExpire = pref.getLong(PREF_TOKEN_EXPIRES_IN, 0);

		return token != null && tokenExpire > System.currentTimeMillis();
	}

	private void doLogin() {
		IUiListener listener = new IUiListener() {

			@Override
			public void onError(UiError error) {
				goBackFailed();
			}

			@Override
			public void onComplete(JSONObject result) {
				saveTokenToFile(result);
				goBackSuccess();
			}

			@Override
			public void onCancel() {
				goBackFailed();
			}
		};
		// The outcome arrives later through the listener. Success and failure both end the
		// activity.
		mTencent.login(this, SCOPE, listener);

	}

	/**
	 * Copies the stored token, openid and expiry into qqtoken. Values that were never saved come
	 * back as null or 0. Returns false only if an exception is thrown while reading.
	 */
	public static boolean readTokenFromFile(Context context, QQToken qqtoken) {
		boolean z = false;
		try {
			LogUtil.d(TAG, "read token & tokenSecret from file");
			QQToken qqtoken1 = qqtoken != null ? qqtoken : new QQToken();
			SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);

			String token = pref.getString(PREF_TOKEN, null);
			long expires_in = pref.getLong(PREF_TOKEN_EXPIRES_IN, 0);
			String openId = pref.getString(PREF_OPENID, null);
			qqtoken1.setOpenid(openId);
			qqtoken1.setToken(token);
			qqtoken1.setExpire_in(expires_in);

			z = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return z;
	}

	/**
	 * Fields missing from the JSON become empty strings, and a missing expires_in becomes 0. That
	 * makes the expiry equal to now, which hasLogin already treats as expired.
	 */
	public void saveTokenToFile(JSONObject oAuth) {
		LogUtil.d(TAG, "save token & tokenSecret to file");
		SharedPreferences pref = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor eidtor = pref.edit();
		// expires_in arrives in seconds; store the absolute expiry time in milliseconds
		long expire_in = System.currentTimeMillis()
				+ (oAuth.optLong(PREF_TOKEN_EXPIRES_IN) * 1000);
		eidtor.putString(PREF_TOKEN, oAuth.optString("access_token"));
		eidtor.putString(PREF_OPENID, oAuth.optString("openid"));
		eidtor.putLong(PREF_TOKEN_EXPIRES_IN, expire_in);
		// commit writes synchronously, so the token is on disk before goBackSuccess reports
		// RESULT_OK to the caller.
		eidtor.commit();
	}

	public static String getOpenId(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		// Returns an empty string when no openid is stored, whereas readTokenFromFile yields null
		// for the same case.
		return pref.getString(PREF_OPENID, "");

	}

	public static void setOpenId(Context context, String openId) {
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor eidtor = pref.edit();
		eidtor.putString(PREF_OPENID, openId);
		eidtor.commit();
	}

	public static void clearUserInfo(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor eidtor = pref.edit();
		// Removes every key in the file, including token, openid and expiry. Afterwards hasLogin
		// returns false.
		eidtor.clear();
		eidtor.commit();
	}

	public static ORegisterUser getUserInfo(Context context, String uid) {
		return new ORegisterUser();
	}
	private static final String TAG = QQLoginActivity.class.getSimpleName();

	@Override
	protected void onDestroy() {
		if (mLoginTask1 != null) {
			mLoginTask1.cancel(true);
		}
		if (mLoginTask2 != null) {
			mLoginTask2.cancel(true);
		}
		super.onDestroy();
	}
	
	private void goBackSuccess(){
		// The launching intent is passed back unchanged, so the caller tells success from failure
		// only by the result code.
		Intent intent = getIntent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	private void goBackFailed(){
		Intent intent = getIntent();
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mTencent.onActivityResult(requestCode, resultCode, data);
	}
}
