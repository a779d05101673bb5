/*
 * Shows the logged-in user's favourite works in a paged pull-to-refresh list and lets an entry be
 * cancelled. Pages come from getFavoritesFormService, either from the network or from a cached
 * response, and addFavoritesToUI appends each parsed page and advances startIndex. Cancelling is
 * driven through mHandle: code outside this class sets worksId with setWorksId and sends
 * CANCLE_FAVORITES_WORKS, SetFavoriteWorks posts the request, and the reply comes back as message
 * 6 or 7. On 6 the adapter is replaced and the list reloaded from page 1.
 */
package com.evdazo.voc.module.user;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.module.sing.SingConstants;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;
import com.evdazo.voc.utils.view.PullToRefreshBaseNew;
import com.evdazo.voc.utils.view.PullToRefreshListView;
import com.evdazo.voc.utils.view.TTListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收藏页面
 */
public class Favorites extends BaseActivity {

	private PreferencesManager manager = null;
	
	private static final int PAGESIZE = 10;
	/**
	 * One-based index of the next page, reset to 1 on refresh and raised after each successfully
	 * parsed page, whether cached or fresh.
	 */
	private int startIndex = 1;
	private boolean isRefreshing = false;
	private String worksId;
	
	private TTListView mListView;
	private PullToRefreshListView mPullToRefresh;
	private FavoritesAdapter adapter;
	
	private List<FavoriteBean> favoritesList = null;
	
	private View footerLayout,loadProgressBar;

