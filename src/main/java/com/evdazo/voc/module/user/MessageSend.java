/*
 * Screen for writing a message to the signed-in account's fans and posting it to the
 * user/sendmessage endpoint. Two tabs choose the audience. On the all-fans tab the user types a
 * recipient count, which is checked against the known fan total. On the random tab the user picks
 * one of six preset count buttons. onStart fetches the account's beans and fan count through
 * user/getuserinfo and writes them into the balance label and the count field. sendMessage checks
 * the text and the audience, posts, and on success fetches the account info again so both figures
 * are refreshed.
 */
package com.evdazo.voc.module.user;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;

import org.json.JSONObject;

public class MessageSend extends BaseActivity {
	
	/**
	 * Holds messageTypeAllFans or messageTypeRandom. sendMessage maps them to request msgtype 1
	 * and 2, so the constant 3 itself never reaches the server.
	 */
	private int messageType = MessageSend.messageTypeAllFans;//所发信息类型，默认全部粉丝
	/****全部粉丝类型*/
	final static int messageTypeAllFans = 1;
	/**随机粉丝类型*/
	final static int messageTypeRandom = 3;
	
	
	private TextView mCurrentBeansTextView;
	/**当前所拥有的金币数*/
	private int  mBeansCount = 0;
	
	/**
	 * Fan total. getValidCustomCount uses it as the upper bound, and setFansCount writes it into
	 * mPeopleNumberEditText.
	 */
	private int mFansCount = 0;
	private Button mSendTypeAllFansButton,mSendTypeRandomButton;
	/**随机类型选择人数按钮*/
	private Button mRandomPeopleNumberButton;
	/**自定义人数文本框*/
	private EditText mPeopleNumberEditText;
	
	/**
	 * Child 0 is shown for the all-fans tab and child 1 for the random tab.
	 */
	private ViewFlipper mSendTypeViewFlipper;
	private EditText mMesageEditText;
	
	
	
