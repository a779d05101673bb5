/*
 * Runs the main-account login screen, offering a username/password form and a grid of third-party
 * sign-ins (QQ, Sina Weibo and, on newer devices, Tencent Weibo). Every third-party path ends in
 * onActivityResult, which turns the request code into a platform type string and account id,
 * stores the platform and calls checkBindThirdAccount. A bound account's credentials are saved and
 * the activity finishes with RESULT_OK; an unbound one opens RegisterActivity, whose success also
 * finishes this screen. Sina reports back through mHandler, and mSinaSsoHandler receives activity
 * results this class does not handle itself.
 */
package com.evdazo.voc.module.user;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.platformtools.Log;
import com.weibo.sdk.android.sso.SsoHandler;
import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.module.more.HomePage;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.SecurityUtil;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.authentication.mail139.Mail139TokenKeeper;
import com.evdazo.voc.utils.authentication.qq.QQLoginActivity;
import com.evdazo.voc.utils.authentication.renren.RenrenManager;
import com.evdazo.voc.utils.authentication.sinaweibo.AccessTokenKeeper;
import com.evdazo.voc.utils.authentication.sinaweibo.SinaWeiboLoginTask;
import com.evdazo.voc.utils.authentication.tencentweibo.ShareTencentWeiboActivity;
import com.evdazo.voc.utils.net.ResponseJsonClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 主账户登陆
 * 
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Request codes passed to startActivityForResult and switched on in onActivityResult; each
	 * known code maps to a platform type string sent to the server, e.g. RequestCodeQQ gives "4"
	 * and RequestCodeTXWB gives "3".
	 */
	public static final int RequestCodeQQ = 1;// qq登陆
	public static final int RequestCodeSina = 2;// 新浪登陆
	public static final int RequestCodeTL = 3;
	public static final int RequestCodeTXWB = 4;//腾讯微博
	public static final int RequestCode139Mail = 5;
	public static final int RequestCodeRenren = 6;//人人网
	public static final int RequestCodeReg = 10;//注册
	EditText etUserName;
	EditText etPwd;
	/**
	 * Keeps the last submitted credentials so responseHandler can store them once the server
	 * accepts the login.
	 */
	String txtName, txtPwd;
	
	/**
	 * 登陆类型
	 *
	 */
	private enum AccountType{
		QQ,
		Sina,
		TXWB,
		mail139,
		Renren
	}
	/**
	 * 登陆选项（登陆类型，登陆logo）
	 *
	 */
	private class LoginOption{
		public LoginOption(AccountType type, int logoResId){
			this.type = type;
			this.logoResId = logoResId;
		}
		private AccountType type;
		public AccountType getType() {
			return type;
		}

		public void setType(AccountType type) {
			this.type = type;
		}

		private int logoResId;
		public int getLogoResId() {
			return logoResId;
		}

		public void setLogoResId(int logoResId) {
			this.logoResId = logoResId;
		}
	}
	/**
	 * Backs both the grid adapter and the click listener, so a grid position indexes this list
	 * directly and list order is display order.
	 */
	private List<LoginOption> mLoginOptions;
	/**
	 * Holds what startLogin returns while a Sina login is pending; every listener callback resets
	 * it to null, after which activity results are no longer forwarded to it.
	 */
	private SsoHandler mSinaSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// The layout must be set before initLoginButtons and the findViewById calls look up
			// its views; an exception anywhere in setup is only printed, and super.onCreate still
			// runs afterwards.
			setFrameContentView(R.layout.module_user_login);

			initLoginButtons();
			
			etUserName = (EditText) findViewById(R.id.module_user_login_et_username);
			etPwd = (EditText) findViewById(R.id.module_user_login_et_pwd);
			tbShowButtonLeft(true);
			tbSetBarTitleText("用户登陆");
			tbShowImageRight(true);
			tbGetImageRight().setImageResource(R.drawable.frame_main_content_setting);
			tbGetImageRight().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LoginActivity.this, HomePage.class);
					startActivity(intent);
				}
			});
			
			// The keyboard action on the password field submits the form; returning false leaves
			// the default editor handling in place.
			etPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
					login();
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
	}

	private void initLoginButtons() {
		mLoginOptions = new ArrayList<LoginActivity.LoginOption>();
		mLoginOptions.add(new LoginOption(AccountType.QQ, R.drawable.module_user_login_qq));
		mLoginOptions.add(new LoginOption(AccountType.Sina, R.drawable.module_user_login_sinawb));
		// Tencent Weibo is only offered on API level 8 or later, so older devices show two cells.
		if(Build.VERSION.SDK_INT >= 8){
			mLoginOptions.add(new LoginOption(AccountType.TXWB, R.drawable.module_user_login_txwb));
		}
		GridView gridView = (GridView)this.findViewById(R.id.login_gridVeiw);
		BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused and only a missing one is inflated; the logo is set every
			// time because a reused cell may show another option.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.module_user_login_item, parent, false);
			}

			LoginOption o = getItem(position);
			ImageView logo = (ImageView)convertView.findViewById(R.id.logo_imageView);
			logo.setImageDrawable(getResources().getDrawable(o.getLogoResId()));

			return convertView;
			}
		
		@Override
		public long getItemId(int position) {
			// Ids are not used; the click listener looks options up by position.
			return 0;
		}
		
		@Override
		public LoginOption getItem(int position) {
			return mLoginOptions.get(position);
		}
		
		@Override
		public int getCount() {
			return mLoginOptions.size();
		}
	    };

	    gridView.setAdapter(adapter);
	    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			LoginOption o = mLoginOptions.get(position);
			onLoginTypeSelected(o);
		}
	    });
	}

	private void onLoginTypeSelected(LoginOption o) {
		// QQ and Tencent Weibo start activities whose results arrive in onActivityResult under
		// their request codes; Sina runs in-process and reports through mHandler. mail139 and
		// Renren fall to the default and do nothing.
		switch(o.getType()){
		case QQ:
			Intent intent = new Intent();
			intent.setClass(this, QQLoginActivity.class);
			startActivityForResult(intent, RequestCodeQQ);
			break;
		case Sina:
			// startLogin's result is kept so that activity results carrying codes outside this
			// class's switch can be passed on through authorizeCallBack.
			mSinaSsoHandler = new SinaWeiboLoginTask(this,
					new SinaWeiboLoginTask.Listener() {

						@Override
						public void onSuccess(String uid) {
							mSinaSsoHandler = null;
							mHandler.sendEmptyMessage(MSG_BIND_SINAWEIBO_SUCCESS);
						}

						@Override
						public void onFailure() {
							mSinaSsoHandler = null;
							mHandler.sendEmptyMessage(MSG_BIND_SINAWEIBO_FAILURE);
						}

						@Override
						public void onCanceled() {
							mSinaSsoHandler = null;
						}
					}).startLogin();
			break;
		case TXWB:
			ShareTencentWeiboActivity.login(this, RequestCodeTXWB);
			break;
		default:
			break;
		}
	}

	private final int MSG_BIND_SINAWEIBO_SUCCESS = 0;
	private final int MSG_BIND_SINAWEIBO_FAILURE = 1;

	/**
	 * Handles the Sina listener's messages; success replays an activity result so Sina joins the
	 * common bind-check path.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BIND_SINAWEIBO_SUCCESS:
				// 授权成功
				onActivityResult(RequestCodeSina, -1, new Intent());
				break;
			case MSG_BIND_SINAWEIBO_FAILURE:
				showMsg(R.string.bind_failed);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};
	
	/**
	 * On success this replays a RESULT_OK with RequestCodeRenren, which yields type "7" and the
	 * current Renren uid; failure shows a message and cancel does nothing.
	 */
	private void loginRenren(){
		RenrenManager m = new RenrenManager(this);
		
		m.login(this, new RenrenManager.LoginListener(){

			@Override
			public void onSuccess() {
				onActivityResult(RequestCodeRenren, RESULT_OK, new Intent());
			}

			@Override
			public void onFailure(String s) {
				showMsg(R.string.login_failed);
			}

			@Override
			public void onCancel() {
				
			}});
	}
	
	/**
	 * Only the first empty field gets an error; when both are filled, the device id, name and the
	 * password as transformed by UserInfoManager.getPassword are posted and the reply goes to
	 * responseHandler.
	 */
	private void login(){
		txtName = etUserName.getText().toString();
		txtPwd = etPwd.getText().toString();
		if (StringUtil.isNullOrEmpty(txtName)) {
			etUserName.setError("请填写账户");
		} else if (StringUtil.isNullOrEmpty(txtPwd)) {
			etPwd.setError("请填写密码");
		} else {
			ContentValues cv=new ContentValues();
			cv.put("phoneid", Constants.imei);
			cv.put("loginname",txtName);
			cv.put("password",UserInfoManager.getPassword(txtPwd, "zst"));
			ResponseJsonClient.post(
					Constants.getModuleInterfaceServer(this) 	+ "more/loginclient",
					cv, false, responseHandler);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both start empty, so a code that sets neither, such as RequestCodeTL, sends type "1"
		// with an empty account id.
		String type = "",accountId  = "";
		if (resultCode == RESULT_OK) {
			boolean isDefault = false;
			// Example: QQ returns RESULT_OK with code 1, so accountId becomes the QQ open id, type
			// becomes "4", the main platform is saved as "4" and checkBindThirdAccount(openId,
			// "4") runs.
			switch (requestCode) {
			case RequestCodeQQ://qq
				accountId = QQLoginActivity.getOpenId(getApplicationContext());
				type = "4";
				Log.d("ii","type = "+type);
				Log.d("ii","保存的主账号为QQ平台");
				
				break;
			case RequestCodeSina://新浪
				type = "2";
				accountId = AccessTokenKeeper.getUid(getApplicationContext());
				break;
			case RequestCodeTL:
				type = "1";
				break;
			case RequestCodeTXWB://腾讯微博
				accountId = ShareTencentWeiboActivity.getOpenId(getApplicationContext());
				type = "3";
					break;
			case RequestCodeReg:
				break;
			case RequestCode139Mail://139邮箱
					type = "6";
					accountId = Mail139TokenKeeper.getUid(getApplicationContext());
					break;
			case RequestCodeRenren://人人
				accountId = String.valueOf(RenrenManager.getRenren(LoginActivity.this).getCurrentUid()); 
				type = "7";
				break;
			default://其它
				// Unknown codes skip the bind check entirely and go to the Sina SSO handler if a
				// Sina login is pending.
				isDefault = true;
				if(mSinaSsoHandler != null){
					mSinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
				}
			}
			if(!isDefault){
				PreferencesManager pre = new PreferencesManager(getApplicationContext());
				// Registration success finishes this screen with RESULT_OK, passing the login
				// result up to whatever started it.
				if(requestCode == RequestCodeReg){//注册成功
					setResult(RESULT_OK, getIntent());
					finish();
				}else{
					pre.setMainBindPlatform(type);
					checkBindThirdAccount(accountId, type);
				}
			}
		}else{//取消
			// Any non-OK result is forwarded regardless of its code, so a canceled Sina
			// authorization still reaches its handler.
			if(mSinaSsoHandler != null){
				mSinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 检查第三方账户是否绑定 thirdaccount、 thirdtype，未绑定则转到注册
	 */
	private void checkBindThirdAccount(final String accountId,final String type) {
		// Asks the server whether this platform account is bound to the device. Result true means
		// bound and the reply carries the account id and an encrypted password; result false
		// arrives through onFailure and leads to the Tencent retry or to registration.
		ContentValues cv=new ContentValues();
		cv.put("thirdaccount", accountId);
		cv.put("phoneid", Constants.imei);
		cv.put("thirdtype", type);
		
		ResponseJsonClient.post(Constants.getModuleInterfaceServer(this)
				+ "more/checkbindthirdaccount", cv, false,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						showOperationLoading(R.string.loading_please_wait);
						super.onStart();
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							LogUtil.d("response:"+response.toString());
							if(response.getBoolean("result")){
								String accountId  = response.optString("accountid");
								String password = response.optString("password");
								// The decryption key is a fixed prefix followed by Constants.imei,
								// the same device id sent as phoneid.
								password = SecurityUtil.desDecrypt(password, "9588"+Constants.imei);
								PreferencesManager pre = new PreferencesManager(getApplicationContext());
								pre.setUserId(accountId);
								pre.setUserPassword(password);
								setResult(RESULT_OK, getIntent());
								// Constants are reinitialised after the stored user changes so
								// that later screens read the new account.
								Constants.InitValue(getApplicationContext());
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						super.onSuccess(response);
					}

					@Override
					public void onFinish() {
						hideLoading();
						hideOperationLoading();
						super.onFinish();
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						try {
							if(errorResponse != null){
								if(!errorResponse.getBoolean("result")){
									// type == 3  ->腾讯微博   转第三方账户检测 
									// retryTimes == 0 说明是初次检测
									if(type == "3" && retryTimes == 0){
										retryTimes = 1;
										String uName = ShareTencentWeiboActivity.getUserName(getApplicationContext());
										if(!(StringUtil.isNullOrEmpty(uName))){
											checkBindThirdAccount("txwb_"+uName , type);
										}else{
											gotoRegister(accountId,type);
										}
									}else{
										gotoRegister(accountId, type);
									}
								}
							}else{
								// A failure with no body gives no server verdict, so only a
								// message is shown and no registration starts.
								showMsg("检测绑定失败");
							}
						} catch (Exception e1) {
							e.printStackTrace();
						}
						super.onFailure(e, errorResponse);
					}
					// Registration receives the platform type and account id as extras and returns
					// with RequestCodeReg.
					private void gotoRegister(String accountId,String type){
						Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
						LogManager.d("uid" + accountId);
						intent.putExtra("third_type", type);
						intent.putExtra("third_account", accountId);
						startActivityForResult(intent, RequestCodeReg);
					}
				});
	}
	
	/**
	 * Counts Tencent Weibo fallback checks; 0 means the first check has not yet been retried.
	 */
	int retryTimes = 0;
	
	/**
	 * Handles the password login: success stores the returned account id together with the name
	 * and password as typed, then finishes with RESULT_OK; failure shows the server's notice when
	 * one is present, otherwise a generic message.
	 */
	JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			PreferencesManager pre = new PreferencesManager(getApplicationContext());
			pre.setUserId(response.optString("accountid"));
			pre.setUserName(txtName);
			pre.setUserPassword(txtPwd);
			setResult(RESULT_OK, getIntent());
			Constants.InitValue(getApplicationContext());
			finish();
			super.onSuccess(response);
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {

			if (errorResponse != null && errorResponse.has("notice")) {
				showMsg(errorResponse.optString("notice"));
			} else {
				showMsg("绑定失败");
			}

			super.onFailure(e, errorResponse);
		}

		@Override
		public void onStart() {
			// showLoading here and hideLoading in onFinish bracket the request.
			showLoading();
			super.onStart();
		}

		@Override
		public void onFinish() {
			hideLoading();
			super.onFinish();
		}
	};

}