	/**
	 * Cases 6 and 7 are the outcomes of SetFavoriteWorks, sent from dealSetFavoriteWorksResult or
	 * onFailure.
	 */
	private Handler mHandle = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 6: //取消收藏成功
				showMsg("取消收藏成功！");	
				// A fresh adapter replaces the old one, and the delayed refresh below then refills
				// it from page 1.
				adapter = new FavoritesAdapter(Favorites.this);
				mListView.setAdapter(adapter);
				mHandle.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullToRefresh.setRefreshing();
						mPullToRefresh.getOnRefreshListener().onRefresh();
						isRefreshing = true;
					}
				}, 200);

				break;
				
			case 7: //取消收藏失败
				showMsg("取消收藏失败！");
				break;
				
			// Uses whatever worksId was last stored through setWorksId; if it is null or empty, no
			// request is made.
			case UserConstants.CANCLE_FAVORITES_WORKS:
				worksId = getWorksId();
				if(!StringUtil.isNullOrEmpty(worksId)){				
					SetFavoriteWorks( worksId);	
				}
							
			}
			
		}
	};
	
	public String getWorksId() {
		return worksId;
	}

	public void setWorksId(String worksId) {
		this.worksId = worksId;
	}

	public Handler getmHandle() {
		return mHandle;
	}

	public void setmHandle(Handler mHandle) {
		this.mHandle = mHandle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFrameContentView(R.layout.module_user_myfavorite);
		
		super.onCreate(savedInstanceState);
		
		manager = new PreferencesManager(getApplicationContext());
		
		tbSetBarTitleText(getResources().getString(R.string.my_favorites));
		tbShowButtonLeft(true);
		
		favoritesList = new ArrayList<FavoriteBean>();
		
		mPullToRefresh = (PullToRefreshListView) findViewById(R.id.lv_favorites);
		mListView = mPullToRefresh.getRefreshableView();
		
		// When a row is recycled its avatar bitmap is cleared, so a reused row does not briefly
		// show the previous entry's image.
		mListView.setRecyclerListener(new AbsListView.RecyclerListener() {

			@Override
			public void onMovedToScrapHeap(View view) {
				try {
					
					ImageView imageView = (ImageView) view.findViewById(R.id.img_avatar);
					if (imageView != null) {
						imageView.setImageBitmap(null);
					}
				} catch (Exception e) {
					LogManager.logEx(e);
				}
			}
		});	
		
		View footerView = LayoutInflater.from(this).inflate(R.layout.module_articleb_list_footer, null);
		// Added as not selectable; taps are handled by the footer's content view registered below.
		mListView.addFooterView(footerView, null, false);
		footerLayout = footerView.findViewById(R.id.list_footer_content);
		footerLayout.setOnClickListener(this);
		loadProgressBar = footerView.findViewById(R.id.list_loading);	
		
		adapter = new FavoritesAdapter(this);
		mListView.setAdapter(adapter);
		
		// Each refresh empties both the activity's list and the adapter's list before asking for
		// page 1 again.
		mPullToRefresh.setOnRefreshListener(new PullToRefreshBaseNew.OnRefreshListener() {

			@Override
			public void onRefresh() {
				mPullToRefresh.setLastUpdatedLabel(DateUtils
						.formatDateTime(getApplicationContext(), System
								.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL));
				isRefreshing = true;
				favoritesList.clear();
				adapter.getFavoritesList().clear();
				adapter.notifyDataSetChanged();
				startIndex = 1;
				getFavoritesFormService(startIndex);
			}
		});
		// Delays the first load by 200 ms and calls the refresh listener directly so page 1 is
		// requested.
		mHandle.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefresh.setRefreshing();
				mPullToRefresh.getOnRefreshListener().onRefresh();
				isRefreshing = true;
			}
		}, 200);
		
	}

	/**
	 * 获得收藏夹数据
	 * 
	 * @param startIndex 起始序号
	 */
	private void getFavoritesFormService(int startIndex){
		try {
			ContentValues request = new ContentValues();
			// Favourites are looked up by the logged-in account id, not by a works id.
			request.put("accountid", Constants.userId);
			request.put("size", PAGESIZE);
			request.put("pageindex", startIndex);
			request.put("ordertype", "desc");
			ResponseJsonClient.post(UserConstants.INTERFACE_GET_FAVORITESWORKSLIST , request, false,
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(JSONObject response) {
							LogUtil.d("response:" + response.toString());
							addFavoritesToUI(response);
							super.onSuccess(response);
						}
						
						
						@Override
						public void onCache(String content) {
							LogUtil.d("cache:" + content);
							try {
								if (!StringUtil.isNullOrEmpty(content)) {
									JSONObject jCache = new JSONObject(content);
									addFavoritesToUI(jCache);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							super.onCache(content);
						}

						@Override
						public void onFinish() {
							if (isRefreshing) {
								mPullToRefresh.onRefreshComplete();
								isRefreshing = false;
							}
							// Re-enables the footer disabled in onClick, allowing the next "load
							// more" tap.
							footerLayout.setEnabled(true);
							super.onFinish();
						}

						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							if (errorResponse != null) {
								try {
									String error = errorResponse.getString("notice");
									if (!StringUtil.isNullOrEmpty(error)) {
										showMsg(error);
									}
								} catch (Exception ee) {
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
	 * 加载数据到UI--收藏夹信息
	 * @param response
	 */
	private void addFavoritesToUI(JSONObject response){
		try {
			// A null result means parsing failed; an unsuccessful result only logs its notice and
			// leaves the list and index as they were.
			FavoritesManager.Result result = new FavoritesManager().parseJson(response);
			if (result == null) {
				showMsg(getResources().getString(R.string.analyse_data_failed));
			} else {
				if (result.isSucceed()) {
					startIndex += 1;
					favoritesList.addAll(result.getFavoriteList());
					adapter.setFavoritesList(favoritesList);
					adapter.notifyDataSetChanged();
					showHasMore(result.isHasMore());
				} else {
					LogUtil.d(result.getNotice());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_footer_content:
			// Disabled until the request finishes, so only one next-page request runs at a time.
			footerLayout.setEnabled(false);
			getFavoritesFormService(startIndex);
			break;
		}
		// The click also reaches BaseActivity's handler.
		super.onClick(v);
	}
	

	/**
	 * 是否显示加载更多
	 * @param hasMore
	 */
	private void showHasMore(boolean hasMore) {
		if (hasMore) {
			footerLayout.setVisibility(View.VISIBLE);
		} else {
			footerLayout.setVisibility(View.GONE);
		}
		// The loading indicator is hidden after every parsed page, whatever hasMore is.
		loadProgressBar.setVisibility(View.GONE);
	}
	
	/**
	 * 设置/取消收藏
	 * @param worksId
	 */
	private void SetFavoriteWorks(String worksId) {
		try {
			ContentValues request = new ContentValues();
			request.put("accountid", Constants.userId);
			request.put("worksid", worksId);
			// Sends type 0 together with account and works id; a true "result" in the reply leads
			// to message 6.
			request.put("type", 0);
			
			ResponseJsonClient.post(SingConstants.SET_FAVORITE, request, false,
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(JSONObject response) {
							LogUtil.d("response:" + response.toString());
							dealSetFavoriteWorksResult(response);
							super.onSuccess(response);
						}

						@Override
						public void onFinish() {
							if (isRefreshing) {
								mPullToRefresh.onRefreshComplete();
								isRefreshing = false;
							}
							super.onFinish();
						}

						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							// A failure with a JSON object body reports failure through message 7.
							mHandle.sendEmptyMessage(7);
							super.onFailure(e, errorResponse);
						}

						@Override
						public void onFailure(Throwable e, JSONArray errorResponse) {
							// A failure with a JSON array body only closes any running refresh and
							// sends no failure message.
							if (isRefreshing) {
								mPullToRefresh.onRefreshComplete();
								isRefreshing = false;
							}
							super.onFailure(e, errorResponse);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void dealSetFavoriteWorksResult(JSONObject result) {
		try {
			// A missing "result" key makes getBoolean throw; the catch swallows it and neither
			// message 6 nor 7 is sent.
			if (result != null && result.getBoolean("result")) {
				mHandle.sendEmptyMessage(6);
			} else {
				mHandle.sendEmptyMessage(7);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