	private UserInfoItem mUserInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void initUIResource() {
		// Without the extra (the sendmsg deep link) the count is 0 until getUserInfo's reply sets
		// it.
		mFansCount = getIntent().getIntExtra("fans_count", 0);//获取全部粉丝数
		setFrameContentView(R.layout.module_user_message_send);
		mMesageEditText = (EditText) findViewById(R.id.user_et_message);
		
		tbSetBarTitleText("发送消息");
		tbShowButtonLeft(true);
		tbGetImageRight().setImageResource(R.drawable.frame_bottom_icon_send);
		tbShowImageRight(true);
		tbGetImageRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMessage();
				
			}
		});
		super.initUIResource();
		
		initViews();		
	}
	
	private void setCurrentBeans(int beans){
		mCurrentBeansTextView.setText(this.getString(R.string.current_beans_n, beans));
	}
	
	/**
	 * Replaces whatever the user typed in the count field with the current fan total, so each
	 * successful getUserInfo reply resets it.
	 */
	private void setFansCount(){
		mPeopleNumberEditText.setText(String.valueOf(mFansCount));
	}
	
	private void initViews(){
		mCurrentBeansTextView = (TextView)findViewById(R.id.current_beans_textView);
		mSendTypeAllFansButton = (Button) findViewById(R.id.message_send_type_allfans);
		mSendTypeRandomButton = (Button) findViewById(R.id.message_send_type_random);
		mSendTypeViewFlipper = (ViewFlipper) findViewById(R.id.send_type_viewFlipper);
		mPeopleNumberEditText = (EditText) findViewById(R.id.people_number_editText);
		
		
		// Both tab buttons report to this activity's onClick, which switches messageType and the
		// flipper.
		mSendTypeAllFansButton.setOnClickListener(this);
		mSendTypeRandomButton.setOnClickListener(this);
		
		setCurrentBeans(0);
		setFansCount();
		
		//初始化随机数型选择人数部分
		View randomView = findViewById(R.id.random_layout);
		// The listener field is initialised when the activity is constructed, so it is already
		// non-null here even though it is declared further down.
		final View.OnClickListener randomClickListener = mRandomNumberClickedListener; 
		randomView.findViewById(R.id.people_number_button_50).setOnClickListener(randomClickListener);
		randomView.findViewById(R.id.people_number_button_100).setOnClickListener(randomClickListener);
		randomView.findViewById(R.id.people_number_button_200).setOnClickListener(randomClickListener);
		randomView.findViewById(R.id.people_number_button_500).setOnClickListener(randomClickListener);
		randomView.findViewById(R.id.people_number_button_800).setOnClickListener(randomClickListener);
		randomView.findViewById(R.id.people_number_button_1000).setOnClickListener(randomClickListener);
		
		
		
		//默认选择全部粉丝类型
		messageType = MessageSend.messageTypeAllFans;
		displayTab(0);
	}
	
	
	/**
	 * Marks exactly one tab button selected: index 0 the all-fans button, 1 the random button. Any
	 * other index deselects both.
	 */
	private void changeTabButtons(int current){
		mSendTypeAllFansButton.setSelected(current == 0);
		mSendTypeRandomButton.setSelected(current == 1);
		
	}
	
	private void displayTab(int current){
		this.mSendTypeViewFlipper.setDisplayedChild(current);
		changeTabButtons(current);
	}
	
	private boolean hasFans(){
		return mFansCount > 0;
	}
	
	@Override
	public void onClick(View v) {
		// Only the two tab buttons are handled here; every other view id is passed on to
		// BaseActivity's onClick.
		switch (v.getId()) {
		case R.id.message_send_type_allfans:
			messageType = messageTypeAllFans;
			displayTab(0);
			
			break;
		case R.id.message_send_type_random:
			messageType = messageTypeRandom;
			displayTab(1);
			
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	
	/**随机人数按钮点击监听器*/
	final private View.OnClickListener mRandomNumberClickedListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The cast holds because initViews gives this listener only to the six preset buttons.
			// The code keeps a single selected preset: the previous button is deselected, and
			// tapping the one already selected changes nothing.
			Button btn = (Button)v;
			String number = btn.getText().toString();
			LogUtil.d("number is " + number );
				//判断当前选择的人数
				if(mRandomPeopleNumberButton != btn ){
					if(mRandomPeopleNumberButton != null ){
						mRandomPeopleNumberButton.setSelected(false);
					}
					mRandomPeopleNumberButton = btn;
					mRandomPeopleNumberButton.setSelected(true);
				}
		}
	};
	
	//获取随机粉丝类型时选择的人数
	private int getRandomCount(){
		// Parses the selected button's label as the count; for example, a button labelled 200
		// yields 200. With no selection or a non-numeric label it returns 0, which sendMessage
		// treats as nothing chosen.
		if( mRandomPeopleNumberButton != null ){
			try {
				return Integer.valueOf(mRandomPeopleNumberButton.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * 获取有效的自定义的数量，即符合规则的自定义的人数
	 * @return 返回null表示验证不通过，返回int值表示人数验证通过
	 */
	private Integer getValidCustomCount(){
		Integer retCount = null;
		String count = mPeopleNumberEditText.getText().toString().trim();
		// Checks run in this order: empty text; non-numeric or out-of-int-range text (caught
		// below); a value of 0 or less; a value above mFansCount. Each failure shows its own
		// message and returns null. With 120 fans, 150 is rejected and 120 accepted.
		if( TextUtils.isEmpty(count) ){
			showMsg(R.string.please_input_people_number);
		}else{
			try {
				int realCount = Integer.valueOf(count);
				if( realCount <= 0 ){
					showMsg(R.string.people_number_must_bigger_than_0);
				}else if(realCount > mFansCount){ 
					showMsg(R.string.people_number_must_smaller_than_all_fans);
				}else{					
					retCount = realCount;
				}
			} catch (Exception e) {
				e.printStackTrace();
				showMsg(R.string.please_input_correct_people_number);
			}
		}
		return retCount;
	}
	
	//提示信息不足
	private void notHaveEnoughBeans(){
		showPayDialog("消息提示", "余额不足,请充值!\n当前剩余"+mBeansCount+"金券,立即充值获得更多金券,即充即送,多重多送哦!");
	}
	
	//判断金卷是否足够，是返回true否返回false
	private boolean isMoneyEnough( int peopleCount ){
		// Compares recipients one-to-one with beans: 50 people against 40 beans gives false,
		// against 50 beans true.
		boolean isEnough = peopleCount <= mBeansCount;
		LogUtil.d("isMoneyEnough:" + isEnough);
		return isEnough;
	}
	
	private void sendMessage() {
		ContentValues cv = new ContentValues(); 
		String msg_advice = mMesageEditText.getText().toString();
		if (TextUtils.isEmpty(msg_advice)) {
			showMsg(R.string.message_content_empty_please_input);
			return;
		} else {
			// A missing user id is sent as account 0 rather than left out.
			if (StringUtil.isNullOrEmpty(Constants.userId)) {
				cv.put("accountid", "0");
			} else
				cv.put("accountid", Constants.userId);
			cv.put("msg", msg_advice);
			// This default of 1 survives only if messageType matches neither case, since both
			// cases either overwrite it or return.
			cv.put("count", 1);
			
			switch (messageType) {
			case messageTypeAllFans:
				//发送全部粉丝类型消息
				cv.put("msgtype", 1);
				
				Integer realCount = getValidCustomCount();
				if(realCount!=null){
					cv.put("count", realCount);
				}else{
					return; 
				}
				
				
				break;
			case messageTypeRandom:
				//随机粉丝类型
				cv.put("msgtype", 2);
				
				int selectedCount = getRandomCount();
				if( selectedCount > 0 ){
					cv.put("count", selectedCount);
				}else{
					showMsg(R.string.please_select_send_people_number);
					return;
				}
				
				break;
			default:
				break;
			}
			
			LogUtil.d("cv is "+ cv);
			
			ResponseJsonClient.post(Constants.getModuleInterfaceServer(getApplicationContext())+"user/sendmessage", cv, false, new JsonHttpResponseHandler() {
							
							@Override
							public void onSuccess(JSONObject response) {
								// A non-empty description in the reply is shown in a dialog in
								// place of the plain success toast.
								String strResult = response.optString("description");
								if(!StringUtil.isNullOrEmpty(strResult)){
									showPayDialog("消息提示", strResult);
								}else{
									showMsg("发送成功!");
								}
								
								// Fetches balance and fan count again after every successful send;
								// through setFansCount this also resets the count field.
								getUserInfo();
								super.onSuccess(response);
							}

							@Override
							public void onFailure(Throwable e,
									JSONObject errorResponse) {
								LogUtil.d("failed:" + errorResponse);
								
								// The error body may be null, so the description is read only when
								// one exists; otherwise a generic failure toast is shown.
								String strResult = errorResponse == null ? null : errorResponse.optString("description");
								if(!StringUtil.isNullOrEmpty(strResult)){
									showPayDialog("消息提示", strResult);
								}else{
									showMsg("发送失败，请稍后再试!");
								}
								
								super.onFailure(e, errorResponse);
							}

							@Override
							public void onStart() {
								showLoading();
								super.onStart();
							}

							@Override
							public void onFinish() {
								hideLoading();
								super.onFinish();
							}
						});
		}
	}
	
		private void getUserInfo(){
			ContentValues cv = new ContentValues();
			// Unlike sendMessage, this passes Constants.userId as it is, with no fallback to 0.
			cv.put("accountid", Constants.userId);
			
			ResponseJsonClient.post(
					Constants.getModuleInterfaceServer(getApplicationContext())
							+ "user/getuserinfo", cv, false,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject response) {
			
							UserInfoManager.Result result = new UserInfoManager().parseJson(response);
							// Beans and fan count are replaced only when parsing succeeds; on any
							// failure the previous values stay.
							if (result != null && result.isSucceed()) {
								mUserInfo = result.getUserInfo();
								//获取金卷
								mBeansCount = mUserInfo.getGoldcoinamount();
								mFansCount = mUserInfo.getFansCount();
								setCurrentBeans(mBeansCount);
								setFansCount();
							}else {
								showMsg("获取个人信息失败");
							}
							
							super.onSuccess(response);
						}

						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							super.onFailure(e, errorResponse);
							showMsg("获取个人信息失败");
						}
						
						@Override
						public void onStart() {
							showLoading();
							super.onStart();
						}
						
						@Override
						public void onFinish() {
							hideLoading();
							super.onFinish();
						}
						
					});
		}

	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, so the balance and fan total are fetched
		// again on every return to this screen.
		getUserInfo();
	}
	
}
