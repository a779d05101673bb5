/*
 * Search screen with two tabs: a user search whose results fill a list here, and an accompaniment
 * search handed to an embedded DiangeFragment. searchtype picks the tab. Every edit of the search
 * box and every tab tap go through loadData, which shows the matching pane and starts a search for
 * the trimmed text when it is not empty. User searches post the nickname to the server and pass
 * the reply to anlyseJsonData, which replaces the adapter's list.
 */
package com.evdazo.voc.module.more;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.voc.BaseFragmentActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.module.rank.ResponseStatus;
import com.evdazo.voc.module.sing.DiangeFragment;
import com.evdazo.voc.module.user.UserConstants;
import com.evdazo.voc.module.user.UserSearchAdapter;
import com.evdazo.voc.module.user.UserSearchListManager;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;

import org.json.JSONObject;

public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener {

	View contentUser, contentAccompany;
	DiangeFragment fragment;

	UserSearchAdapter mUserAdapter;
	ListView mUserListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_more_searchpage);
		super.onCreate(savedInstanceState);

		vpContent = (ViewGroup) findViewById(R.id.search_content);
		contentUser = findViewById(R.id.search_content_user);
		contentAccompany = findViewById(R.id.search_content_accompany);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The fragment is created with true and added to the accompaniment pane; loadData calls it
		// directly, so it must exist before the text listener below can fire.
		fragment=new DiangeFragment(true);
		fragmentTransaction.add(R.id.search_content_accompany, fragment);
		fragmentTransaction.commit();
		
		etSearch = (AutoCompleteTextView) findViewById(R.id.searchtext);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires on every character change, so each keystroke starts a new search; the
				// reply check in sendRequestSearch keeps only the latest user search.
				loadData();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		tabUser = (TextView) findViewById(R.id.search_tab_user);
		tabUser.setSelected(false);
		tabAccompany = (TextView) findViewById(R.id.search_tab_accompany);
		// The accompaniment tab starts selected, matching the initial searchtype of 2.
		tabAccompany.setSelected(true);
		icon1 = (ImageView) findViewById(R.id.icon1);
		icon2 = (ImageView) findViewById(R.id.icon2);
		findViewById(R.id.search_tab_user_ll).setOnClickListener(this);
		findViewById(R.id.search_tab_accompany_ll).setOnClickListener(this);

		mUserListView = (ListView) findViewById(R.id.listView);
		mUserAdapter = new UserSearchAdapter(this);
		mUserListView.setAdapter(mUserAdapter);
	}
	private ImageView icon1;
	private ImageView icon2;
	private TextView tabUser;
	private TextView tabAccompany;
	private int mResponseHashCode;

	AutoCompleteTextView etSearch;
	ViewGroup vpContent;

	public final int searchtypeUser = 1;
	public final int searchtypeAccompany = 2;
	public final int searchtypeWorks = 3;
	/**
	 * Starts at searchtypeAccompany; onClick switches it between 1 and 2, and loadData ignores any
	 * other value.
	 */
	public int searchtype = 2;

	private void sendRequestSearch(String text) {
		String url = UserConstants.INTERFACE_SEARCH_USER;
		ContentValues cv = new ContentValues();
		try {
			cv.put("nickname", text);
			// only the latest request's response is handled: marked as it is sent, as the starts of two
			// requests reach the main thread in no set order
			JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					LogUtil.d("userInfo_response:" + response);
					super.onSuccess(response);

					// hashCode() is this handler's own. A newer request overwrites
					// mResponseHashCode, so replies from older handlers are dropped here and in
					// onFailure.
					if (mResponseHashCode == hashCode()) {
						anlyseJsonData(response);
					}
				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					LogUtil.d("usserInfo_fail:" + errorResponse);
					super.onFailure(e, errorResponse);
					if (mResponseHashCode == hashCode()) {
						try {
							// Shows the notice built from the error body; if building it throws,
							// the generic server-failure message is shown instead.
							showMsg(new ResponseStatus(errorResponse).getNotice());
						} catch (Exception ex) {
							ex.printStackTrace();
							showMsg(R.string.loading_server_failure);
						}
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			};
			mResponseHashCode = handler.hashCode();
			ResponseJsonClient.post(url, cv, false, handler);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void anlyseJsonData(JSONObject jObj) {
		UserSearchListManager manager = new UserSearchListManager();
		UserSearchListManager.Result rest = manager.parseJson(jObj);

		// A null result means the reply could not be parsed; a parsed but unsuccessful result
		// shows the server's notice and leaves the current list as it is.
		if (rest == null) {
			showMsg(R.string.analyse_data_failed);
		} else if (rest.isSucceed()) {
			// Replaces rather than appends, so the list shows only the latest search; an empty
			// result also clears the old rows before the no-users message.
			mUserAdapter.getUserList().clear();
			mUserAdapter.getUserList().addAll(rest.getUserList());
			mUserAdapter.notifyDataSetChanged();
			if (mUserAdapter.getUserList().size() == 0) {
				showMsg("没有找到相关用户");
			}
		} else {
			showMsg(rest.getNotice());
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever request or result comes back, this opens the sing module's HomePage with index
		// 2.
		Intent i = new Intent(this, com.evdazo.voc.module.sing.HomePage.class);
		i.putExtra("index", 2);
		startActivity(i);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected boolean hasLogin() {
		// Login here depends only on Constants.userId being non-empty.
		return !TextUtils.isEmpty(Constants.userId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public static final int hidetop = 123;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_tab_user_ll:
			searchtype = searchtypeUser;
			tabUser.setSelected(true);
			tabAccompany.setSelected(false);
			// icon1 is shown only with the accompaniment tab and icon2 only with the user tab.
			icon1.setVisibility(View.GONE);
			icon2.setVisibility(View.VISIBLE);
			loadData();
			break;
		case R.id.search_tab_accompany_ll:
			tabUser.setSelected(false);
			tabAccompany.setSelected(true);
			icon1.setVisibility(View.VISIBLE);
			icon2.setVisibility(View.GONE);

			searchtype = searchtypeAccompany;
			loadData();
			break;
			
		}
	}

	public void loadData() {
		String keyWord = etSearch.getText().toString().trim();

		switch (searchtype) {
		case searchtypeUser:
			contentUser.setVisibility(View.VISIBLE);
			contentAccompany.setVisibility(View.GONE);
			// Empty or blank text only switches panes; no request is sent and the previous results
			// stay on screen.
			if (!TextUtils.isEmpty(keyWord))
				sendRequestSearch(keyWord);
			break;
		case searchtypeAccompany:
			contentUser.setVisibility(View.GONE);
			contentAccompany.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(keyWord))
				fragment.searchAccompanyListFromServer(keyWord);
			break;
		default:
			break;
		}
	}
}
