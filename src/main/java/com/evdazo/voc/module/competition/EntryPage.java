/*
 * Runs the contest sign-up form: it fills the form from the server's user profile, lets the user
 * pick a city, an activity with its zone, and a work, and then submits in two chained requests.
 * Submission first posts the contestant details, and only when that reply's result is true does
 * the handler post the work entry. A successful entry opens a result page, posts a share text to
 * any linked Sina or Tencent weibo account, marks the local work as entered, broadcasts the list
 * position and closes the page. Network callbacks reach the UI through mHandle messages, and
 * sub-pages return their choices through onActivityResult, which also re-runs initData after
 * login. A deep link whose authority is contestworks can preset the partner source and the work.
 */
package com.evdazo.voc.module.competition;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.module.sing.UploadInfoModel;
import com.evdazo.voc.module.sing.WorkDBManager;
import com.evdazo.voc.module.user.UserInfoItem;
import com.evdazo.voc.utils.Base64Util;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.MobileUtil;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.authentication.qq.QQLoginActivity;
import com.evdazo.voc.utils.authentication.sinaweibo.AccessTokenKeeper;
import com.evdazo.voc.utils.authentication.sinaweibo.SinaWeiboLogin;
import com.evdazo.voc.utils.authentication.sinaweibo.SinaWeiboManager;
import com.evdazo.voc.utils.authentication.tencentweibo.ShareTencentWeiboActivity;
import com.evdazo.voc.utils.authentication.tencentweibo.TencentWeiboManager;
import com.evdazo.voc.utils.net.Response;
import com.evdazo.voc.utils.net.ResponseJsonClient;
import com.evdazo.voc.utils.view.CustomImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * Listens for clicks on the city, gender and activity rows registered in initWidget, and on the
 * works row when it is registered later; the submit image has its own listener.
 */
