/*
 * Lets the user pick a city, optionally filtering by name or pinyin, and returns the choice to the
 * caller. The "source" extra chooses which server endpoint supplies the list. The reply, fresh or
 * cached, fills cityList, gives the side bar its index letters and the adapter its rows. Typing
 * rebuilds cityListSearch from cityList and switches the adapter and click listener to it. A tap
 * on a real city puts its code and name into the launching intent, sets RESULT_OK and finishes;
 * header rows are ignored.
 */
package com.evdazo.voc.module.competition;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.R;
import com.evdazo.voc.module.user.UserConstants;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;
import com.evdazo.voc.utils.view.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CityPage extends BaseActivity {
	private ListView mListView;// 城市列表
	private List<CityBean> cityList = null;// cityList 记录返回的网络数据列表；cityListSearch用于做过滤结果
	private List<CityBean> cityListSearch = null;
	private EditText etCondition;// 输入值
	private CityAdapter adapter;
	private TextView emptytextView;// 隐藏没有记录时提示
	SideBar sideBar = null;
	private int flag;// 来源
	private TextWatcher mEditTextWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int before, int after) {
		}

		// A blank query restores every row of cityList, headers included. Otherwise a row stays
		// when its name contains the text or its lowercased pinyin does, so "bei" keeps beijing,
		// and the query "b" also keeps the "b" header.
		public void onTextChanged(CharSequence s, int start, int before, int after) {
			cityListSearch.clear();

			String autoText = s.toString().trim();

			if ("".equalsIgnoreCase(autoText)) {
				for (int i = 0; i < cityList.size(); i++) {
					cityListSearch.add(cityList.get(i));
				}

				adapter.setCityList(cityListSearch);
				adapter.notifyDataSetChanged();
				// The listener holds its own list reference, so it is replaced whenever the
				// adapter's list changes; otherwise a tap's position would index a different list
				// than the one shown.
				mListView.setOnItemClickListener(new myOnItemClickListener(cityListSearch));
				return;
			}

			for (int i = 0; i < cityList.size(); i++) {
				if (cityList.get(i).getCityName().contains(autoText)
						|| cityList.get(i).getPinYin().toLowerCase().contains(autoText)) {
					cityListSearch.add(cityList.get(i));
				}
			}

			adapter.setCityList(cityListSearch);
			adapter.notifyDataSetChanged();
			mListView.setOnItemClickListener(new myOnItemClickListener(cityListSearch));
		}

		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFrameContentView(R.layout.module_competition_city);
		super.onCreate(savedInstanceState);
		tbSetBarTitleText(getResources().getString(R.string.city_list));
		cityList = new ArrayList<CityBean>();
		cityListSearch = new ArrayList<CityBean>();
		mListView = (ListView) findViewById(R.id.lv_city);
		etCondition = (EditText) findViewById(R.id.et_condition);
		emptytextView = (TextView) findViewById(R.id.contact_empty);
		etCondition.addTextChangedListener(mEditTextWatcher);// 监听输入框变化

		// Only source 1 uses the competition endpoint; any other value, including a missing extra
		// that reads as 0, uses the user module's endpoint.
		flag = this.getIntent().getIntExtra("source", 0);
		adapter = new CityAdapter(this);
		mListView.setAdapter(adapter);

		sideBar = (SideBar) findViewById(R.id.sideBar);
		sideBar.setListView(mListView);

		getCityFormService();
		// Until the first reply arrives, this listener indexes the still-empty cityList.
		mListView.setOnItemClickListener(new myOnItemClickListener(cityList));
	}

	private void getCityFormService() {
		try {
			String url = "";
			if (1 == flag) {
				url = CompetitionConstants.INTERFACE_GET_CITYLIST;
			} else {
				url = UserConstants.INTERFACE_GET_CITYLIST;
			}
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
			ResponseJsonClient.post(url, null, true, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getDateFromServer(JSONObject response) {
		try {
			CityManager.Result result = new CityManager().parseJson(response);
			if (result == null) {
				showMsg(getResources().getString(R.string.analyse_data_failed));
			} else {
				if (result.isSucceed()) {
					cityList.clear();
					cityList.addAll(result.getCityList());
					// The side bar gets the index list even when no cities came back.
					sideBar.setBarItem(result.getCityIndexList());
					if (cityList != null && cityList.size() > 0) {
						adapter.setCityList(cityList);
						adapter.notifyDataSetChanged();
						mListView.setOnItemClickListener(new myOnItemClickListener(cityList));
						emptytextView.setVisibility(View.GONE);
					} else {
						// The empty text is shown only after a successful reply that held no
						// cities; a failed parse or an unsuccessful status leaves it as it was.
						emptytextView.setVisibility(View.VISIBLE);
					}
				} else {
					LogUtil.d(result.getNotice());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Listview 点击事件
	private class myOnItemClickListener implements AdapterView.OnItemClickListener {
		List<CityBean> cityList = new ArrayList<CityBean>();// 可能是cityList，也可能是cityListSearch;

		public myOnItemClickListener(List<CityBean> cityList) {
			super();
			this.cityList = cityList;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// Header rows carry code "-1" (see CityBean), so tapping one does nothing.
				if (!"-1".equalsIgnoreCase(cityList.get(position).getCityCode())) {
					Intent inten = getIntent();
					inten.putExtra("cityCode", cityList.get(position).getCityCode());
					inten.putExtra("cityName", cityList.get(position).getCityName());
					setResult(RESULT_OK, inten);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
