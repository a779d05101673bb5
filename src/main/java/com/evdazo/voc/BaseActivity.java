/*
 * Base activity that the app's screens extend. It wraps layouts in a shared frame with a title bar
 * and tags started intents with a level extra. It also offers toasts, managed dialogs, a share
 * popup and one-time tip pages. onCreate measures the screen, then initBaseResource reads the
 * level extra to set the back button and title, then calls the subclass hook initUIResource. The
 * loading and pay dialogs take their text and cancelable flag from fields set just before
 * showDialog, and onCreateDialog reads them. Lifecycle callbacks also report to StatService and
 * hide or show the app's floating window.
 */
package com.evdazo.voc;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.evdazo.voc.framework.HomeUI;
import com.evdazo.voc.framework.TipUI;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.module.shared.ShareActivity;
import com.evdazo.voc.module.sing.HomePage;
import com.evdazo.voc.module.user.LoginActivity;
import com.evdazo.voc.module.user.UserConstants;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.view.ConfirmDialog;
import com.evdazo.voc.utils.view.CustomImageView;
import com.evdazo.voc.utils.view.FloatWidowOfApp;
import com.evdazo.voc.utils.view.LoadingDialog;

import org.json.JSONObject;

public class BaseActivity extends Activity implements OnClickListener {
	public final static String ACTIVITYLEVEL = "activity_level";
	/**
	 * True only when the launching intent carried ACTIVITYLEVEL equal to 0. It decides whether the
	 * back button is hidden and what the BACK key does.
	 */
	private boolean isFirstLevel = false;
	
	/**
	 * Request codes for startActivityForResult; startLogin() without an argument uses
	 * REQUEST_CODE_LOGIN.
	 */
	public final static int REQUEST_CODE_LOGIN = 1001;
	public final static int REQUEST_CODE_SMS = 1002;

	public LayoutInflater inflater;
	View loadingView;
	private Toast mMessageToast;
	private Toast mCommonToast; // common use toast
	private String mMessageDialogText;
	/**
	 * The LoadingDialog last built by onCreateDialog for DIALOG_LOADING.
	 */
	LoadingDialog dialogLoading = null;
	/**
	 * Written by showOperationLoading just before showDialog and read when onCreateDialog builds
	 * the loading dialog.
	 */
	private String mLoadingDialogContent;
	private String mLoadingDialogPrompt;
	/**
	 * Read when the loading dialog is built. Each public showOperationLoading overload sets it
	 * first, so one call's value does not carry into the next.
	 */
	private boolean oprationDialogCancelable = true; // the default is
														// cancelable=true
	protected PreferencesManager preManager;
	/**
	 * The login result comes back to onActivityResult with REQUEST_CODE_LOGIN.
	 */
	protected void startLogin() {
		Intent intent = new Intent();
	    intent.setClass(this, LoginActivity.class);
	    startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}
	
	protected void startLogin(int reqestCode) {
		Intent intent = new Intent();
	    intent.setClass(this, LoginActivity.class);
	    startActivityForResult(intent, reqestCode);
	}
	
	/**
	 * Response handler that shows a loading dialog when the request starts and removes it when it
	 * finishes. On failure it toasts the response's "description" field, or "notice" when
	 * description is null or empty. As an inner class it uses the enclosing activity's dialogs and
	 * toast.
	 */
	public class JsonHttpResponseHandlerWithOL extends
			JsonHttpResponseHandler {

		@Override
		public void onStart() {
			showOperationLoading(R.string.loadingui);
			super.onStart();
		}

		@Override
		public void onFinish() {
			hideOperationLoading();
			super.onFinish();
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			String eMsg = errorResponse.optString("description");
			if (StringUtil.isNullOrEmpty(eMsg)) {
				eMsg = errorResponse.optString("notice");
			}
			showMsg(eMsg);
			super.onFailure(e, errorResponse);
		}
	}


