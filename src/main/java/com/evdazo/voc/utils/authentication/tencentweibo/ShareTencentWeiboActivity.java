package com.evdazo.voc.utils.authentication.tencentweibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.R;
import com.evdazo.voc.module.shared.ShareActivity;
import com.evdazo.voc.module.user.ORegisterUser;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.MobileUtil;

import org.json.JSONObject;

/**
 * 腾讯微博登录与分享。没有登录时先授权，再取用户资料，把Token、openid和帐户名保存起来；
 * 带有分享内容时随后发表这条微博。结束时返回RESULT_OK，授权取消时返回RESULT_CANCELED。
 */
public class ShareTencentWeiboActivity extends BaseActivity {
	private static final String EXTRA_SHARE_TEXT = "share_text";

	public static void login(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, ShareTencentWeiboActivity.class), requestCode);
	}

	public static void shareMsg(Activity activity, String text, String picUrl) {
		Intent intent = new Intent(activity, ShareTencentWeiboActivity.class);
		intent.putExtra(EXTRA_SHARE_TEXT, text);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OAuthV2 oAuth = TencentWeiboManager.readTokenFromFile(this);
		boolean needLogin = TextUtils.isEmpty(oAuth.getOpenid());
		if (needLogin && !oAuth.authorize()) {
			setResult(RESULT_CANCELED, getIntent());
			finish();
			return;
		}
		new ShareTask(oAuth, needLogin).execute(getIntent().getStringExtra(EXTRA_SHARE_TEXT));
	}

	class ShareTask extends AsyncTask<String, Object, Boolean> {
		private OAuthV2 oAuth;
		private boolean needLogin;
		private boolean share;

		ShareTask(OAuthV2 oAuth, boolean needLogin) {
			this.oAuth = oAuth;
			this.needLogin = needLogin;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				if (needLogin) {
					JSONObject data = new JSONObject(new UserAPI().info(oAuth, "json")).getJSONObject("data");
					getPref(ShareTencentWeiboActivity.this).edit()
							.putString(TencentWeiboManager.PREF_TOKEN, oAuth.getAccessToken())
							.putString(TencentWeiboManager.PREF_OPENID, oAuth.getOpenid())
							.putString(TencentWeiboManager.PREF_NAME, data.optString("name")).commit();
				}
				share = params[0] != null;
				if (share) {
					String result = TencentWeiboManager.sendWeibo(ShareTencentWeiboActivity.this, oAuth, params[0],
							"json", MobileUtil.getHostIp());
					return new JSONObject(result).optInt("ret", -1) == 0;
				}
				return true;
			} catch (Exception e) {
				LogUtil.ex(e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (share) {
				showMsg(result ? R.string.share_succeed : R.string.share_failed);
				if (result) {
					ShareActivity.addShareToServer(ShareTencentWeiboActivity.this, "2");
				}
			}
			setResult(result ? RESULT_OK : RESULT_CANCELED, getIntent());
			finish();
		}
	}

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(TencentWeiboManager.PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return 没有登录时返回""
	 */
	public static String getOpenId(Context context) {
		return getPref(context).getString(TencentWeiboManager.PREF_OPENID, "");
	}

	public static String getUserName(Context context) {
		return getPref(context).getString(TencentWeiboManager.PREF_NAME, "");
	}

	public static void clearUserInfo(Context context) {
		getPref(context).edit().clear().commit();
	}

	/**
	 * 取腾讯微博用户资料（网络请求，不要在UI线程调用）
	 */
	public static ORegisterUser getUserInfo(Context context) {
		ORegisterUser user = new ORegisterUser();
		try {
			JSONObject data = new JSONObject(new UserAPI().info(TencentWeiboManager.readTokenFromFile(context), "json"))
					.getJSONObject("data");
			user.setThirdId(data.optString("openid"));
			user.setuName(data.optString("nick"));
			user.setuGender(data.optInt("sex") == 1 ? "男" : "女");
			user.setuIconUrl(data.optString("head"));
		} catch (Exception e) {
			LogUtil.ex(e);
		}
		return user;
	}
}
