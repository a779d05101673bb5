/*
 * A WebView activity that runs the 139 mail OAuth login and returns RESULT_OK after it stores the
 * token. onCreate loads the login page with WeiboWebViewClient attached. That client watches every
 * navigation for the redirect prefix. A matching URL goes to handleRedirectUrl, which parses its
 * parameters, and when they carry no error it calls authSuccess to save the token and user account
 * through Mail139TokenKeeper and close the activity. Back, a load error or an SSL error closes the
 * activity without setting RESULT_OK. mSpinner is shown while pages load and dismissed when they
 * finish.
 */
package com.evdazo.voc.utils.authentication.mail139;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.R;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.view.TTWebView;

import java.util.Hashtable;

public class Mail139Login extends BaseActivity {
	private TTWebView mWebView;
	private ProgressDialog mSpinner;
	PreferencesManager pre=null;
	 String redirectUrl="http://mi.app.example/oauth/login/139mail";
	 String url="";
	Handler mHandler= new Handler ();;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before setWebViewClient, because it is what assigns mWebView.
		setContentView(R.layout.module_shared_sinaweiboa_login);
		initViews();
		mWebView.setWebViewClient(new WeiboWebViewClient());
		pre=new PreferencesManager(getApplicationContext());
		url="http://mi.app.example/oauth/login/login_139mail";
		mWebView.loadUrl(url);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initViews() {
		mWebView = (TTWebView) findViewById(R.id.weibo_sina_webview);
		mSpinner = new ProgressDialog(this);
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("载入中...");
	}

	private class WeiboWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The prefix match ignores case. A redirect that fails falls through to loadUrl, so
			// onPageStarted also sees it and runs handleRedirectUrl again.
			if (url.toLowerCase().startsWith(redirectUrl.toLowerCase())) {
				if (handleRedirectUrl(view, url)) {
					return true;
				}
			}
			// Every other URL is loaded in this same WebView instead of an outside browser, and
			// returning true tells the WebView it was handled here.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error closes the activity with no result set.
			finish();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Loading of the redirect page itself is always stopped. On failure the spinner is
			// also dismissed, because onPageFinished may not follow a stopped load.
			if (url.toLowerCase().startsWith(redirectUrl.toLowerCase())) {
				if (handleRedirectUrl(view, url)) {
					view.stopLoading();  
				} else {
					view.stopLoading();  
					mSpinner.dismiss();
				}
			} else {
				super.onPageStarted(view, url, favicon);
				try
				{
					// show can throw if the window is already gone, so failures here are only
					// logged.
					if (mSpinner != null && !mSpinner.isShowing())
						mSpinner.show();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			try
			{
				mSpinner.dismiss();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			mWebView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// A certificate error cancels the load instead of continuing.
			handler.cancel();
		}
	}

	private boolean handleRedirectUrl(WebView view, String url) {
		// Success means the URL has neither an error nor an error_code parameter. An error of
		// access_denied and any other error get different messages, and both return false.
		Hashtable<String, String> values = StringUtil.getUrlParam(url, true);
		String error = values.get("error");
		String error_code = values.get("error_code");
		if (error == null && error_code == null) {
			authSuccess(values);
		} else {
			if ("access_denied".equals(error)) {
				// 用户或授权服务器拒绝授予数据访问权限
				showMsg("授权失败");
			} else {
				showMsg("授权异常");
			}
			return false;
		}
		return true;
	}

	private void authSuccess(Hashtable<String, String> values) {
		// The token string is taken from oauth_token, and the user_account parameter is stored
		// with it.
		Oauth2AccessToken accessToken = new Oauth2AccessToken(
				values.get("oauth_token"),
				"0");
		Mail139TokenKeeper.keepAccessToken(getApplicationContext(), accessToken,values.get("user_account"));
		Intent getintent = getIntent();
		// The activity's own starting intent is returned as the result data, so the caller sees
		// only RESULT_OK.
		setResult(Activity.RESULT_OK, getintent);
		finish();
	}
}
