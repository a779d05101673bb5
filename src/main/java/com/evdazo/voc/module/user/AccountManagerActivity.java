/*
 * Shows which third-party accounts are bound and lets the user bind or unbind each one, or log out
 * entirely. onCreate reads each platform's saved login to set the status labels. It also marks the
 * main platform, taken from preferences or else from Engine.getType. onClick starts a login flow
 * for an unbound platform or clears its saved login, and the main platform can never be unbound
 * here. Login results come back through onActivityResult, either from started activities or
 * rerouted from callbacks, and update the labels. Sina SSO results are forwarded to
 * mSinaSsoHandler while a login is pending.
 */
package com.evdazo.voc.module.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weibo.sdk.android.sso.SsoHandler;
import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.framework.HomeUI;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.authentication.mail139.Mail139Login;
import com.evdazo.voc.utils.authentication.mail139.Mail139Manager;
import com.evdazo.voc.utils.authentication.mail139.Mail139TokenKeeper;
import com.evdazo.voc.utils.authentication.qq.QQLoginActivity;
import com.evdazo.voc.utils.authentication.renren.RenrenManager;
import com.evdazo.voc.utils.authentication.sinaweibo.SinaWeiboLoginTask;
import com.evdazo.voc.utils.authentication.sinaweibo.SinaWeiboManager;
import com.evdazo.voc.utils.authentication.tencentweibo.ShareTencentWeiboActivity;
import com.evdazo.voc.utils.view.ConfirmDialog;

public class AccountManagerActivity extends BaseActivity
{

	/**
	 * Request codes that onActivityResult maps back to the platform whose login finished.
	 * RequestCodeTL is accepted but changes nothing.
	 */
	public static final int RequestCodeQQ = 1;
	public static final int RequestCodeSina = 2;
	public static final int RequestCodeTL = 3;
	public static final int RequestCodeTXWB = 4; // 腾讯微博
	public static final int RequestCode139Mail = 5;

	public static final int RequestCodeRenren = 6; // 人人网

	public static final int RequestCodeReg = 10;

	private TextView tvQQStatuse, tvSinawbStatues, tvTxwbStatus, tv139MailStatus, tvMobileStatus, tvRenrenStatus;
	/**
	 * Platform code of the main account. It is compared with "2", "3", "4", "6" and "7" to choose
	 * which label to mark and which unbinding to refuse.
	 */
	private String mainPlatform = "";
	private TextView tvQQmain, tvSinamain, tvTxmain,tv139Main,tvRenren;
	/**
	 * Set only while a Sina login is in progress, so that activity results can be passed on to it.
	 * Every listener outcome clears it again.
	 */
	private SsoHandler mSinaSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		setFrameContentView(R.layout.module_user_account_manager);
		findViewById(R.id.module_user_login_btn_logout).setOnClickListener(this);
		tbShowButtonLeft(true);
		tvQQStatuse = (TextView) findViewById(R.id.module_user_status_qq);
		tvSinawbStatues = (TextView) findViewById(R.id.module_user_status_sinawb);
		tvTxwbStatus = (TextView) findViewById(R.id.module_user_status_txwb);
		tv139MailStatus = (TextView) findViewById(R.id.module_user_status_139mail);
		tvMobileStatus = (TextView) findViewById(R.id.module_user_status_mobile);
        tvRenrenStatus = (TextView) findViewById(R.id.module_user_status_renren);

		tvQQmain = (TextView) findViewById(R.id.qqmain);
		tvSinamain = (TextView) findViewById(R.id.sinamain);
		tvTxmain = (TextView) findViewById(R.id.txmain);
		tv139Main = (TextView) findViewById(R.id.main139mail);
		tvRenren = (TextView) findViewById(R.id.mainRenren);

		// preManager is assigned here, and clearUserInfo uses it later.
		preManager = new PreferencesManager(this.getApplicationContext());
		// Falls back to Engine.getType when no main platform has been saved.
		mainPlatform = preManager.getString("MAIN_BIND_PLATFORM");
		if (TextUtils.isEmpty(mainPlatform)) {
			mainPlatform = Engine.getType(this);
		}

		if (!SinaWeiboManager.hasLogin(this)) {
			setStatus(tvSinawbStatues, false);
		} else {
			setStatus(tvSinawbStatues, true);
		}

		// Tencent Weibo and QQ count as bound when a stored open id is present.
		if (StringUtil.isNullOrEmpty(ShareTencentWeiboActivity.getOpenId(getApplicationContext())))
		{
			setStatus(tvTxwbStatus, false);
		}
		else
		{
			setStatus(tvTxwbStatus, true);
		}

		if (StringUtil.isNullOrEmpty(QQLoginActivity.getOpenId(getApplicationContext())))
		{
			setStatus(tvQQStatuse, false);
		}
		else
		{
			setStatus(tvQQStatuse, true);
		}
		
		// The phone counts as bound when a non-empty mobile number is stored.
		if(StringUtil.isNullOrEmpty(preManager.getUserMobile("")))
		{
			setStatus(tvMobileStatus, false);
		}
		else
		{
			setStatus(tvMobileStatus, true);
		}

