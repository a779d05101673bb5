/*
 * Shows competition activities in a list and passes the user's choice back up. onCreate wires the
 * ListView and adapter, then requests the list. Both a fresh reply and a cached copy go through
 * getDateFromServer, which replaces the rows and refreshes the adapter. Tapping a row opens
 * ZonePage with that activity's id and name. When ZonePage returns RESULT_OK, its zone and
 * activity extras are copied into this page's own intent and returned to whoever started it.
 */
package com.evdazo.voc.module.competition;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.R;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityPage extends BaseActivity {
	private ListView mListView;// 活动列表
	private List<ActivityBean> activityList = null;
	private ActivityAdapter adapter;
	private String zoneCode, zoneName, activityId, activityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFrameContentView(R.layout.module_competition_activity);
		super.onCreate(savedInstanceState);
		mListView = (ListView) findViewById(R.id.lv_activity);
		activityList = new ArrayList<ActivityBean>();
		mListView.setOnItemClickListener(new MyOnItemClickListener());
		adapter = new ActivityAdapter(this);
		mListView.setAdapter(adapter);
		getActivityListFormService();
	}

	private void getActivityListFormService() {
		try {
			JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				public void onSuccess(JSONObject response) {
					LogUtil.d("response:" + response.toString());
					getDateFromServer(response);
					super.onSuccess(response);
				}

				// A cached body arrives as a string, so it is parsed into a JSONObject first; a
				// malformed cache is printed and ignored, and the current rows stay as they were.
				public void onCache(String content) {
					LogUtil.d("cache:" + content);
					try {
						JSONObject jCache = new JSONObject(content);
						getDateFromServer(jCache);
					} catch (Exception e) {
						e.printStackTrace();
					}
					super.onCache(content);
				}

				// On failure the server's "notice" text is shown when present; a reply without it
				// shows nothing.
				public void onFailure(Throwable e, JSONObject errorResponse) {
					if (errorResponse != null) {
						try {
							String error = errorResponse.getString("notice");
							if (!StringUtil.isNullOrEmpty(error)) {
								showMsg(error);
							}
						} catch (Exception e2) {
							e.printStackTrace();
						}
					}
					super.onFailure(e, errorResponse);
				}
			};
			ResponseJsonClient.post(CompetitionConstants.INTERFACE_GET_ACTIVITYLIST, null, false, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getDateFromServer(JSONObject response) {
		try {
			ActivityListManager.Result result = new ActivityListManager().parseJson(response);
			if (result == null) {
				showMsg(getResources().getString(R.string.analyse_data_failed));
			} else {
				if (result.isSucceed()) {
					// Clearing before adding makes a later reply, such as the network reply after
					// a cached one, replace the rows instead of appending to them.
					activityList.clear();
					activityList.addAll(result.getActivityList());
					adapter.setActivityList(activityList);
					adapter.notifyDataSetChanged();
				} else {
					// An unsuccessful status leaves the displayed list unchanged and only logs the
					// notice.
					LogUtil.d(result.getNotice());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Listview 点击事件
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				String activityId = activityList.get(position).getActivityId();
				if (activityList != null && activityList.size() > 0 && !StringUtil.isNullOrEmpty(activityId)) {
					Intent intent = new Intent(ActivityPage.this, ZonePage.class);
					intent.putExtra("activityId", activityId);// 活动id
					intent.putExtra("activityName", activityList.get(position).getActivityName());
					// onActivityResult checks this same FLAG_ZONE code, so ZonePage's result is
					// matched back to this request.
					startActivityForResult(intent, CompetitionConstants.FLAG_ZONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == CompetitionConstants.FLAG_ZONE) {
			try {
				zoneCode = data.getStringExtra("zoneCode");// 分区code
				zoneName = data.getStringExtra("zoneName");// 分区名称
				activityId = data.getStringExtra("activityId");// 活动id
				activityName = data.getStringExtra("activityName");// 活动名称

				// Reusing the intent that started this page keeps its original extras and adds the
				// four selection values, so a choice made on ZonePage reaches this page's caller;
				// any other request or result code leaves this page open.
				Intent intent = getIntent();
				intent.putExtra("zoneCode", zoneCode);
				intent.putExtra("zoneName", zoneName);
				intent.putExtra("activityId", activityId);
				intent.putExtra("activityName", activityName);
				setResult(RESULT_OK, intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
