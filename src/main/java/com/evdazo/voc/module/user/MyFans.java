/*
 * Activity listing the signed-in account's fans, fetched in pages of ten from
 * UserConstants.INTERFACE_GET_GETUSERATTENTION. A pull-to-refresh empties the list and requests
 * page 1; tapping the list footer requests the next page. Each page that parses successfully,
 * whether from the network reply or its cached copy, goes through addFensToUI. That method appends
 * the page, advances startIndex, updates the total in the title and hides the footer when no more
 * pages are reported. The parsed total is handed to MessageSend as the fans_count extra, and
 * tapping a row opens that fan's HomePage.
 */
package com.evdazo.voc.module.user;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;
import com.evdazo.voc.utils.view.PullToRefreshBaseNew;
import com.evdazo.voc.utils.view.PullToRefreshListView;
import com.evdazo.voc.utils.view.TTListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 粉丝
 */
public class MyFans extends BaseActivity{
	private MyFansAdapter adapter;
	private TTListView mListView;

	private View footerLayout;
	private View loadProgressBar;
	private PullToRefreshListView mPullToRefresh;
	
	private int myAllFunsCount;//我的全部粉丝数
	/**
	 * Next page to request, starting at 1. Only a page that parses successfully advances it, so a
	 * failed request is retried with the same index.
	 */
	private int startIndex = 1;
	private static final int PAGESIZE = 10;
	/**
	 * Set while a pull-to-refresh is in flight, so that onFinish closes the refresh header only
	 * for that request and not for footer loads.
	 */
	private boolean isRefreshing = false;
	private List<AttentionBean> fensList = null;

	private Handler mHandle = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFrameContentView(R.layout.module_user_myfans);
		super.onCreate(savedInstanceState);

        tbSetBarTitleText("我的粉丝");
		tbShowButtonLeft(true);

		fensList = new ArrayList<AttentionBean>();
		mPullToRefresh = (PullToRefreshListView) findViewById(R.id.lv_fans);
		
		
		mListView = mPullToRefresh.getRefreshableView();
		// Rows moving to the scrap heap drop their avatar bitmap before reuse; any lookup error is
		// only logged.
		mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
			