		if (Mail139Manager.hasLogin(getApplicationContext()))
		{
			setStatus(tv139MailStatus, true);
		}
		else
		{
			setStatus(tv139MailStatus, false);
		}

        // Renren counts as bound when its current uid is not 0.
        if (RenrenManager.getRenren(this).getCurrentUid() != 0 ) {
            setStatus(tvRenrenStatus,true);
        } else {
            setStatus(tvRenrenStatus,false);
        }

		// Code "2" marks Sina, "4" QQ, "3" Tencent Weibo, "6" 139 mail and "7" Renren as the main
		// account; any other code marks none.
		if (mainPlatform.equals("2")) {
			tvSinamain.setText("主账号");
		} else if (mainPlatform.equals("4")) {
			tvQQmain.setText("主账号");
		} else if (mainPlatform.equals("3")) {
			tvTxmain.setText("主账号");
		}
		else if(mainPlatform.equals("6"))
		{
			tv139Main.setText("主账号");
		}
        else if (mainPlatform.equals("7")) {
            tvRenren.setText("主账号");
        }

		findViewById(R.id.qq).setOnClickListener(this);
		findViewById(R.id.tencentweibo).setOnClickListener(this);
		findViewById(R.id.sinaweibo).setOnClickListener(this);
		findViewById(R.id.login_139mail).setOnClickListener(this);
        findViewById(R.id.login_renren).setOnClickListener(this);

		// 2.2以下不能使用腾讯微博
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
		{
			findViewById(R.id.tencentweibo).setVisibility(View.GONE);
		}