	/**
	 * Ids of the dialogs built in onCreateDialog; any other id falls through to the superclass.
	 */
	private final int DIALOG_MESSAGE = -101;
	private final int DIALOG_LOADING = -102;
	private final int DIALOG_PAY = -103;
	/**
	 * Created with the activity, so its posted runnables run on the thread that built the
	 * activity; used to post the delayed removal of the message dialog.
	 */
	protected Handler mHandler = new Handler();

	
	public interface DialCallBack{
		public void dialPhone();
		public void dialCancel();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screen size is read first so screenWidth and screenHeight are ready for gotoPay and the
		// share popup. initBaseResource runs before initUIResource so subclasses can read
		// isFirstLevel.
		initScreenSize();
		initBaseResource();
		initUIResource();
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	/**
	 * Inflates the shared frame, adds the given layout inside framework_body filling it, then sets
	 * the frame as content so the title bar ids can be found. It does not rerun initBaseResource.
	 */
	public void setFrameContentView(int layoutResID) {
		if (inflater == null) {
			inflater = LayoutInflater.from(this);
		}
		View mainView = inflater.inflate(R.layout.framework_mainbaselayout,
				null);
		LinearLayout bodyView = (LinearLayout) mainView
				.findViewById(R.id.framework_body);
		View view = inflater.inflate(layoutResID, null);
		bodyView.addView(view,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		super.setContentView(mainView);
	}


	/**
	 * When the intent has no extras, a bundle holding ACTIVITYLEVEL=2 is attached, so a
	 * BaseActivity started this way reads as not first level and shows its back button.
	 */
	@Override
	public void startActivity(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			bundle = new Bundle();
			bundle.putInt(ACTIVITYLEVEL, 2);
			intent.putExtras(bundle);
		} else {
			if (!bundle.containsKey(ACTIVITYLEVEL)) {
				bundle.putInt(ACTIVITYLEVEL, 2);
			}
		}
		super.startActivity(intent);
	}

	public boolean isFirstLevel() {
		return isFirstLevel;
	}

	public TextView tbGetTitleMidddle() {
		return (TextView) findViewById(R.id.content_tv_title);
	}

