/*
 * Shows a guide page with two image buttons and a counter filled from the server. Each button
 * opens HomeUI with a different start argument and closes this page. setHelp wires up the buttons
 * and starts the request in setCount. A loading overlay shown on click is hidden again in
 * onDestroy.
 */
package com.evdazo.voc.framework;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;

import org.json.JSONObject;

public class HelpGuideUI extends BaseActivity{
	int currentTabId = 0;
	View btn_back;
	TextView tvCount;
	ImageView btnLook;
	ImageView btnEntry;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and setHelp runs after it, so findViewById
		// there sees the inflated views.
		setContentView(R.layout.framework_help_page);
        super.onCreate(savedInstanceState);
        setHelp();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
    	// Every key is reported as handled, so only Back has any effect, and that effect is
    	// finishing.
    	if(keyCode == KeyEvent.KEYCODE_BACK) 
    	{
			exitHelp();
    	}
		return true;
    }
	
    /**
     * 退出帮助
     */
    public void exitHelp() {
    	try {
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	@Override
	protected void onDestroy() {
		hideOperationLoading();
		super.onDestroy();
	}
	@Override
    public void onClick(View v) {
    	try {
    		int id = v.getId();
    		switch (id) 
    		{
			// The overlay stays up while HomeUI starts; finish() then leads to onDestroy, which
			// hides it.
			case R.id.guide_btn_look:
				showOperationLoading(R.string.loadingui);
				HomeUI.start(this, 1);
				finish();
				break;
			case R.id.guide_btn_entry:
				showOperationLoading(R.string.loadingui);
				HomeUI.start(this, 3);
				finish();
				break;
			default:
				break;
			}
		} catch (Exception e) 
    	{
    		LogManager.logEx(e);
		}
		// The base handler still runs for every click, including after finish() above.
		super.onClick(v);
    }
	
	public void setHelp(){
		try {
	        btnLook = (ImageView)findViewById(R.id.guide_btn_look);
	        btnEntry = (ImageView)findViewById(R.id.guide_btn_entry);
	        btnLook.setImageDrawable(getSelector(R.drawable.framework_help_btn_lookaround_n, R.drawable.framework_help_btn_lookaround_p));
	        btnEntry.setImageDrawable(getSelector(R.drawable.framework_help_btn_entry_n, R.drawable.framework_help_btn_entry_p));
	        
	        btnLook.setOnClickListener(this);
	        btnEntry.setOnClickListener(this);     
	        
	        tvCount = (TextView) findViewById(R.id.guide_tv_count);
	        setCount();
		} catch (Exception e) {
				e.printStackTrace();
		}        
	}
	
	public void setCount(){
	    JsonHttpResponseHandler jHandler = new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				// optInt yields 0 when the response has no count field, so the label then reads 0;
				// a failed request leaves the label untouched.
				HelpGuideUI.this.tvCount.setText("" + response.optInt("count"));
				super.onSuccess(statusCode, response);	
			}
		};	
		String url = Constants.getModuleInterfaceServer(getApplicationContext()) + "more/GetEnrollCount";
		ResponseJsonClient.post(url, null, false, jHandler);
	}
}