			@Override
			public void onMovedToScrapHeap(View view) {
				try
				{
				ImageView iv = (ImageView) view.findViewById(R.id.img_avatar);
				if(iv != null){
					iv.setImageBitmap(null);
				}
				
				}
				catch(Exception ex)
				{
					LogManager.logEx(ex);
				}				
			}
		});

		tbGetImageRight().setImageResource(R.drawable.frame_bottom_icon_sendmsg);
		tbShowImageRight(true);
		tbGetImageRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoSendMessage();				
			}
		});

		View footerView = LayoutInflater.from(this).inflate(
				R.layout.module_articleb_list_footer, null);
		// Passing false makes the footer non-selectable, so taps reach footerLayout's click
		// listener and this activity's onClick rather than the item listener.
		mListView.addFooterView(footerView, null, false);
		footerLayout = footerView.findViewById(R.id.list_footer_content);
		footerLayout.setOnClickListener(this);
		loadProgressBar = footerView.findViewById(R.id.list_loading);

		mListView.setOnItemClickListener(new myOnItemClickListener());

		adapter = new MyFansAdapter(this);
		mListView.setAdapter(adapter);

		mPullToRefresh.setOnRefreshListener(new PullToRefreshBaseNew.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Do work to refresh the list here.
				mPullToRefresh.setLastUpdatedLabel(DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL));
				isRefreshing = true;
				// The list is emptied and the adapter notified before the request, so old rows
				// disappear at once. The page index then restarts at 1.
				fensList.clear();
				adapter.notifyDataSetChanged();
				startIndex = 1;
				getAttentionFormService(startIndex);
			}
		});

		// First load: 200 ms after creation the header is put into its refreshing state and the
		// listener is called directly to fetch page 1.
		mHandle.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefresh.setRefreshing();
				mPullToRefresh.getOnRefreshListener().onRefresh();
				isRefreshing = true;
			}

		}, 200);
	}
	
	private void gotoSendMessage(){
		Intent i = new Intent();
		i.setClass(this, MessageSend.class);
		// myAllFunsCount stays 0 until a page has parsed with a numeric total. MessageSend relies
		// on this value only until its own getUserInfo reply replaces it.
		i.putExtra("fans_count", myAllFunsCount);//传递粉丝数
		startActivity(i);		
	}



	// 显示我的粉丝数
	private void showFansCount(String allcount) {
		// An empty or missing total shows the plain title without a count.
		if (!StringUtil.isNullOrEmpty(allcount)) {
			tbSetBarTitleText("我的粉丝" + "  (" + allcount + "人)");
		} else {
			tbSetBarTitleText("我的粉丝");
		}

	}

	/**
	 * 从后台获取粉丝列表
	 * @param startIndex 页码
	 */
	private void getAttentionFormService(int startIndex) {
		try {
			final ContentValues request = new ContentValues();
			request.put("accountid", Constants.userId);
			request.put("type", 2);// 2--粉丝
			request.put("size", PAGESIZE);// 数量
			request.put("pageindex", startIndex);
			request.put("ordertype", "desc");
			ResponseJsonClient.post(
					UserConstants.INTERFACE_GET_GETUSERATTENTION, request,
					false, new JsonHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(JSONObject response) {
							LogUtil.d("response:" + response.toString());
							addFensToUI(response);
							super.onSuccess(response);
						}

						@Override
						public void onCache(String cache) {
							LogUtil.d("cache:" + cache);
							try {
								if (!StringUtil.isNullOrEmpty(cache)) {
									JSONObject jCache = new JSONObject(cache);
									addFensToUI(jCache);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							super.onCache(cache);
						}

						@Override
						public void onFinish() {
							if (isRefreshing) {
								mPullToRefresh.onRefreshComplete();
								isRefreshing = false;
							}

							footerLayout.setEnabled(true);
							super.onFinish();
						}

						@Override
						public void onFailure(Throwable e,
								JSONObject errorResponse) {
							if (errorResponse != null) {
								try {
									String error = errorResponse
											.getString("notice");
									if (!StringUtil.isNullOrEmpty(error)) {
										showMsg(error);
									}
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
							super.onFailure(e, errorResponse);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addFensToUI(JSONObject response) {
		try {
			AttentionManager.Result result = new AttentionManager()
					.parseJson(response);
			// A null result means the JSON could not be parsed. An unsuccessful result only logs
			// its notice and leaves the list and page index as they were.
			if (result == null) {
				showMsg(getResources().getString(R.string.analyse_data_failed));
			} else if (result.isSucceed()) {
				startIndex++;
				String allCount = result.getAllCount();

				fensList.addAll(result.getAttentionList());

				adapter.setFansList(fensList);
				adapter.notifyDataSetChanged();

				showFansCount(allCount);
				showHasMore(result.isHasMore());
				//获取我的全部粉丝数
				try {
					// Integer.valueOf throws for a null or non-numeric total, and then the
					// previous value is kept; a total of "37" sets 37.
					myAllFunsCount = Integer.valueOf(allCount);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				LogUtil.d(result.getNotice());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class myOnItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// 列表首行为下拉刷新头部，故位置减一
			HomePage.start(MyFans.this, fensList.get(position - 1)
					.getAccountId());

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_footer_content:
			// Disabling the footer blocks repeat taps until onFinish enables it again, so only one
			// page request runs at a time.
			footerLayout.setEnabled(false);
			getAttentionFormService(startIndex);
			break;
		}
		super.onClick(v);
	}

	/**
	 * The footer stays visible only while the server reports more pages; the loading bar is hidden
	 * either way.
	 */
	private void showHasMore(boolean hasMore) {
		if (hasMore) {
			footerLayout.setVisibility(View.VISIBLE);
		} else {
			footerLayout.setVisibility(View.GONE);
		}
		loadProgressBar.setVisibility(View.GONE);
	}

}
