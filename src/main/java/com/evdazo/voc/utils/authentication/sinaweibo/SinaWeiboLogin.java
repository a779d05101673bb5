/*
 * Runs a Weibo OAuth2 login in an embedded WebView. onCreate builds an authorize URL that asks for
 * the token directly (response_type=token) and loads it. WeiboWebViewClient then checks each
 * navigation against redirectUri. When the redirect carries neither error nor error_code,
 * handleRedirectUrl sets RESULT_OK and starts GetUidTask, which looks up the user id, saves token
 * and id through AccessTokenKeeper, starts GetAttentionTask and finishes the activity.
 * Non-redirect links are opened outside through mHandler, and mSpinner shows while other pages
 * load.
 */
package com.evdazo.voc.utils.authentication.sinaweibo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboParameters;
import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.R;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.view.TTWebView;

public class SinaWeiboLogin extends BaseActivity {
	/**
	 * The same constant is sent as redirect_uri in the request and compared, lower-cased, against
	 * navigated URLs, so both must stay in step.
	 */
	private static final String redirectUri = "http://auth.example/oauth/login/sina";
	Weibo weibo;
	private ProgressDialog mSpinner;
	PreferencesManager pre = null;
	private TTWebView mWebView;
	String url = "";
	/**
	 * Has no message handling of its own and is used only to post the external-view Runnable to
	 * the thread that built the activity.
	 */
	Handler mHandler = new Handler() {
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_shared_sinaweiboa_login);
		mWebView = (TTWebView) findViewById(R.id.weibo_sina_webview);
		
		pre = new PreferencesManager(getApplicationContext());
		WeiboParameters parameters = new WeiboParameters();
	        parameters.add("client_id", "YOUR_WEIBO_APP_KEY");
	        parameters.add("response_type", "token");
	        parameters.add("redirect_uri", redirectUri);
	        parameters.add("display", "mobile");
	        parameters.add("forcelogin", "true");
		// The URL is the SDK's authorize endpoint, then "?", then the five encoded pairs; with
		// response_type=token the token comes back as parameters on the redirect URL.
		url = Weibo.URL_OAUTH2_ACCESS_AUTHORIZE + "?" + SinaWeiboManager.encodeUrl(parameters);
		mSpinner = new ProgressDialog(this);
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("载入中...");
		mWebView.setWebViewClient(new WeiboWebViewClient());
		mWebView.loadUrl(url);

		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the login outright instead of stepping back through WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true only when neither error nor error_code is present; on that path the result is
	 * set here, while the activity finishes later in GetUidTask.onPostExecute. An "access_denied"
	 * error shows the authorization-failed message, and any other error shows the
	 * authorization-error message.
	 */
	private boolean handleRedirectUrl(WebView view, String url) {
		Bundle values = SinaWeiboManager.parseUrl(url);
		boolean authok = true;
		String error = values.getString("error");
		String error_code = values.getString("error_code");
		if (error == null && error_code == null) {
			// 授权成功, 得到Token
			authSuccess(values);
			Intent getintent = getIntent();
			setResult(RESULT_OK, getintent);
			authok = true;
		} else {
			authok = false;
			if ("access_denied".equals(error)) {
				showMsg("授权失败");
			} else {
				showMsg("授权异常");
			}
		}
		return authok;
	}

	private void authSuccess(Bundle values) {
		// expires_in is passed on as the raw string from the redirect parameters.
		Oauth2AccessToken accessToken = new Oauth2AccessToken(values.getString("access_token"), values.getString("expires_in"));
		new GetUidTask().execute(accessToken);
	}

	/**
	 * The uid lookup is network work, so it runs in doInBackground, and finishing waits for it in
	 * onPostExecute; the Object result is ignored.
	 */
	class GetUidTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			Oauth2AccessToken accessToken = (Oauth2AccessToken) params[0];
			String uid = SinaWeiboManager.getUserId(getApplicationContext(), accessToken);
			AccessTokenKeeper.keepAccessToken(getApplicationContext(), accessToken, uid);
			new GetAttentionTask().execute("");
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			SinaWeiboLogin.this.finish();
			super.onPostExecute(result);
		}
	}

	class GetAttentionTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			try {
				// Follows through attentionToVOCCLient only when checkRelationClient returns
				// false; any exception is printed and swallowed, so it never affects login.
				if (!SinaWeiboManager.checkRelationClient(SinaWeiboLogin.this))
					SinaWeiboManager.attentionToVOCCLient(SinaWeiboLogin.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	private class WeiboWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Because of &&, handleRedirectUrl runs only for redirect URLs, and a redirect
			// reporting an error falls into the else branch and is opened externally too.
			// Returning true means the WebView never loads any URL that reaches here itself.
			if (url.toLowerCase().startsWith(redirectUri.toLowerCase()) && handleRedirectUrl(view, url)) {
				// 授权回调已处理
			} else {
				final String strUrl = url;
				mHandler.post(new Runnable() {
					public void run() {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl)));
					}
				});
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A load error closes the activity without setting a result.
			SinaWeiboLogin.this.finish();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// A redirect URL that reaches page start is parsed here as well, and loading is
			// stopped so the redirect target is never fetched.
			if (url.toLowerCase().startsWith(redirectUri.toLowerCase())) {

				if (handleRedirectUrl(view, url)) {
					view.stopLoading();
				} else {
					view.stopLoading();
					// The spinner is dismissed only on failure, because on success GetUidTask
					// finishes the activity.
					mSpinner.dismiss();
				}
			} else {
				super.onPageStarted(view, url, favicon);
				try {
					// The null and isShowing checks avoid showing it twice, and any exception from
					// show is only printed.
					if (mSpinner != null && !mSpinner.isShowing())
						mSpinner.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			try { mSpinner.dismiss(); } catch (Exception e) { e.printStackTrace(); }
			// The WebView is shown after a page finishes loading.
			mWebView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any SSL error cancels the load, and no callback here reports it to the user.
			handler.cancel();
		}
	}
}