		// super.onCreate runs last, after the layout, labels and listeners are in place.
		super.onCreate(savedInstanceState);
	}

	/**
	 * Writes the bound or unbound text, with its matching colour, onto a status label.
	 */
	private void setStatus(TextView tv, boolean isBind)
	{
		if (isBind) {
			tv.setText("已绑定");
			tv.setTextColor(0xff32773c);
		} else {
			tv.setText("未绑定");
			tv.setTextColor(0xff773d32);
		}

	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Known request codes are handled only on RESULT_OK. Every other result, including failed
        // logins that were started from here, goes to the Sina SSO handler if one is waiting.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case AccountManagerActivity.RequestCodeQQ:
                    showToast("绑定QQ成功");
                    updateText(tvQQStatuse, true);
                    break;
                case AccountManagerActivity.RequestCodeSina:
                    showToast("绑定新浪微博成功");
                    updateText(tvSinawbStatues, true);
                    break;
                case AccountManagerActivity.RequestCodeTL:
                    break;
                case AccountManagerActivity.RequestCodeTXWB:
                    showToast("绑定腾讯微博成功");
                    updateText(tvTxwbStatus, true);
                    break;
                case AccountManagerActivity.RequestCode139Mail:
                    showToast("绑定139邮箱成功");
                    updateText(tv139MailStatus, true);
                    break;
                case AccountManagerActivity.RequestCodeRenren:
                    showToast("绑定人人成功");
                    updateText(tvRenrenStatus, true);
                    break;
                default:
                    if (mSinaSsoHandler != null) {
                        mSinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
                    }
                    break;
            }
        } else {
            if (mSinaSsoHandler != null) {
                mSinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Performs the same label update as setStatus, used after a bind or unbind while the screen is
     * open.
     */
    private void updateText(TextView textView, boolean isBind)
	{
		if (isBind) {
			textView.setText("已绑定");
			textView.setTextColor(0xff32773c);
		} else {
			textView.setText("未绑定");
			textView.setTextColor(0xff773d32);
		}

	}

	private final int MSG_BIND_SINAWEIBO_SUCCESS = 0;
	private final int MSG_BIND_SINAWEIBO_FAILURE = 1;

	/**
	 * Brings Sina login outcomes onto the main thread. A success replays onActivityResult with
	 * RequestCodeSina and RESULT_OK, so the toast and label update follow the same path as the
	 * other platforms.
	 */
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{

			switch (msg.what)
			{
				case MSG_BIND_SINAWEIBO_SUCCESS:
					onActivityResult(AccountManagerActivity.RequestCodeSina, RESULT_OK, new Intent());
					break;
				case MSG_BIND_SINAWEIBO_FAILURE:
					showMsg(R.string.bind_failed);
					break;
				default:
					super.handleMessage(msg);
			}
		}

	};

	@Override
	public void onClick(View v)
	{

		// Each platform case follows one pattern: start a login when unbound, refuse when it is
		// the main account, and otherwise clear the saved login and mark the label unbound. A
		// break inside a branch leaves the switch, so super.onClick still runs.
		switch(v.getId())
		{

			case R.id.qq:

				// Declared here and reused by the 139 mail case, since all cases of the switch
				// share one scope.
				Intent intent = new Intent();
				if (TextUtils.isEmpty(QQLoginActivity.getOpenId(this)))
				{
					intent.setClass(this, QQLoginActivity.class);
					startActivityForResult(intent, AccountManagerActivity.RequestCodeQQ);
				}
				else
				{
					if (mainPlatform.equals("4")) {
						showToast("主账号不能解除绑定哦");
						break;
					}

					QQLoginActivity.clearUserInfo(this.getApplicationContext());
					updateText(tvQQStatuse, false);
				}

				break;
			case R.id.sinaweibo:
				if (!SinaWeiboManager.hasLogin(this)) {

					// The handler returned here is kept so that onActivityResult can forward SSO
					// results to it.
					mSinaSsoHandler = new SinaWeiboLoginTask(this, new SinaWeiboLoginTask.Listener() {

						@Override
						public void onFailure() {
							mSinaSsoHandler = null;
							mHandler.sendEmptyMessage(MSG_BIND_SINAWEIBO_FAILURE);
						}

						@Override
						public void onCanceled() {
							mSinaSsoHandler = null;
						}

						@Override
						public void onSuccess(String uid) {
							mSinaSsoHandler = null;
							mHandler.sendEmptyMessage(MSG_BIND_SINAWEIBO_SUCCESS);
						}
					}).startLogin();
				}
				else
				{
					if (mainPlatform.equals("2"))
					{
						showToast("主账号不能解除绑定哦");
						break;
					}
					SinaWeiboManager.clearUserInfo(this);
					updateText(tvSinawbStatues, false);
				}

				break;
			case R.id.tencentweibo:

				if (TextUtils.isEmpty(ShareTencentWeiboActivity.getOpenId(this)))
				{
					// The Tencent Weibo result arrives in onActivityResult under RequestCodeTXWB.
					ShareTencentWeiboActivity.login(this, AccountManagerActivity.RequestCodeTXWB);
				}
				else
				{

					if (mainPlatform.equals("3"))
					{
						showToast("主账号不能解除绑定哦");
						break;
					}
					ShareTencentWeiboActivity.clearUserInfo(this.getApplicationContext());
					updateText(tvTxwbStatus, false);
				}

				break;
			case R.id.login_139mail:
				if (!Mail139Manager.hasLogin(getApplicationContext()))
				{
					intent = new Intent();
					intent.setClass(this, Mail139Login.class);
					startActivityForResult(intent, AccountManagerActivity.RequestCode139Mail);
				}
				else
				{

					if (mainPlatform.equals("6"))
					{
						showToast("主账号不能解除绑定哦");
						break;
					}
					Mail139TokenKeeper.clear(this.getApplicationContext());
					updateText(tv139MailStatus, false);
				}
				break;
            case R.id.login_renren:
                // Renren is not logged in while the current uid is 0. loginRenren reports back
                // through onActivityResult.
                if ( RenrenManager.getRenren(this).getCurrentUid() == 0){
                    loginRenren();
                }else{
                    if (mainPlatform.equals("7"))
                    {
                        showToast("主账号不能解除绑定哦");
                        break;
                    }
                    RenrenManager.getRenren(this).logout(this);
                    updateText(tvRenrenStatus, false);
                }

                break;
			case R.id.module_user_login_btn_logout:
			// Logout happens only after the user confirms; the negative button just closes the
			// dialog.
			new ConfirmDialog.Builder(AccountManagerActivity.this)
					.setTitle("退出登陆提示")
					.setMessage(R.string.clear_userinfo_alert)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// Clears every account, opens HomeUI with 1, returns RESULT_OK to the
							// caller and closes this screen.
							clearUserInfo();
							HomeUI.start(AccountManagerActivity.this, 1);
							setResult(RESULT_OK, getIntent());
							finish();
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
						}
					})
					.create().show();
				break;
		}
		// Runs for every click, after whichever case above matched.
		super.onClick(v);
	}

    /**
     * A successful login is routed through onActivityResult with RequestCodeRenren, so the toast
     * and label match the other platforms. Cancelling leaves the screen unchanged.
     */
    private void loginRenren() {
        new RenrenManager(this).login(this, new RenrenManager.LoginListener() {
            @Override
            public void onSuccess() {
                onActivityResult(AccountManagerActivity.RequestCodeRenren, RESULT_OK, new Intent());
            }

            @Override
            public void onFailure(String message) {
                showMsg(R.string.bind_failed);
            }

            @Override
            public void onCancel() {
            }
        });
    }

	/**
	 * Removes the user's stored data and each platform's saved login, then calls
	 * Constants.InitValue as the final step.
	 */
	private void clearUserInfo()
	{

		preManager.clearUserInfo();
		SinaWeiboManager.clearUserInfo(this); // 退出登陆
		ShareTencentWeiboActivity.clearUserInfo(getApplicationContext()); // 退出qq微博
		QQLoginActivity.clearUserInfo(getApplicationContext()); // 退出qq

		Mail139TokenKeeper.clear(getApplicationContext());

        RenrenManager.getRenren(this).logout(this);
		Constants.InitValue(this.getApplicationContext());
	}

}