	/**
	 * Passing true makes the title visible; false makes it INVISIBLE, so it still takes its space.
	 */
	public void TitleMidddle(final boolean bSetHide) {
		View view = tbGetTitleMidddle();
		if (view != null) {
			if (!bSetHide) {
				view.setVisibility(View.INVISIBLE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns false when the current layout has no content_tv_title view.
	 */
	public boolean tbSetBarTitleText(final String content) {
		boolean toReturn = false;
		final TextView tv = tbGetTitleMidddle();
		if (tv != null) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(content);
			toReturn = true;
		}
		return toReturn;
	}

	public CustomImageView tbGetImageMiddle() {
		return (CustomImageView) findViewById(R.id.content_title_img);
	}

	/**
	 * When shown, tapping the middle image opens HomePage through singClick.
	 */
	public void tbShowImageMiddle(final boolean bSetHide) {
		View view = tbGetImageMiddle();
		if (view != null) {
			if (!bSetHide) {
				view.setVisibility(View.INVISIBLE);
			} else {
				view.setVisibility(View.VISIBLE);
				view.setOnClickListener(singClick);
			}
		}
	}

	public CustomImageView tbGetImageRight() {
		return (CustomImageView) findViewById(R.id.img_top_right);
	}

	public void tbShowImageRight(final boolean bSetHide) {
		View view = tbGetImageRight();
		if (view != null) {
			if (!bSetHide) {
				view.setVisibility(View.INVISIBLE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	public CustomImageView tbGetButtonLeft() {
		return (CustomImageView) findViewById(R.id.btn_exit);
	}

	/**
	 * 专门用于展示左边tips
	 */
	public void tbShowLeftTip() {
		// The catch covers the NullPointerException thrown when the layout has no botoom_left_tip
		// view.
		try {
			findViewById(R.id.botoom_left_tip).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void tbHideLeftTip() {
		try {
			findViewById(R.id.botoom_left_tip).setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * When shown, the button gets backClick, which runs exitActivity.
	 */
	public void tbShowButtonLeft(final boolean bSetHide) {
		View view = tbGetButtonLeft();
		if (view != null) {
			if (!bSetHide) {
				view.setVisibility(View.INVISIBLE);
			} else {
				view.setVisibility(View.VISIBLE);
				view.setOnClickListener(backClick);
			}
		}
	}

	public void tbShowButtonRight(final boolean bSetHide) {
		Button button = tbGetButtonRight();
		if (button != null) {
			if (!bSetHide) {
				button.setVisibility(View.INVISIBLE);
			} else {
				button.setVisibility(View.VISIBLE);
			}
		}
	}

	public Button tbGetButtonRight() {
		return (Button) findViewById(R.id.btn_top_right);
	}


	protected void initBaseResource() {
		try {
			if (inflater == null) {
				inflater = LayoutInflater.from(BaseActivity.this);
			}
			// Only level 0 marks a first-level screen; missing extras or any other level mean not
			// first level.
			Bundle bundle = (Bundle) this.getIntent().getExtras();
			if (bundle != null && bundle.containsKey(ACTIVITYLEVEL)
					&& bundle.getInt(ACTIVITYLEVEL) == 0) {
				isFirstLevel = true;
			} else {
				isFirstLevel = false;
			}
			// These lookups only find views if a content view is already set when this runs;
			// otherwise topBar is null and the title-bar setup is skipped.
			View topBar = findViewById(R.id.title_bar);
			if (topBar != null) {
				if (isFirstLevel) {
					if (findViewById(R.id.btn_exit) != null) {
						findViewById(R.id.btn_exit).setVisibility(View.GONE);
					}
				} else {
					topBar.setVisibility(View.VISIBLE);
					View btnBack = topBar.findViewById(R.id.btn_exit);
					if (btnBack != null) {
						btnBack.setOnClickListener(backClick);
					}
					// A "title" extra replaces the middle title image with this text.
					if (bundle != null && bundle.containsKey("title")) {
						findViewById(R.id.content_title_img).setVisibility(View.GONE);
						TextView tvTitle = (TextView) findViewById(R.id.content_tv_title);
						tvTitle.setText(bundle.getString("title"));
					}
					
				}
			}

		} catch (Exception e) {
			// Any failure, such as a missing content_title_img, is printed and the rest of the
			// setup is skipped.
			e.printStackTrace();
		}
	}


	/**
	 * Empty hook for subclasses, called last in onCreate.
	 */
	protected void initUIResource() {

	}

	/**
	 * Stores the text in fields that onCreateDialog(DIALOG_PAY) reads. The dialog is removed on
	 * dismiss, so each show rebuilds it with the latest text.
	 */
	public void showPayDialog(String title, String content) {
		try {
			payDialogTitle = title;
			payDialogMsg = content;
			showDialog(DIALOG_PAY);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void showMsg(int resId) {
		showMsg(getString(resId));
	}

	/**
	 * Also stores the text for the DIALOG_MESSAGE builder. One toast is built lazily and reused,
	 * so a second call replaces the text and shows it again rather than queueing.
	 */
	public void showMsg(String msg) {
		mMessageDialogText = msg;
		if (mMessageToast == null) {
			mMessageToast = new Toast(BaseActivity.this);
			mMessageToast.setView(LayoutInflater.from(BaseActivity.this)
					.inflate(R.layout.framework_message, null));
			mMessageToast.setDuration(Toast.LENGTH_SHORT);
			mMessageToast.setGravity(Gravity.CENTER, 0, 0);
		}
		TextView tvMsg = (TextView) mMessageToast.getView().findViewById(
				R.id.framework_message_tv);
		tvMsg.setText(msg);
		mMessageToast.show();
	}
	



	/**
	 * StateListDrawable uses the first entry that matches, so pressed, focused or selected beat
	 * enabled. A disabled view that is none of these matches no entry.
	 */
	public StateListDrawable getSelector(int idNormal,int idPressed) {  
	    StateListDrawable bg = new StateListDrawable();  
	    Drawable normal = getResources().getDrawable(idNormal);  
	    Drawable pressed = getResources().getDrawable(idPressed);  
	    bg.addState(new int[] {android.R.attr.state_pressed}, pressed);  
	    bg.addState(new int[] {android.R.attr.state_focused}, pressed);  
	    bg.addState(new int[] {android.R.attr.state_selected}, pressed);  
	    bg.addState(new int[] {android.R.attr.state_enabled}, normal);  
	    return bg;  
	}  
	
	/**
	 * Dialog in the MsgDialog style showing the text in the framework_message layout; null or
	 * empty text leaves the layout's own text.
	 */
	class MessageDesDialog extends Dialog {
		String msg = "";
		Context context;

		public MessageDesDialog(Context context, String msg) {
			super(context, R.style.MsgDialog);
			this.context = context;
			this.msg = msg;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {

			setContentView(R.layout.framework_message);
			if (!StringUtil.isNullOrEmpty(msg)) {
				TextView tvMsg = (TextView) findViewById(R.id.framework_message_tv);
				tvMsg.setText(msg);
			}
		}

		public String toString() {
			return "EditTitDesDialog";
		}
	}
	
	View.OnClickListener backClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			exitActivity();
		}
	};
	/**
	 * Opens HomePage; it goes through the startActivity override, so the page gets level 2.
	 */
	View.OnClickListener singClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			startActivity(new Intent(BaseActivity.this,HomePage.class));
		}

	};

	/**
	 * Looks up top_progressbar once and caches it. If the layout lacks it, the
	 * NullPointerException is caught and printed.
	 */
	public void showLoading() {
		try {
			if (loadingView == null) {
				loadingView = findViewById(R.id.top_progressbar);
			}
			loadingView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds but does not show an indeterminate ProgressDialog with the given string resource.
	 */
	protected ProgressDialog onCreateDialogByResId(int messageId,
			boolean iscancel) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getText(messageId));
		dialog.setIndeterminate(true);
		dialog.setCancelable(iscancel);
		return dialog;
	}

	/**
	 * Every public overload funnels here after setting oprationDialogCancelable.
	 */
	private void showOperationLoading(String prompt, String content) {
		try {
			mLoadingDialogPrompt = prompt;
			mLoadingDialogContent = content;
			showDialog(DIALOG_LOADING);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param prompt
	 *            the prompt role of oprationdialog is both for prompt and
	 *            content
	 */
	public void showOperationLoading(String prompt) {
		oprationDialogCancelable = true;
		showOperationLoading(prompt, prompt);
	}

	public void showOperationLoading(int resId) {
		oprationDialogCancelable = true;
		showOperationLoading(getString(resId));
	}

	public void showOperationLoading(String prompt, boolean cancelable) {
		oprationDialogCancelable = cancelable;
		showOperationLoading(prompt, prompt);
	}

	public void showOperationLoading(int resId, boolean cancelable) {
		oprationDialogCancelable = cancelable;
		showOperationLoading(getString(resId), getString(resId));
	}

	/**
	 * One long toast is reused, so each call replaces the text shown.
	 */
	public void showToast(String msgStr) {
		if (mCommonToast == null) {
			mCommonToast = Toast.makeText(BaseActivity.this, "",
					Toast.LENGTH_LONG);
		}
		mCommonToast.setText(msgStr);
		mCommonToast.show();
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	/**
	 * removeDialog dismisses the dialog and forgets it, so the next showDialog calls
	 * onCreateDialog again with the current fields.
	 */
	public void hideOperationLoading() {
		removeDialog(DIALOG_LOADING);
	}

	public void hideLoading() {
		try {
			if (loadingView == null) {
				loadingView = findViewById(R.id.top_progressbar);
			}
			loadingView.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rounds to the nearest pixel. For example, density 1.5 and 11 dip give 16.5 + 0.5 = 17. If
	 * the metrics lookup throws, the dip value is returned unchanged.
	 */
	public int dip2px(int dip) {
		try {
			final float scale = getResources().getDisplayMetrics().density;
			return (int) (dip * scale + 0.5f);
		} catch (Exception e) {
		}
		return dip;
	}

	/**
	 * Rounds half away from zero. For example, with density 2, 3 px gives 1.5 + 0.5 = 2 and -3 px
	 * gives -1.5 - 0.5 = -2.
	 */
	public int px2dip(int px) {
		final float scale = getResources().getDisplayMetrics().density;

		return (int) (px / scale + (px >= 0 ? 0.5f : -0.5f));
	}

	/**
	 * Inside a parent activity, back handling is passed to the parent.
	 */
	public void onBackPressed() {		
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_MESSAGE:
			dialog = new MessageDesDialog(BaseActivity.this, mMessageDialogText);
			dialog.setCancelable(true);
			dialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					removeDialog(DIALOG_MESSAGE);
				}
			});
			// The message dialog is removed 2000 ms after it is built, whether or not the user
			// dismissed it.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_MESSAGE);
				}
			}, 2000);

			break;
		case DIALOG_LOADING:
			if (dialogLoading != null && dialogLoading.isShowing()) {
				dialogLoading.setMessage(mLoadingDialogContent);
			}
			dialogLoading = new LoadingDialog(BaseActivity.this,
					mLoadingDialogPrompt, mLoadingDialogContent);
			dialogLoading.setCancelable(oprationDialogCancelable);
			// Removing on dismiss makes the next show build a new dialog from the current prompt,
			// content and cancelable flag.
			dialogLoading.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					removeDialog(DIALOG_LOADING);
				}
			});
			dialog = dialogLoading;
			break;
		case DIALOG_PAY:
			ConfirmDialog confirmDialog = new ConfirmDialog(BaseActivity.this,
					payDialogTitle, payDialogMsg);
			dialog = confirmDialog;
			// The button dismisses the dialog, whose listener then removes it, and goes to
			// recharge via gotoPay.
			confirmDialog.setPositiveBtn("立即充值", new OnClickListener() {

				@Override
				public void onClick(View v) {	
					dismissDialog(DIALOG_PAY);
					gotoPay();
				}
			});
			confirmDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					removeDialog(DIALOG_PAY);
				}
			});
			confirmDialog.getPositiveButton().setSelected(true);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private String payDialogTitle, payDialogMsg;

	@Override
	public void onClick(View v) {
	
	}
	
	/**
	 * Without a user id this opens login. Otherwise the recharge URL, with client parameters
	 * including the screen size, is opened through Engine.viewUrl. A null or blank URL does
	 * nothing.
	 */
	public void gotoPay(){
		if(TextUtils.isEmpty(Constants.userId)){
			startLogin();
		}else{
			String url = UserConstants.INTERFACE_RECHARGE_URL;
			if (url != null && !url.trim().equalsIgnoreCase("")) {
				url = Engine.getUrlWithClientPar(url,screenWidth,screenHeight);
			    Engine.viewUrl(getApplicationContext(), url, "购买金券");
			}	
		}
		
	}

	protected void exitActivity() {
		// When this is the last activity counted, HomeUI is started before finishing, so leaving a
		// lone screen lands on the home page.
		if (Engine.getActivityCount(BaseActivity.this) > 1) {
			finish();
		} else {
			HomeUI.start(BaseActivity.this, 1);
			finish();
		}

	}

	/**
	 * BACK is always consumed here. First-level screens hand it to the activity manager's goBack
	 * and the others run exitActivity; other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按返回键返回
			if (isFirstLevel) {
				Engine.getInstance().getActivityManager().goBack();
			} else {
				exitActivity();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Prefixes the log line with this class's simple name.
	 */
	protected void printLog(final String log) {
		LogManager.d(getClass().getSimpleName() + ":" + log);
	}

	/**
	 * Size in pixels of the default display, filled in onCreate; it stays 0 if the lookup failed.
	 */
	public int screenWidth, screenHeight;

	@SuppressWarnings("deprecation")
	private void initScreenSize() {
		try {
			WindowManager wm = (WindowManager) getWindowManager();
			Display display = wm.getDefaultDisplay();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected boolean hasLogin(){
		return !TextUtils.isEmpty(Constants.userId);
	}
	/**
	 * Shows a focusable popup, as wide as the screen, at the bottom of the window. Each share
	 * button passes a channel number to ShareActivity.share. Every click dismisses the popup,
	 * including the cancel button, which matches no case.
	 */
	public void showShareMenu(final String text, final String url,final String picUrl,final String worksId) {
		View mShareMenu = View.inflate(this, R.layout.module_shared_selector, null);
		final PopupWindow pw = new PopupWindow(mShareMenu, screenWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		OnClickListener onItemClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.btn_shared_toweixin_circle:
					try {
						ShareActivity.share(BaseActivity.this,5,text, url,picUrl,worksId);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.id.btn_shared_toweixin:
					try {
						ShareActivity.share(BaseActivity.this,4,text, url,picUrl,worksId);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
				case R.id.btn_shared_tosinaweibo:
					ShareActivity.share(BaseActivity.this,1,text, url,picUrl,worksId);
					break;
				case R.id.btn_shared_totencent:
					// Stays null when the text is null or empty; otherwise the client name in the
					// text is replaced by an @ handle for this channel.
					String tencentText = null;
					if(!StringUtil.isNullOrEmpty(text)){
						tencentText = text.replace("示例客户端", "@example_client");
					}
					ShareActivity.share(BaseActivity.this,2,tencentText, url,picUrl,worksId);
					break;
				case R.id.btn_shared_torenren:
					ShareActivity.share(BaseActivity.this,3,text, url,picUrl,worksId);
					break;
				}
				pw.dismiss();
			}
		};

		mShareMenu.findViewById(R.id.btn_shared_toweixin_circle).setOnClickListener(onItemClickListener);
		mShareMenu.findViewById(R.id.btn_shared_toweixin).setOnClickListener(onItemClickListener);
		mShareMenu.findViewById(R.id.btn_shared_totencent).setOnClickListener(onItemClickListener);
		mShareMenu.findViewById(R.id.btn_shared_tosinaweibo).setOnClickListener(onItemClickListener);
		mShareMenu.findViewById(R.id.btn_shared_torenren).setOnClickListener(onItemClickListener);
		mShareMenu.findViewById(R.id.btn_shared_cancel).setOnClickListener(onItemClickListener);

		// A background drawable is set so that the focusable popup closes on an outside touch or
		// back.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setAnimationStyle(R.style.AnimBottom);
		
		pw.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	/**
	 * Shows the tip every time, unlike checkTip, and goes through the startActivity override.
	 */
	protected void showTip(int tipDialogId, String tag){
		try {
			Intent intent = new Intent();
			intent.setClass(this, TipUI.class);
			intent.putExtra("tip_layout", tipDialogId);
			intent.putExtra("tip_pagename", tag);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected void checkTip(int tipDialogId, String tag){
		checkTip(this, tipDialogId, tag);
	}
	/**
	 * Shows the page's tip once: TipUI adds "|tag|" to the pref tip_pages when it is tapped.
	 */
	public static void checkTip(Context context, int tipDialogId, String tag){
		// The tag is wrapped in bars so that a tag like "sing" does not match "|singer|". For
		// example, with "|home|sing|" stored, tag "sing" matches and no tip opens.
		if (!new PreferencesManager(context).getString("tip_pages", "").contains("|" + tag + "|")) {
			context.startActivity(new Intent(context, TipUI.class).putExtra("tip_layout", tipDialogId).putExtra("tip_pagename", tag));
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Leaving the foreground in onStop shows the floating window when the preference allows
		// it, defaulting to true. Coming back in onStart removes it.
		FloatWidowOfApp.Manager.removeFloatWindowOfApp(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		if (new PreferencesManager(this).getWhetherShowAppFloatWindow(true)
				&& !App.isAppOnForeground(this)) {
			FloatWidowOfApp.Manager.showFloatWindowOfApp(this, false);
		}
	}
}
