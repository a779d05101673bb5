/*
 * Lists the user's favourite articles, fetched in pages of 20 through GetArticleFavoritesTask. A
 * footer below the list requests the next page. Each task callback parses the JSON into the shared
 * favorites list and the hasMore flag, then posts a message to mHandle, which updates the progress
 * bar, the adapter and the footer. The first request is sent 100 ms after onCreate, with sinceid 0
 * and descending order. Each later request sends the smallest id in the list as sinceid, with
 * ascending order.
 */
package com.evdazo.voc.module.news;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.R;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleFavoritesUI extends BaseActivity {
	private View back;
	/**
	 * Message codes handled by mHandle; the fourth, LOAD_MORE, is declared further down.
	 */
	private static final int SHOW_ECA_PRODUCT_PROGRESSBAR = 1;
	private static final int HIDE_ECA_PRODUCT_PROGRESSBAR = 2;
	private static final int GET_FAVORITES_SUCCSS = 3;
	private static final int ECA_LIST_PAGE_SIZE = 20;

	private ProgressBar favoritesPb;
	private ListView mListView;
	private ArticleListAdapter favoritesAdapter;
	private List<ArticleListBean> favorites;
	private View footerLayout;
	private View loadProgressBar;
	private PreferencesManager manager = null;
	private int moduleType = 0;
	/**
	 * Set from the server's "hasmore" field by parseJSONData; it decides whether the footer stays
	 * visible.
	 */
	private boolean hasMore;
	/**
	 * Smallest article id currently in the adapter, computed by loadMore and sent as sinceid.
	 */
	private int curMinID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFrameContentView(R.layout.module_articleb_favorites);
		tbSetBarTitleText("我的收藏");
		manager = new PreferencesManager(getApplicationContext());
		moduleType = getIntent().getIntExtra("module_type", 0);
		back = findViewById(R.id.btn_exit);
		favoritesPb = (ProgressBar) findViewById(R.id.favorites_pb);
		mListView = (ListView) findViewById(R.id.favorites_lv);
		
		//添加加载更多的footerview
		View footerView = LayoutInflater.from(this).inflate(
				R.layout.module_articleb_list_footer, null);
		// The footer is added as not selectable, so only its inner content view, which has a click
		// listener, reacts.
		mListView.addFooterView(footerView, null, false);
		footerLayout = footerView.findViewById(R.id.list_footer_content);
		footerLayout.setOnClickListener(this);
		loadProgressBar = footerView.findViewById(R.id.list_loading);
				
		back.setOnClickListener(this);
		
		// The first fetch is posted through mHandle and runs 100 ms later.
		mHandle.postDelayed(new Runnable() {
			@Override
			public void run() {
				getFavoritesFromServer();
			}
		}, 100);
		
		super.onCreate(savedInstanceState);
	}

	
	public Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_ECA_PRODUCT_PROGRESSBAR:
				 favoritesPb.setVisibility(View.VISIBLE);
				break;
			case HIDE_ECA_PRODUCT_PROGRESSBAR:
				favoritesPb.setVisibility(View.GONE);
				break;
			case GET_FAVORITES_SUCCSS:
				// An empty first page only shows a toast; no adapter is attached in that case.
				if (favorites.size() == 0) {
					showMessage("您还没有收藏文章");
				} else {
					// A new adapter is built for every first-page result, replacing any earlier
					// one.
					favoritesAdapter = new ArticleListAdapter(
							ArticleFavoritesUI.this, "我的收藏");
					favoritesAdapter.setArticleList(favorites);
					mListView.setAdapter(favoritesAdapter);
					if (hasMore) {
						footerLayout.setVisibility(View.VISIBLE);
					} else {
						footerLayout.setVisibility(View.GONE);
					}
				}
				loadProgressBar.setVisibility(View.GONE);
				break;
				
			// favorites has already been extended by the callback, so the existing adapter gets
			// the same list again and is refreshed.
			case LOAD_MORE:
				favoritesAdapter.setArticleList(favorites);
				favoritesAdapter.notifyDataSetChanged();
				if (hasMore) {
					footerLayout.setVisibility(View.VISIBLE);
				} else {
					footerLayout.setVisibility(View.GONE);
				}
				loadProgressBar.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	private void getFavoritesFromServer() {
		mHandle.sendEmptyMessage(SHOW_ECA_PRODUCT_PROGRESSBAR);
		JSONObject request = new JSONObject();
		try {
			request.put("accountid", manager.getUserId("9999"));
			request.put("size", ECA_LIST_PAGE_SIZE);
			request.put("sinceid", "0");
			request.put("ordertype", "desc");

			new GetArticleFavoritesTask().execute(new CallBack() {
				@Override
				public void doCallBack(Object result) {
					try {
						mHandle.sendEmptyMessage(HIDE_ECA_PRODUCT_PROGRESSBAR);
						LogManager.d("FF", "返回收藏结果：" + result.toString());
						JSONObject listResult = (JSONObject) result;
						// A false "result" field shows a failure toast and leaves the list
						// untouched.
						if (listResult.getBoolean("result")) {
							favorites = parseJSONData(listResult);
							mHandle.sendEmptyMessage(GET_FAVORITES_SUCCSS);
						} else {
							showMessage("获收藏列表失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, request, moduleType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void showMessage(String msgStr) {
		Toast.makeText(this, msgStr, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Also sets hasMore as a side effect. "msgid", "id" and "title" are required; a missing
	 * "iconurl" gives "" and a missing "version" gives 0. On any exception, the items parsed so
	 * far are returned.
	 */
	private List<ArticleListBean> parseJSONData(JSONObject jObject) {
		List<ArticleListBean> resultList = new ArrayList<ArticleListBean>();
		try {
			hasMore = jObject.getBoolean("hasmore");
			JSONArray jArray = jObject.getJSONArray("info");
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jItem = jArray.getJSONObject(i);
				int msgId = jItem.getInt("msgid");
				int id = jItem.getInt("id");
				String title = jItem.getString("title");
				String iConUrl = jItem.optString("iconurl");
				int version = jItem.optInt("version");
				resultList.add(new ArticleListBean(id, msgId, title, iConUrl, version));
			}
			return resultList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultList;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			finish();
			break;
		case R.id.list_footer_content:
			loadMore();
			break;
		}
		// The base class also sees every click after the cases above.
		super.onClick(v);
	}
	
	private void loadMore() {
		try {
			loadProgressBar.setVisibility(View.VISIBLE);
			List<ArticleListBean> currentList = favoritesAdapter
					.getArticleList();
			// Linear scan for the minimum id: for ids 42, 17 and 30 the result is 17. With an
			// empty list, curMinID keeps its previous value, which is 0 at first.
			if (currentList.size() > 0) {
				curMinID = currentList.get(0).getId();
				for (int i = 1; i < currentList.size(); i++) {
					if (curMinID > currentList.get(i).getId()) {
						curMinID = currentList.get(i).getId();
					}
				}
			}
			getMoreFavoritesFromServer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static final int LOAD_MORE = 4;

	/**
	 * 获取更多收藏文章
	 */
	private void getMoreFavoritesFromServer() {

		try {
			JSONObject request = new JSONObject();
			request.put("accountid", manager.getUserId("9999"));
			request.put("size", ECA_LIST_PAGE_SIZE);
			// Uses the smallest listed id as the starting point, together with ascending order,
			// unlike the first request.
			request.put("sinceid", curMinID);
			request.put("ordertype", "asc");
			LogManager.d("FF", "请求更多收藏数据：" + request);

			new GetArticleFavoritesTask().execute(new CallBack() {
				@Override
				public void doCallBack(Object result) {

					try {
						mHandle.sendEmptyMessage(HIDE_ECA_PRODUCT_PROGRESSBAR);
						LogManager
								.d("FF", "返回更多收藏结果：" + result.toString());
						JSONObject listResult = (JSONObject) result;
						if (listResult.getBoolean("result")) {
							// New items are appended to the shared list, and hasMore now reflects
							// this latest page.
							favorites.addAll(parseJSONData(listResult));
							mHandle.sendEmptyMessage(LOAD_MORE);
						} else {
							showMessage("获取更多收藏列表失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, request, moduleType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
}