public class EntryPage extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Request code for re-authorising the main account through a third-party login; an OK result
	 * retries the submission in dealAddContestant.
	 */
	public static final int RequestCodeThird = 100;
	private EditText etUserName;//用户名
	private EditText etStageName;//艺名
	private EditText etIdCard;//身份证
	private EditText etNumber;//手机
	private TextView tvActivity;//活动
	private TextView tvZone;//赛区
	/**
	 * Profile parsed from the user-info reply; set in getDateFromServer and again from the handler
	 * message.
	 */
	private  UserInfoItem userInfo = null;
	private String userName;//用户名
	private String nickName;//艺名
	private String gender;//性别
	private String zone;//城市
	/**
	 * Sent as citycode on submission; comes from the profile or from the city page result.
	 */
	private String cityCode;//城市编码
	private String idCard;//身份证
	private String phoneNumber;//电话号码
	private String activityName;//活动名称
	private String activityId;//活动编号
	private String zoneCode;//赛区编码
	private String zoneName;//赛区
	/**
	 * Must be non-empty for validation to pass; set from the profile or from the city page.
	 */
	private String cityName;//城市
	private String worksName;//作品名称
	/**
	 * Zero until a work is chosen; the success handler treats a value above zero as the chosen id
	 * and otherwise falls back to the worksId string extra.
	 */
	private Long worksId = Long.valueOf(0);//作品id
	/**
	 * Sent as worksurl; only a deep link sets it, so it stays empty otherwise.
	 */
	private String worksUrl = "";//作品url
	private ImageView ivLeft;
	private ImageView ivRight;
	private PartyInBroadCast receiver;
	private ImageView ivArrow1;
	private ImageView ivArrow2;
	private TextView tvFemale;
	private TextView tvMale;
	private CheckBox checkBox;
	private RelativeLayout rlWorksUpload;
	private RelativeLayout rlZone;
	private RelativeLayout rlActivity;
	private ProgressDialog dialog;
	private CustomImageView imgBottomRight;
	/**
	 * Partner id sent as source with the work entry; starts as "1", is replaced by a deep link's
	 * partnerid, and is reset to "1" when the partner page returns none.
	 */
	private String source="1";
	private TextView tvWork;
	/**
	 * Filled by the partner-list reply or its cache, and passed whole to PartnerPage as a
	 * serializable extra.
	 */
	private List<PartnerBean> partnerList=null;
	/**
	 * Result code set when the work entry fails; the page stays open so the user can retry.
	 */
	private static final int RESULT_FALSE = 1;
	/**
	 * Caller's list position from the worksId launch path; the success handler reads it again from
	 * the intent.
	 */
	private int position;
	
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent comes first so later getIntent calls, such as the one in the success handler,
		// see the new link and extras.
		setIntent(intent);
		// Re-reads deep-link parameters into the existing form without reloading the profile.
		initThirdData(intent);
		if (Engine.hasLogin(getApplicationContext())) {
			checkTip(R.layout.module_competition_entry_tip,
					getClass().getSimpleName());
		} else {
			startLogin();
		}
		super.onNewIntent(intent);
	}
	
	
	/**
	 * Reads a contestworks deep link, whose query is Base64 text that decodes as UTF-8 into URL
	 * parameters. For example, a query decoding to partnerid=3&worksname=Song sets source to "3",
	 * shows Song and hides the works arrow. With no worksname, the works row becomes clickable so
	 * the user picks a work instead. Any decoding or parsing error is printed and leaves the form
	 * as it was.
	 */
	protected void initThirdData(Intent intent) {
		try {
			String strScheme = intent.getScheme();
			Uri uri = intent.getData();
			String action = intent.getAction();
			String strData = intent.getDataString();
			LogManager.d("strScheme:" + strScheme + " action:" + action + " strData:" + strData);
			if (uri != null && "contestworks".equalsIgnoreCase(uri.getEncodedAuthority())) {
				String query = uri.getQuery();
				LogManager.d("Authority:" + uri.getEncodedAuthority());
				LogManager.d("Path:" + uri.getEncodedPath());
				LogManager.d("query:" + query);
				// Nothing is changed when the link carries no query.
				if (!StringUtil.isNullOrEmpty(query)) {
				Hashtable<String,String> hashQuery=StringUtil.getUrlParam(new String(Base64Util.decode(query),"utf-8"), true);
				if(hashQuery.containsKey("partnerid")){
					 source=hashQuery.get("partnerid");
				}
				if(hashQuery.containsKey("worksname")){
					worksName = hashQuery.get("worksname");
					tvWork.setText(worksName);
					ivArrow2.setVisibility(View.GONE);
					if(hashQuery.containsKey("worksurl")){
						worksUrl = hashQuery.get("worksurl");
					}
				} else {
					ivArrow2.setVisibility(View.VISIBLE);
					rlWorksUpload.setOnClickListener(this);
				}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFrameContentView(R.layout.module_competition_entry);
		super.onCreate(savedInstanceState);
		setTopBarAndAction();
		initWidget();
		// A non-empty user id means a session exists and the form can load; otherwise login
		// starts, and a RESULT_OK from it calls initData in onActivityResult.
		String accountId = Constants.userId;
		if (!StringUtil.isNullOrEmpty(accountId)) {
			initData();
		} else {
			startLogin();
		}
		// Lets other screens close this page by broadcasting the finish action; the receiver is
		// unregistered in onDestroy.
		receiver = new PartyInBroadCast();
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.shidian.voiceofchina.finish_entrypage_action");
        registerReceiver(receiver, filter);
	}
	
	/**
	 * 显示加载界面
	 */
	public void showsLoading(String msgStr) {
		// Each call creates a new dialog and overwrites the field, so hidesLoading dismisses only
		// the latest one; back can cancel it but a touch outside cannot.
		dialog = new ProgressDialog(this);
		dialog.setMessage(msgStr);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 隐藏加载界面
	 */
	public void hidesLoading() {
		// Needs a prior showsLoading, since dialog is null until then; it is called from the
		// contestant request's onFinish.
		dialog.dismiss();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Starts the profile and partner requests, then takes the work from a contestworks deep
		// link after confirming login, or else from the worksId, worksName and position extras.
		// When neither supplies a work, the works row is made clickable so PartnerPage can be
		// opened; a work supplied by extras leaves the row without a listener.
		getUserInfoFormService();
		getPartnerFormService();
		this.partnerList=new ArrayList<PartnerBean>();
		Uri uri = getIntent().getData();
		if (uri != null && "contestworks".equalsIgnoreCase(uri.getAuthority())) {
			if (hasLogin()) {
				initThirdData(getIntent());
			} else {
				startLogin();
			}
		}else{
			String strWorkId = getIntent().getStringExtra("worksId");
			if (!StringUtil.isNullOrEmpty(strWorkId)) {
				// The extra must be a decimal long string to parse.
				worksId = Long.parseLong(strWorkId);
				position = getIntent().getIntExtra("position", -1);
				worksName = getIntent().getStringExtra("worksName");
				if (!StringUtil.isNullOrEmpty(worksName)) {
					tvWork.setText(worksName);
					ivArrow2.setVisibility(View.GONE);
				} else {
					ivArrow2.setVisibility(View.VISIBLE);
				}
			} else {
				rlWorksUpload.setOnClickListener(this);
			}
		}
		
		// The entry tip is checked on every load, keyed by this class's simple name.
		checkTip(R.layout.module_competition_entry_tip,
				getClass().getSimpleName());
	}
	
	
	/**
	 * Sets the title and a top-right submit image. When the checkbox is checked, Engine's
	 * main-account check must return true before submitting. Otherwise the stored
	 * MAIN_BIND_PLATFORM type, or Engine's type when none is stored, picks a re-login screen, and
	 * a toast asks the user to log in again. With the checkbox unchecked, the form is submitted
	 * straight away.
	 */
	public void setTopBarAndAction() {
		try {
			tbSetBarTitleText(getString(R.string.user_add_contestant));
			imgBottomRight = tbGetImageRight();
			imgBottomRight.setImageResource(R.drawable.frame_bottom_icon_subbmit);
			tbShowImageRight(true);
			imgBottomRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(checkBox.isChecked()){
						if (Engine.checkIfMainAccountExpire(EntryPage.this)) {
							dealAddContestant();
						}else{
							 String type=new PreferencesManager(EntryPage.this).getString("MAIN_BIND_PLATFORM");
						     if(TextUtils.isEmpty(type))
						    	 type=Engine.getType(EntryPage.this);
						     // The type string must parse as an integer; only 2, 3 and 4 open a
						     // login screen.
						     loginMainPlatformByType(Integer.parseInt(type));
							showToast("您的微博授权已过期，请重新登陆");
						}
					}else{
						dealAddContestant();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 按绑定平台类型重新登录主账号
	 * @param type
	 */
	protected void loginMainPlatformByType(int type) {
		Intent intent = new Intent();
		switch (type) {
		case 2:
			intent.setClass(this, SinaWeiboLogin.class);
			startActivityForResult(intent, RequestCodeThird);
			break;
		case 3:
			ShareTencentWeiboActivity.login(this, RequestCodeThird);
			break;
		case 4:
			intent.setClass(this, QQLoginActivity.class);
			startActivityForResult(intent, RequestCodeThird);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化布局
	 */
	public void initWidget() {
		etUserName = (EditText) findViewById(R.id.et_entry_username);
		etStageName = (EditText) findViewById(R.id.et_entry_stagename);
		rlZone = (RelativeLayout) findViewById(R.id.rl_zone);
		tvZone = (TextView) findViewById(R.id.tv_entry_zone);
		rlZone.setOnClickListener(this);
		etIdCard = (EditText) findViewById(R.id.et_entry_idcard);
		etNumber = (EditText) findViewById(R.id.et_entry_number);
		tvFemale = (TextView) findViewById(R.id.tv_entry_female);
		tvMale = (TextView) findViewById(R.id.tv_entry_male);
		ivLeft = (ImageView) findViewById(R.id.iv_gender_left);
		ivRight = (ImageView) findViewById(R.id.iv_gender_right);
		ivArrow1 = (ImageView) findViewById(R.id.iv_arrow1);
		ivArrow2 = (ImageView) findViewById(R.id.iv_arrow2);
		ivRight.setVisibility(View.VISIBLE);
		tvFemale.setOnClickListener(this);
		tvMale.setOnClickListener(this);
		ivArrow1.setVisibility(View.VISIBLE);
		ivArrow2.setVisibility(View.VISIBLE);
		rlWorksUpload = (RelativeLayout) findViewById(R.id.rl_works);
		rlActivity = (RelativeLayout) findViewById(R.id.rl_activity);
		rlActivity.setOnClickListener(this);
		tvActivity = (TextView) findViewById(R.id.et_entry_activity);
		tvWork = (TextView) findViewById(R.id.et_entry_works);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		if(Engine.isCheckboxVisible(this)){
			checkBox.setChecked(true);
			checkBox.setVisibility(View.VISIBLE);
		}else{
			checkBox.setChecked(false); 
			checkBox.setVisibility(View.GONE);
		}		
	}
	
	/**
	 * Opens the city, activity or partner picker with a request code that onActivityResult
	 * matches, or sets gender from the tapped label; BaseActivity still receives every click
	 * afterwards.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_zone:
			Intent intentzone = new Intent();
			intentzone.setClass(this, CityPage.class);
			intentzone.putExtra("source", 0);
			startActivityForResult(intentzone, CompetitionConstants.FLAG_CITY);
			break;
		case R.id.tv_entry_female:
		case R.id.tv_entry_male:
			// Tapping male sets 男 and shows the left mark; tapping female sets 女 and shows the
			// right mark, the same mapping setUserInfoToUI uses.
			gender = v.getId() == R.id.tv_entry_male ? "男" : "女";
			ivLeft.setVisibility("男".equals(gender) ? View.VISIBLE : View.GONE);
			ivRight.setVisibility("男".equals(gender) ? View.GONE : View.VISIBLE);
			break;
		case R.id.rl_activity:
			Intent i = new Intent(this, ActivityPage.class);
			startActivityForResult(i, CompetitionConstants.FLAG_ACTIVITY);
			break;
		case R.id.rl_works:
			Intent intent = new Intent(this, PartnerPage.class);
			Bundle bundle = new Bundle();
			// The current partner list is handed over as it stands, and it is empty until the
			// partner reply or cache has filled it.
			bundle.putSerializable("partnerList", (Serializable)partnerList);
			intent.putExtras(bundle);
			startActivityForResult(intent, CompetitionConstants.FLAG_PARTNER);
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	/**
	 * 获取用户信息
	 */
	private void getUserInfoFormService() {
		try {
			ContentValues request = new ContentValues();
			request.put("accountid", Constants.userId);
			ResponseJsonClient.post(CompetitionConstants.INTERFACE_GET_USERINFO,
					request, false, new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(JSONObject response) {
							LogUtil.d("response:" + response.toString());
							getDateFromServer(response);
							super.onSuccess(response);
						}

						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							if (errorResponse != null) {
								String error;
								try {
									error = errorResponse.getString("notice");
									if(!StringUtil.isNullOrEmpty(error)){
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
	 * 处理返回的数据
	 * @param response
	 */
	private void getDateFromServer(JSONObject response) {
		
		try {
			userInfo = new UserInfoItem(response);
			Message m=Message.obtain();
			m.obj=userInfo;
			m.what=CompetitionConstants.GET_USER_USERINFO_MSG;
			mHandle.sendMessage(m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Receives every network outcome by message code so that UI work happens on the handler's
	 * thread. Contestant success chains into AddContestWorks, and works success finishes the whole
	 * flow.
	 */
	public Handler mHandle=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case CompetitionConstants.ADD_CONTESTANT_SUCCESS://参赛者信息提交成功，继续提交参赛作品
				AddContestWorks();
				break;
				
			case CompetitionConstants.GET_USER_USERINFO_MSG:
				userInfo=(UserInfoItem)msg. obj;
				if(userInfo!=null){
					setUserInfoToUI(userInfo);
					// The submit button appears only once a profile is loaded; a null profile
					// hides it.
					imgBottomRight.setVisibility(View.VISIBLE);
				}else{
					showMsg("获取用户信息失败，请稍后再试");
					imgBottomRight.setVisibility(View.GONE);
				}
				break;
			case CompetitionConstants.ADD_CONTESTANT_FAIL:
				// obj carries the server notice set in AddContestantToService's failure callback.
				String errorInfo = (String)msg.obj;
				showMsg(errorInfo);
				break;
			case CompetitionConstants.ADD_CONTESTANT_WORKS_SUCCESS:
				showMsg("参赛成功！");
				LogUtil.d("参赛成功了");
				// Builds the result page address: md5verify comes from Response.getVerify over
				// accountid and worksid, and the three parameters are appended directly after the
				// base URL with no separator added in front.
				String url = CompetitionConstants.INTERFACE_CONTESTANT_SUCCESS_URL;
				if(url!=null&&!url.trim().equalsIgnoreCase("")){
					ContentValues cv = new ContentValues();
					cv.put("accountid", Constants.userId);
					cv.put("worksid", worksId);
					String md5 = Response.getVerify(cv);
					url = url + "accountId="+Constants.userId+"&worksid="+worksId+"&md5verify="+md5;
					Engine.viewUrl(EntryPage.this, url, "参赛报名", false);
					System.out.println("entrypage url="+url);
				}
				// sharemsg comes from the entry reply's info object via
				// dealAddContestantWorksResult.
				String sharemsg=msg.getData().getString("sharemsg");
				int length=sharemsg.length();
				// Texts over 140 characters are cut to their first 139, so a 150-character text is
				// posted as 139 characters.
				if(length>140){
					sharemsg=sharemsg.substring(0, 139);
				}
				// Each weibo share runs only when that platform has a stored token or open id, and
				// it runs off the UI thread.
				if(!StringUtil.isNullOrEmpty(AccessTokenKeeper.readAccessToken(getApplicationContext()).getToken())) {
					new AttentionTaskBySina().execute(sharemsg);
				}
				if(!StringUtil.isNullOrEmpty(ShareTencentWeiboActivity.getOpenId(getApplicationContext()))){
					new AttentionTaskByTencent().execute(sharemsg);
				}
				StringUtil.isNullOrEmpty(QQLoginActivity.getOpenId(getApplicationContext()));
				// The takepartin broadcast carries the position from the launch intent, which is
				// -1 when absent.
				int position = getIntent().getIntExtra("position", -1);
				String strWorksId = "";
				// A work id above zero, whether from this page's picker or the parsed extra, wins;
				// otherwise the worksId string extra names the local work to mark as entered.
				if (worksId > 0) {
					strWorksId = "" + worksId;
				} else {
					strWorksId = getIntent().getStringExtra("worksId");
				}
				// Marks the local work record with the entered status.
				WorkDBManager.UpdateWorkStatusByWorkId(EntryPage.this,
						strWorksId, UploadInfoModel.STATUS_CANSAI);
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.setAction("com.shidian.voiceofchina.takepartin");
				EntryPage.this.sendBroadcast(intent);
				finish();
				break;
			case CompetitionConstants.ADD_CONTESTANT_WORKS_FAIL:
				// obj is null when the reply's result was false without a notice, so only the
				// prefix is shown.
				String error = (String)msg.obj;
				showMsg("参赛失败！" + (error == null ? "" : error));
				// The result code is set, but the page stays open for another try.
				setResult(RESULT_FALSE,null);
				
				break;
			default:
				break;
			}
		}
	};	
	
	/**
	 * 显示页面数据
	 * @param userInfo
	 */
	private void setUserInfoToUI(UserInfoItem userInfo) {
		try {
			if (userInfo != null) {
				userName = userInfo.getUserName();//这次参赛时用户所填写的姓名，在获取用户信息时，如果为空，则可手动填写
				nickName = userInfo.getNickName();
				gender = userInfo.getGender();
				idCard = userInfo.getIdNumber();
				phoneNumber = userInfo.getMsisdn();
				cityName = userInfo.getCityName();
				cityCode = userInfo.getCityCode();
				if (!StringUtil.isNullOrEmpty(userName)) {
					etUserName.setText(userName);
					etUserName.setEnabled(false);
				}
				if (!StringUtil.isNullOrEmpty(nickName)) {
					etStageName.setText(nickName);
					etStageName.setEnabled(false);
				}
				if(!StringUtil.isNullOrEmpty(cityName)){
					tvZone.setText(cityName);
					rlZone.setClickable(false);
				}else{
					rlZone.setClickable(true);
				}
				if (!StringUtil.isNullOrEmpty(gender) && "男".equals(gender)) {
					ivLeft.setVisibility(View.VISIBLE);
					ivRight.setVisibility(View.GONE);
					tvMale.setText(gender);					
				}else{
					ivLeft.setVisibility(View.GONE);
					ivRight.setVisibility(View.VISIBLE);
				}
				if (!StringUtil.isNullOrEmpty(idCard)) {
					etIdCard.setText(idCard);
					etIdCard.setEnabled(false);
				}
				if (!StringUtil.isNullOrEmpty(phoneNumber)) {
					etNumber.setText(phoneNumber);
					etNumber.setEnabled(false);
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * 处理参赛信息提交
	 */
	private void dealAddContestant() {
		try {
			String userName = etUserName.getText().toString().trim();
			String nickName = etStageName.getText().toString().trim();
			String idCard = etIdCard.getText().toString().trim();
			String phoneNumber = etNumber.getText().toString().trim();
			// Eleven digits: a 1, then a digit from 3 to 8, then nine more; a ten-digit number, or
			// one starting with 12, fails.
			String matchesPhoneNumber = "^[1][3-8]\\d{9}$";
			if (StringUtil.isNullOrEmpty(userName)) {
				showMsg(getString(R.string.user_name));
			}else if(StringUtil.isNullOrEmpty(nickName)){
				showMsg(getString(R.string.stage_name));
			}else if(StringUtil.isNullOrEmpty(cityName)){
				showMsg(getString(R.string.user_zone));
			}else if(StringUtil.isNullOrEmpty(idCard)){
				showMsg(getString(R.string.id_card));
			}else if (StringUtil.isNullOrEmpty(phoneNumber)) {
				showMsg(getString(R.string.phone_number));
			}else if(!StringUtil.isNullOrEmpty(phoneNumber)&&!phoneNumber.matches(matchesPhoneNumber)){
    			showMsg(getString(R.string.phonenumber_format_error));
    		}else if(StringUtil.isNullOrEmpty(activityName)){
    			showMsg(getString(R.string.activity_name));
    		}else if(StringUtil.isNullOrEmpty(worksName)){
    			showMsg(getString(R.string.works_name));
    		}else{
    			// Posts the contestant; the work entry follows only after this succeeds.
    			AddContestantToService(userName, nickName, zone, gender, idCard, phoneNumber);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Second request of the submission, run from the handler after the contestant post succeeds.
	 * It sends the chosen work, the activity id, the zone code and the partner source. The reply
	 * goes to dealAddContestantWorksResult.
	 */
	private void AddContestWorks() {
		try {
			ContentValues request = new ContentValues();
			request.put("accountid", Constants.userId);
			request.put("worksid", worksId);
			request.put("worksname", worksName);
			request.put("worksurl", worksUrl);
			request.put("activityid", activityId);
			request.put("zonecode", zoneCode);
			request.put("source",source);
			request.put("description", "");
			ResponseJsonClient.post(CompetitionConstants.INTERFACE_GET_ADDCONTESTWORKS,
					request, false, new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}
						@Override
						public void onSuccess(JSONObject response) {
							LogUtil.d("response:" + response.toString());
							dealAddContestantWorksResult(response);
							super.onSuccess(response);
						}
						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							try {
								Message msg = Message.obtain();
								// Only a failure body whose result is false produces a message,
								// carrying its notice as ADD_CONTESTANT_WORKS_FAIL.
								if (errorResponse != null && !errorResponse.getBoolean("result")) {
									msg.obj = errorResponse.getString("notice");
									msg.what = CompetitionConstants.ADD_CONTESTANT_WORKS_FAIL;
									mHandle.sendMessage(msg);
								}
							} catch (Exception e1) {
								e.printStackTrace();
							}
							super.onFailure(e, errorResponse);
						}
						@Override
						public void onFinish() {
							super.onFinish();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A true result with an info object yields a success message carrying sharemsg, while a false
	 * or null result yields a failure with no text. A missing info or sharemsg key throws, is
	 * printed, and sends nothing.
	 */
	protected void dealAddContestantWorksResult(JSONObject result) {
		try {			
			if (result != null && result.getBoolean("result")) {
				JSONObject object = result.getJSONObject("info");
				String sharemsg = object.getString("sharemsg");
				Message message = new Message();
				Bundle b = new Bundle();
				b.putString("sharemsg", sharemsg);
				message.setData(b);
				message.what = CompetitionConstants.ADD_CONTESTANT_WORKS_SUCCESS;
				mHandle.sendMessage(message);
			}else{
				mHandle.sendEmptyMessage(CompetitionConstants.ADD_CONTESTANT_WORKS_FAIL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * First request of the submission. It shows a loading dialog that onFinish dismisses, and it
	 * posts the typed values plus the cityCode field. A true result sends ADD_CONTESTANT_SUCCESS,
	 * while a false result in a successful reply sends nothing. A failure body with result false
	 * sends its notice as ADD_CONTESTANT_FAIL.
	 */
	private void AddContestantToService(
			String userName,String stageName,String zone,
			String gender,String idCard,String phoneNumber) {
		try {
			showsLoading("正在提交，请稍后...");
			ContentValues request = new ContentValues();
			request.put("accountid", Constants.userId);
			request.put("username", userName);
			request.put("nickname", stageName);
			request.put("citycode",cityCode);
			request.put("gender", gender);
			request.put("idnumber", idCard);
			request.put("msisdn", phoneNumber);
			request.put("description", "");
			ResponseJsonClient.post(CompetitionConstants.INTERFACE_GET_ADDCONTESTANT,
					request, false, new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}
						@Override
						public void onSuccess(JSONObject response) {
							LogUtil.d("response:" + response.toString());
							if (response != null) {
								try {
									if(response.getBoolean("result")){
										mHandle.sendEmptyMessage(CompetitionConstants.ADD_CONTESTANT_SUCCESS);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							super.onSuccess(response);
						}
						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							try {
								Message msg = Message.obtain();
								if (errorResponse != null && !errorResponse.getBoolean("result")) {
									msg.obj = errorResponse.getString("notice");
									msg.what = CompetitionConstants.ADD_CONTESTANT_FAIL;
									mHandle.sendMessage(msg);
								}
							} catch (Exception e1) {
								e.printStackTrace();
							}
							super.onFailure(e, errorResponse);
						}
						@Override
						public void onFinish() {
							hidesLoading();
							super.onFinish();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Applies only RESULT_OK results; of the others, only a cancelled login closes the page, since
	 * the form loads through initData only after login.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if(resultCode == RESULT_OK){
				switch (requestCode) {
				case RequestCodeThird:
					// A successful re-login retries the submission that the account check had
					// blocked.
					dealAddContestant();
					break;
				case CompetitionConstants.FLAG_CITY:
					cityName = data.getStringExtra("cityName");
					cityCode = data.getStringExtra("cityCode");
					if (!StringUtil.isNullOrEmpty(cityName)) {
						tvZone.setText(cityName);
					}
					break;
				case CompetitionConstants.FLAG_ACTIVITY:
					activityName = data.getStringExtra("activityName");
					zoneName=data.getStringExtra("zoneName");
					// The activity row shows activity and zone together, and hides its arrow, only
					// when both names came back; the ids are stored either way.
					if (!StringUtil.isNullOrEmpty(activityName)&&!StringUtil.isNullOrEmpty(zoneName)) {
						tvActivity.setText(activityName+" "+zoneName);
						ivArrow1.setVisibility(View.GONE);
					}
					else{
						ivArrow1.setVisibility(View.VISIBLE);
					}
					activityId=data.getStringExtra("activityId");
					zoneCode=data.getStringExtra("zoneCode");
					break;
				case CompetitionConstants.FLAG_PARTNER:
					worksName = data.getStringExtra("worksName");
					// Defaults to 1 when the picker returns no id, so worksId is then above zero
					// and the success handler uses 1 rather than the launch extra.
					worksId = data.getLongExtra("worksId", 1);
					// The picker returns the partner source under key s; an empty value falls back
					// to "1".
					source=data.getStringExtra("s");
					if(StringUtil.isNullOrEmpty(source))
						source="1";
					if (!StringUtil.isNullOrEmpty(worksName)) {
						tvWork.setText(worksName);
						ivArrow2.setVisibility(View.GONE);
					} else {
						ivArrow2.setVisibility(View.VISIBLE);
					}
					break;
				
				case REQUEST_CODE_LOGIN:
					// After login, the form loads the same way it does from onCreate.
					initData();
					break;
				}
			}else{
				switch (requestCode) {
				case REQUEST_CODE_LOGIN:
					finish();
					break;
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 请求网络得到参赛伙伴
	 */
	private void getPartnerFormService() {
		try {
			ResponseJsonClient.post(CompetitionConstants.INTERFACE_GET_PARTNERLIST,
					null, true, new JsonHttpResponseHandler(){
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(JSONObject response) {
						try {
							LogUtil.d("response:" + response.toString());
							PartnerManager.Result result = new PartnerManager().parseJson(response);
							if (result == null) {
								EntryPage.this.showMsg(EntryPage.this.getResources().getString(R.string.analyse_data_failed));
							} else if(result.isSucceed()) {
								// clear followed by addAll keeps the same list object that onClick
								// passes to PartnerPage.
								partnerList.clear();
								partnerList.addAll(result.getPartnerList());
							}else{
								LogUtil.d(result.getNotice());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						super.onSuccess(response);
					}
					@Override
					public void onCache(String content) {
						LogUtil.d("cache:" + content);
						try {
							if (!StringUtil.isNullOrEmpty(content)) {
								JSONObject jCache = new JSONObject(content);
								PartnerManager.Result result = new PartnerManager().parseJson(jCache);
								if (result == null) {
									EntryPage.this.showMsg(EntryPage.this.getResources().
											getString(R.string.analyse_data_failed));
								} else if(result.isSucceed()) {
									partnerList.clear();
									partnerList.addAll(result.getPartnerList());
								}else{
									LogUtil.d(result.getNotice());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						super.onCache(content);
					}
					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						if (errorResponse != null) {
							String error;
							try {
								error = errorResponse.getString("notice");
								if(!StringUtil.isNullOrEmpty(error)){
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
	 * 接受参赛页面finish的广播
	 * 
	 */
	public class PartyInBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.shidian.voiceofchina.finish_entrypage_action".equalsIgnoreCase(action)){
				finish();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with registerReceiver in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(receiver);
	}
	
	/**
	 * Posts the share text to Sina weibo on a background thread; the result is ignored.
	 */
	class AttentionTaskBySina extends AsyncTask<Object, Object, Object>{

		@Override
		protected Object doInBackground(Object... params) {
			String sharemsg = (String) params[0];
			SinaWeiboManager.sendWeibo(EntryPage.this, sharemsg);
			return null;
		}
		
	}
	/**
	 * Posts the share text to Tencent weibo with the stored OAuth token, json format and the
	 * device's host IP, on a background thread; the reply is only logged.
	 */
	class AttentionTaskByTencent extends AsyncTask<Object, Object, Object>{

		@Override
		protected Object doInBackground(Object... params) {
			String sharemsg = (String) params[0];
			String appName = "example_app_account";
			// A fixed phrase in the share text is replaced by an @-mention of appName before
			// posting.
			sharemsg = sharemsg.replaceAll("中国好声音灿星客户端", "@"
					+ appName);
			String format = "json";
			OAuthV2 oAuth = TencentWeiboManager
					.readTokenFromFile(EntryPage.this);
			String result = TencentWeiboManager.sendWeibo(EntryPage.this,
					oAuth, sharemsg, format,
					MobileUtil.getHostIp());
			LogUtil.d("result = " + result);
			return null;
		}
		
	}
}
