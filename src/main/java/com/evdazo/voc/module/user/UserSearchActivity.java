/*
 * Searches users by nickname and lists the matches. The button handler trims the input, shows a
 * prompt if it is empty, and otherwise posts it as "nickname". Live and cached replies both go
 * through anlyseJsonData. It parses the reply with UserSearchListManager and replaces the
 * adapter's list. mResponseHashCode ties every callback to the request started most recently, so
 * replies to older requests are ignored.
 */
package com.evdazo.voc.module.user;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.R;
import com.evdazo.voc.module.rank.ResponseStatus;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;

import org.json.JSONObject;

/**
 * 用户搜索页
 */
public class UserSearchActivity extends BaseActivity implements View.OnClickListener{

	private EditText mSearchEditText;
	private Button mSearchButtton;
	private ListView mListView;
	
	private UserSearchAdapter mAdapter;
	
	/**
	 * Each search creates a new anonymous handler, and onStart stores its hashCode here. Inside
	 * that handler, the bare hashCode() calls resolve to the handler itself, so after two quick
	 * searches only the second one's callbacks pass the comparisons.
	 */
	private int mResponseHashCode;
	@SuppressWarnings("unused")
	private String TAG=UserSearchActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFrameContentView(R.layout.module_user_search);
		super.onCreate(savedInstanceState);
		initUI();
	}
	
	private void initUI() {
		tbSetBarTitleText("搜索");
		tbShowButtonLeft(true);
		
		mSearchEditText = (EditText) findViewById(R.id.search_editText);
		mSearchButtton = (Button) findViewById(R.id.search_button);
		mListView = (ListView) findViewById(R.id.listView);
		
		mSearchButtton.setOnClickListener(this);
		
		mAdapter = new UserSearchAdapter(this);
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_button:
			search(getSearchText());
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	private String getSearchText() {
		// Trimming means input made only of spaces counts as empty and triggers the prompt.
		return mSearchEditText.getText().toString().trim();
	}
	
	private void search(String text) {
		if (TextUtils.isEmpty(text)) {
			showMsg("请输入歌手艺名");
		} else {
			sendRequestSearch(text);
		}
	}
	
	private void sendRequestSearch(String text) {
		try {
			ContentValues cv = new ContentValues();
			String url = UserConstants.INTERFACE_SEARCH_USER;
			cv.put("nickname", text);
			ResponseJsonClient.post(url, cv, false,
					new JsonHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
							mResponseHashCode = hashCode();
							showOperationLoading("搜索中...");
						}

						@Override
						public void onSuccess(JSONObject response) {
							LogUtil.d("userInfo_response:" + response);
							super.onSuccess(response);
							if (mResponseHashCode == hashCode()) {
								anlyseJsonData(response);
							}
						}

						@Override
						public void onCache(String content) {
							LogUtil.d("usserInfo_cache:" + content);
							super.onCache(content);
							if(mResponseHashCode == hashCode()){
								try {
									JSONObject jcache = new JSONObject(content);
									ResponseStatus status = new ResponseStatus(jcache);
									if(status.isSucceed()){
										anlyseJsonData(jcache);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						
						@Override
						public void onFinish() {
							super.onFinish();
							// Only the newest request hides the indicator, so an older request
							// that finishes late does not dismiss the one shown for the current
							// search.
							if (mResponseHashCode == hashCode()) {
								hideOperationLoading();
							}
						}

						@Override
						public void onFailure(Throwable e,
								JSONObject errorResponse) {
							LogUtil.d("usserInfo_fail:" + errorResponse);
							super.onFailure(e, errorResponse);
							if (mResponseHashCode == hashCode()) {
								// Any exception while reading the error body, including a null
								// body, falls back to the generic server-failure message.
								try {
									ResponseStatus status = new ResponseStatus(
											errorResponse);
									showMsg(status.getNotice());
								} catch (Exception e2) {
									e2.printStackTrace();
									showMsg(R.string.loading_server_failure);
								}
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void anlyseJsonData(JSONObject jObj){
		UserSearchListManager manager = new UserSearchListManager();
		UserSearchListManager.Result result = manager.parseJson(jObj);
		// A null result means parsing threw inside UserSearchListManager.parseJson.
		if (result == null) {
			showMsg(R.string.analyse_data_failed);
		} else if (result.isSucceed()) {
			// The list is replaced, not appended to, so each search shows only its own matches; a
			// successful reply with no entries shows the not-found message.
			mAdapter.getUserList().clear();
			mAdapter.getUserList().addAll(result.getUserList());
			mAdapter.notifyDataSetChanged();
			
			if (mAdapter.getUserList().size() == 0) {
				showMsg("没有找到相关用户");
			}
		} else {
			// On a non-success status the previous results stay on screen and only the server's
			// notice is shown.
			showMsg(result.getNotice());
		}
	}
	
}
