/*
 * Lets the user edit a share message of at most 140 characters and sends it to the service picked
 * by the "share_way" extra: Sina Weibo, Tencent Weibo, Renren, or one of two WeChat targets.
 * Callers start it through the static share(), which also stores the works id in a static field.
 * addShareToServer posts that id to the server after a Renren share succeeds. A Sina share without
 * a valid login first starts a login task and keeps its SsoHandler, so onActivityResult can pass
 * the login result back, and mHandler retries the send once login succeeds.
 */
package com.evdazo.voc.module.shared;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renren.api.connect.android.share.ShareShareResponseBean;
import com.weibo.sdk.android.sso.SsoHandler;
import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.module.cover.ImageLoader;
import com.evdazo.voc.module.user.UserConstants;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.authentication.renren.RenrenManager;
import com.evdazo.voc.utils.authentication.sinaweibo.SinaWeiboLoginTask;
import com.evdazo.voc.utils.authentication.sinaweibo.SinaWeiboManager;
import com.evdazo.voc.utils.authentication.tencentweibo.ShareTencentWeiboActivity;
import com.evdazo.voc.utils.authentication.weixin.WeiXinManager;
import com.evdazo.voc.utils.net.ResponseJsonClient;

import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Static, so each launch overwrites it; getWorksId reads it.
	 */
	private static String mPrimeShareText;
	/**
	 * Set by share() before the activity starts and read by addShareToServer. Being static, it
	 * holds the id from the most recent share() call.
	 */
	public static String mWorksId = "";
	private int mShareWay;
	private EditText et_sharedContent;
	private Button btn_send;
	private TextView tv_remainWord;
	/**
	 * Limit enforced by MyTextWatcher; text beyond it is cut off rather than rejected.
	 */
	private final int MAX_WORDNUMBER = 140;
	
	/**
	 * Non-null only while a Sina login started by sendShare is pending; each login listener
	 * callback clears it.
	 */
	private SsoHandler mSinaSsoHandler;
	
	public static final int SHARE_TO_SINA_WEIBO = 1;
	public static final int SHARE_TO_TENCENT_WEIBO = 2;
	public static final int SHARE_TO_RENREN = 3;
	public static final int SHARE_TO_WEIXIN_FRIEND = 4;
	public static final int SHARE_TO_WEIXIN_CIRCLE = 5;
	private final int REQUESTCODE_SHARE2RENEN = 100;
	private String mShareUrl;
	private String picUrl;
	
	private final int MSG_BIND_SINAWEIBO_SUCCESS = 0;
	private final int MSG_BIND_SINAWEIBO_FAILURE = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFrameContentView(R.layout.module_shared_main);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// share() only adds "share_text" when it is non-empty, so a missing extra becomes an empty
		// string here.
		mPrimeShareText = intent.hasExtra("share_text") ? intent.getStringExtra("share_text") : "";
		mShareUrl = intent.getStringExtra("share_url");
		picUrl = intent.getStringExtra("pic_url");
		// -1 marks a missing extra. The activity closes at once because sendShare would have no
		// service to use.
		mShareWay = intent.getIntExtra("share_way", -1);
		if (mShareWay == -1) {
			showMsg("缺少分享方式");
			finish();
			return;
		}
		
		// 1 is SHARE_TO_SINA_WEIBO, the only way that preloads the picture.
		if (mShareWay == 1) {
			ImageLoader.loadImage(picUrl);
		}
		
		
		init();
		setLisenter();
		
		// The watcher was attached in setLisenter, so setting the text here fills the
		// remaining-count label and truncates over-long text. The cursor is then moved to the end.
		et_sharedContent.setText(mPrimeShareText);
		et_sharedContent.setSelection(et_sharedContent.getText().length());
		printLog("oncreate");
	}
	

	
	@Override
	protected void onDestroy() {
		printLog("ondestroy");
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		printLog("onResume");
		super.onResume();
	}
	
	private void init() {
		tbGetImageRight().setImageResource(R.drawable.frame_bottom_icon_share);
		tbShowImageRight(true);
		tbSetBarTitleText(getResources().getText(R.string.share_title).toString());
		et_sharedContent = (EditText) findViewById(R.id.et_shared_content);
		tv_remainWord = (TextView) findViewById(R.id.tv_sharedContent_wordNumber);
	}
	
	private void setLisenter() {
		//发送
		tbGetImageRight().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				sendShare(true);			
			}			
		});
		
		MyTextWatcher watcher = new MyTextWatcher();
		et_sharedContent.addTextChangedListener(watcher);
	}
	
	/**
	 * 发送
	 */
	private void sendShare(boolean autoLogin) {
		// Empty text only shows a tip. autoLogin controls whether a missing Sina login may start a
		// login. The retry after login passes false, so a login that is still invalid does not
		// start another login.
		String shareText = getEditContent();
		if (TextUtils.isEmpty(shareText)) {
			showMsg(R.string.share_no_content_tip);
		} else {
			switch (mShareWay) {
			
			//sina
			case SHARE_TO_SINA_WEIBO:
				//判断是否登陆
				if (SinaWeiboManager.isLoginValid(this)) {
					SinaWeiboManager mWeiBoManager = new SinaWeiboManager();
					mWeiBoManager.share2Weibo(this, shareText, picUrl);
					finish();
				} else if (autoLogin) {
					// The login callbacks clear mSinaSsoHandler, so later activity results are no
					// longer forwarded to it. Success and failure are routed through mHandler.
					SinaWeiboLoginTask loginTask = new SinaWeiboLoginTask(this, new SinaWeiboLoginTask.Listener(){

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
						}});
					mSinaSsoHandler = loginTask.startLogin();
				}
				break;
				
			//Tencent
			case SHARE_TO_TENCENT_WEIBO:
				ShareTencentWeiboActivity.shareMsg(this, shareText, picUrl);
				finish();
				break;
				
			//人人
			case SHARE_TO_RENREN:
				RenrenManager mRenrenManager = new RenrenManager(this);
				
				// On success, the share is also recorded on the server with share type "3", the
				// same value as SHARE_TO_RENREN. On failure, the page stays open and shows the
				// service's message or a default one.
				mRenrenManager.share(this, 6, mShareUrl, shareText, 
					new RenrenManager.ShareListener() {
						@Override
						public void onSuccess(ShareShareResponseBean shareResponseBean) {
							showMsg(R.string.share_succeed);
							addShareToServer(ShareActivity.this, "3");
							finish(); 
						}
						
						@Override
						public void onFailure(String msg) {
							String newMsg = TextUtils.isEmpty(msg) ? getString(R.string.share_failed) : msg;
							showMsg(newMsg);
						}
						@Override
						public void onCancel() {
						}
						
					});
				break;
				
			//微信好友
			case SHARE_TO_WEIXIN_FRIEND:
				// The two WeChat cases differ only in the last argument, and neither calls
				// finish(), so the page stays open after sending.
				new WeiXinManager().share2Weixin(this, shareText, 0);
				break;
				
			case SHARE_TO_WEIXIN_CIRCLE:
				new WeiXinManager().share2Weixin(this, shareText, 1);
				break;		
			}

		}
	}
	
	/**
	 * Bound to the looper of the thread that built this activity. A successful Sina login
	 * re-enters sendShare with autoLogin false, so the text is sent if the login is now valid and
	 * nothing further happens otherwise.
	 */
	@SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_BIND_SINAWEIBO_SUCCESS:
				sendShare(false);
				break;

			case MSG_BIND_SINAWEIBO_FAILURE:
				showMsg(R.string.bind_failed);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};
	
	public String getEditContent() {
		return et_sharedContent.getText().toString();
	}

	/**
	 * 输入的字数是否超出限额
	 */
	public class MyTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			LogUtil.d("shared+" + s);
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Example: pasting text that brings the length to 150 gives -10, so the text is cut to
			// its first 140 characters. That setText runs this method again with 0 remaining,
			// which updates the label; the truncating pass itself leaves the label unchanged.
			int remainNumber = MAX_WORDNUMBER - s.length();
			if (remainNumber < 0) {
				et_sharedContent.setText(s.toString().substring(0, MAX_WORDNUMBER));
				et_sharedContent.setSelection(MAX_WORDNUMBER);
			} else {				
				tv_remainWord.setText(getString(R.string.share_left_text_number, remainNumber));
			}
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Results under REQUESTCODE_SHARE2RENEN are handled here. Any other request code goes to
		// the Sina SSO handler, but only while a login is pending.
		switch (requestCode) {
		case REQUESTCODE_SHARE2RENEN:
			if (resultCode == Activity.RESULT_OK) {
				showMsg(R.string.share_succeed);
				finish();
			} else if (data != null && data.hasExtra("msg")) {
				String message = data.getStringExtra("msg");
				if (!StringUtil.isNullOrEmpty(message)) {
					showMsg(message);
				}
			}
			break;

		default:
			if (mSinaSsoHandler != null) { 
				mSinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
			break;
		}
	}

	
	/**
	 * Posts the account id, the static mWorksId and the share type to the add-share interface. The
	 * context must be a BaseActivity, because both callbacks cast it to show messages.
	 */
	public static void addShareToServer(final Context context, String shareType){
		System.out.println("worksid="+mWorksId+"...shareType="+shareType);
		ContentValues cv = new ContentValues();
		cv.put("accountid", Constants.userId);
		cv.put("worksid", mWorksId);     
		cv.put("sharetype", shareType); 
		ResponseJsonClient.post(UserConstants.INTERFACE_ADD_SHARE, cv, false, new JsonHttpResponseHandler() {	
			
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				Log.d("setUserPhoto_success", response.toString() );
				try {
					// Only a true "result" counts. The server's "description" is shown if present,
					// otherwise the default success text, and a broadcast with action
					// "sing.playactivity.addshare" is sent.
					if (response != null && response.getBoolean("result")) {
						String description = response.optString("description");
						System.out.println("description="+description);
						if(!StringUtil.isNullOrEmpty(description)){
							((BaseActivity) context).showMsg(description);
						}else{
							((BaseActivity) context).showMsg(R.string.share_succeed);
						}
						context.sendBroadcast(new Intent("sing.playactivity.addshare"));
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, JSONObject content) {
				Log.d("setUserPhoto_fail", String.valueOf(content));
				try {
					// A null content or a missing "notice" throws here and is caught, so no
					// message is shown in that case.
					String errorInfo = content.getString("notice");
					if(!StringUtil.isNullOrEmpty(errorInfo))
					((BaseActivity) context).showMsg(errorInfo);															
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onFailure(error, content);
			}

		});	
	}
	
	public String getWorksId(){
		// Returns the text after the last '/'. When there is no '/', lastIndexOf gives -1 and the
		// start becomes 0, so the whole text is returned; e.g. "song/42" gives "42".
		return mPrimeShareText.substring(mPrimeShareText.lastIndexOf("/")+1, mPrimeShareText.length());
	}
	public static void share(Context context, int shareWay, String content, String shareUrl, String picUrl, String worksId) {
		
		mWorksId = worksId;	
		Intent intent = new Intent(context, ShareActivity.class);	
		// Null or empty strings are left out as extras, so onCreate sees share_url and pic_url as
		// null and share_text as empty.
		if (!StringUtil.isNullOrEmpty(content)) {
			intent.putExtra("share_text", content);
		}
		if (!StringUtil.isNullOrEmpty(shareUrl)) {
			intent.putExtra("share_url", shareUrl);
		}
		if (!StringUtil.isNullOrEmpty(picUrl)) {
			intent.putExtra("pic_url", picUrl);
		}
		// share_way is always put, so the -1 check in onCreate only fires when the activity is
		// started some other way.
		intent.putExtra("share_way", shareWay);
		context.startActivity(intent);
	}
}
