/*
 * Shows the user's gold-coupon balance above a web view that loads a coupon-note page. On create
 * it posts the account id to the user-info endpoint. The JSON reply becomes a UserInfoItem, which
 * travels through mHandle to update the balance text. isRefresh stays true from the request's
 * onStart to its onFinish, so a tap on the balance panel starts a new request only when none is
 * running. The top-right image opens the recharge page through Engine, and onDestroy blanks and
 * destroys the web view before the base teardown.
 */
package com.evdazo.voc.module.user;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.utils.CustomWebViewClient;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;

import org.json.JSONObject;

/**
 * 我的金券
 */
public class MyMoney extends BaseActivity {
	private WebView mWebView;
	private String url;

	private Button topRightBtn;
	/**
	 * True only while a user-info request is between onStart and onFinish.
	 */
	private boolean isRefresh = false;
	private static final int GET_USER_USERINFO_MSG = 0x01;
	private Context mContext;
	private UserInfoItem user;
	private TextView moneyNumber;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFrameContentView(R.layout.module_user_mymoney);
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		tbSetBarTitleText("我的金券");
		tbShowButtonLeft(true);
		tbGetImageRight().setImageResource(R.drawable.frame_bottom_icon_cz);
		tbShowImageRight(true);
		tbGetImageRight().setOnClickListener(this);
		moneyNumber=(TextView)findViewById(R.id.tv_money_number);
		mWebView = (WebView) findViewById(R.id.wb);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		// The request is sent before the page loads. The balance fills in later, when the reply
		// arrives.
		getUserInfoFormService();
		
	    url = UserConstants.INTERFACE_GOLD_NOTE_URL;
		// A null or blank URL leaves the web view without a page. Otherwise the URL goes through
		// Engine.getUrlWithClientPar with the screen size before loading.
		if (url == null || url.trim().equalsIgnoreCase("")) {
		} else {
			url = Engine.getUrlWithClientPar(url,
					screenWidth,screenHeight);
			mWebView.loadUrl(url);
		}
		
		
		findViewById(R.id.module_user_money_panel)
				.setOnClickListener(this);
		
		mWebView.setWebChromeClient(new WebChromeClient());

		mWebView.setWebViewClient(new CustomWebViewClient(this));
	}
	
	/**
	 * 获取用户信息（用户id）
	 */
	private void getUserInfoFormService() {
		try {
			ContentValues cv = new ContentValues();
			cv.put("accountid", Constants.userId);
			ResponseJsonClient.post(
					UserConstants.INTERFACE_GET_USERINFO,
					cv, false,new JsonHttpResponseHandler() {

						@Override
						public void onStart() {
							isRefresh = true;
							showLoading();
							super.onStart();
						}

						@Override
						public void onSuccess(JSONObject response) {
							LogUtil.d("response:"+response.toString());
							getDateFromServer(response);
							super.onSuccess(response);
						}

						@Override
						public void onFinish() {
							hideLoading();
							isRefresh = false;
							super.onFinish();
						}

						@Override
						public void onFailure(Throwable e,
								JSONObject errorResponse) {
							// Only a non-empty notice field in the error body is shown. A missing
							// field makes getString throw, and that exception is caught.
							if (errorResponse != null) {
								try {
									String error = errorResponse
											.getString("notice");
									if (!StringUtil.isNullOrEmpty(error)) {
										showMsg(error);
									}
								} catch (Exception e1) {
									e.printStackTrace();
								}
							}
							super.onFailure(e, errorResponse);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * If building the UserInfoItem throws, no message is sent and the balance text keeps its old
	 * value.
	 */
	private void getDateFromServer(JSONObject response) {
		try {
			user = new UserInfoItem(response);
			Message m = Message.obtain();
			m.obj = user;
			m.what = GET_USER_USERINFO_MSG;
			// A no-argument Handler is tied to the looper of the thread that created the activity,
			// so the TextView is updated inside handleMessage.
			mHandle.sendMessage(m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置页面内容
	 */
	private void setUserInfoToUI(UserInfoItem userInfo) {
		// Reads the user field, which handleMessage assigns just before this call.
		if (user != null) {
			int goldCoinaMount=user.getGoldcoinamount();
			moneyNumber.setText(String.valueOf(goldCoinaMount));
		}
	}
	
	public Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_USER_USERINFO_MSG:
				user = (UserInfoItem) msg.obj;
				if (user != null) {
					setUserInfoToUI(user);
				}
				break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_top_right:{
					String url = UserConstants.INTERFACE_RECHARGE_URL;
					if (url == null || url.trim().equalsIgnoreCase("")) {

					} else {
						url = Engine.getUrlWithClientPar(url,
								screenWidth,screenHeight);
						Engine.viewUrl(getApplicationContext(), url, "获取金券");
					}
			}
			break;
		case R.id.module_user_money_panel:
			// Ignored while a request is in flight, so repeated taps do not queue duplicate
			// requests.
			if (!isRefresh) {
				getUserInfoFormService();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// The web view is loaded with an empty page, its cache cleared, then destroyed. Exceptions
		// here are only logged, so super.onDestroy still runs.
		try {
			if (mWebView != null) {
				mWebView.loadDataWithBaseURL("", "", "text/html", "utf-8", "");
				mWebView.clearCache(false);
				mWebView.destroyDrawingCache();
				mWebView.destroy();
				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
