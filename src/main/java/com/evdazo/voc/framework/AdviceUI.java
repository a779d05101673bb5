/*
 * Collects free-text feedback and posts it to the module server's more/addadvice endpoint. The
 * toolbar's right image acts as the submit button. The response handler shows a loading indicator
 * for the duration of the request, toasts the outcome, and closes the screen only on success.
 */
package com.evdazo.voc.framework;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;

import org.json.JSONObject;

public class AdviceUI extends BaseActivity 
{

	private EditText advice;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUIResource() 
	{
		setFrameContentView(R.layout.framework_advice);
		advice = (EditText) findViewById(R.id.setting_advice);
		tbSetBarTitleText("问题建议");
		tbShowButtonLeft(true);
		tbGetImageRight().setImageResource(R.drawable.frame_bottom_icon_subbmit);
		tbShowImageRight(true);
		tbGetImageRight().setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				submitAdvice();
			}});
		super.initUIResource();
	}

	private void submitAdvice() 
	{	
		ContentValues cv = new ContentValues();
		String msg_advice = advice.getText().toString();
		
		// Anonymous users are sent with account id 0 instead of an empty id.
		if (StringUtil.isNullOrEmpty(Constants.userId))
			cv.put("accountid","0");
		else
			cv.put("accountid",Constants.userId);
		
		cv.put("phoneid", Constants.imei);
		cv.put("content", msg_advice);
		
		// The values are built first, but nothing is sent when the text is empty; only a toast is
		// shown.
		if(msg_advice == null || "".equals(msg_advice)) {
			Toast.makeText(this, "内容为空,请输入...", 0).show();
		} else {
			JsonHttpResponseHandler jHandler = new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(JSONObject response) {
					showToast("提交成功，谢谢您!");
					super.onSuccess(response);	
					finish();
				}
				
				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					showToast("提交失败，请稍后再试");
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
			};	
			String url = Constants.getModuleInterfaceServer(getApplicationContext()) + "more/addadvice";
			ResponseJsonClient.post(url, cv, false, jHandler);
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDown = false;
		// Back always finishes without sending anything; other keys go to the base class.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			isDown = true;
			finish();
		} else {
			isDown = super.onKeyDown(keyCode, event);
		}
		return isDown;
    }
}
