/*
 * Shows the current user's followed accounts as a paged pull-to-refresh list, and lets the user
 * unfollow an account from a long-press menu. A refresh clears attentionList, resets startIndex to
 * 1 and requests page 1. It runs 200 ms after creation, on a pull, and after an unfollow succeeds.
 * Each page response, live or cached, is parsed by AttentionManager and appended to attentionList,
 * which the adapter then shares. The footer row requests the next page and is hidden once the
 * server reports no more. startIndex, isRefreshing and attentionList are shared by the UI
 * callbacks and the network callbacks.
 */
package com.evdazo.voc.module.user;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.module.sing.SingConstants;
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
 * 我的关注页面
 */
public class Attention extends BaseActivity {
	/**
	 * Number of accounts requested per page, sent as the "size" form field.
	 */
	private static final int PAGESIZE = 10;

	private TTListView mListView;
	private PullToRefreshListView mPullToRefresh;
	private AttentionAdapter adapter;
	private View footerLayout;
	private View loadProgressBar;

	/**
	 * Next page number to request, counting from 1. Each refresh resets it to 1 and each
	 * successfully parsed page adds one, so after two pages it is 3.
	 */
	private int startIndex = 1;
	/**
	 * True while a refresh load is pending. It makes the request's onFinish end the
	 * pull-to-refresh animation only for refresh loads, not for footer loads.
	 */
	private boolean isRefreshing = false;
	/**
	 * Activity-owned list of loaded accounts. After the first successful page the adapter holds
	 * this same list object, so clearing it here also empties the adapter's data.
	 */
	private List<AttentionBean> attentionList = null;
	
	/**
	 * Runs the delayed refresh runnables on the thread that created the activity.
	 */
	private Handler mHandle = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFrameContentView(R.layout.module_user_attention);
		super.onCreate(savedInstanceState);
		
		tbSetBarTitleText("我的关注");
        tbShowButtonLeft(true);
        
        attentionList = new ArrayList<AttentionBean>();
        
		this.mPullToRefresh = (PullToRefreshListView)findViewById(R.id.lv_attention);
		this.mListView = this.mPullToRefresh.getRefreshableView();
		
		// Drops the avatar bitmap from rows moved to the scrap heap, so recycled rows keep no
		// image reference. Any error in the lookup is only logged.
		this.mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				try{
					ImageView iv = (ImageView) view.findViewById(R.id.iv_avatar);
					if (iv != null) {
						iv.setImageBitmap(null);
					}
				} catch (Exception e) {
					LogManager.logEx(e);
				}
			}
		});
		
		// The footer is added as a non-selectable row. Its content view starts the next-page load
		// through onClick, and showHasMore hides its progress view.
		View footerView = LayoutInflater.from(this).inflate(R.layout.module_articleb_list_footer, null);
		this.mListView.addFooterView(footerView, null, false);
		this.footerLayout = footerView.findViewById(R.id.list_footer_content);
		this.footerLayout.setOnClickListener(this);
		this.loadProgressBar = footerView.findViewById(R.id.list_loading);	
		
		mListView.setOnItemClickListener(new myOnItemClickListener());
		this.adapter = new AttentionAdapter(this);
		this.mListView.setAdapter(adapter);
		this.mListView.setOnCreateContextMenuListener(this);

		// Pull-to-refresh reloads the list from the first page
		this.mPullToRefresh.setOnRefreshListener(new PullToRefreshBaseNew.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mPullToRefresh.setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				
				// Set before the request so that onFinish knows to end the refresh animation.
				isRefreshing = true;
				// Clearing first makes the refreshed page replace the list rather than extend it.
				// The emptied list is redrawn while the response is pending.
				attentionList.clear();
				adapter.notifyDataSetChanged();
				startIndex = 1;
				getAttentionFormService(startIndex);
			}
		});

		// Starts the first load 200 ms after onCreate by showing the refresh indicator and calling
		// the same listener a pull would.
		mHandle.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefresh.setRefreshing();
				mPullToRefresh.getOnRefreshListener().onRefresh();
				isRefreshing = true;
			}
		}, 200);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("关注提示");
		// The only item, id 0, which onContextItemSelected handles as unfollow.
		menu.add(Menu.FIRST, 0, 0, "取消关注");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try{
			AdapterView.AdapterContextMenuInfo info=null;
			try {	       
				// A menu info of another type ends here and returns false. A null info fails on
				// the next line and is caught by the outer handler, which also returns false.
				info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();   
			}catch (ClassCastException e) {
				e.printStackTrace();
				return false;
			}
			
			// Positions are taken as one ahead of attentionList indexes, so long-pressing position
			// 1 picks index 0.
			int position = info.position-1;
			
			switch (item.getItemId()) {
			case 0:
				String toAccountId = "";
				if (attentionList != null && attentionList.size() >0) {
					AttentionBean accountBean = attentionList.get(position);
					toAccountId = accountBean.getAccountId();
				}
				// An account with no id sends no request, but the selection is still reported as
				// handled.
				if (!StringUtil.isNullOrEmpty(toAccountId)) {
					getSetAttentionFormService(toAccountId);
				}
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	private void getAttentionFormService(int startIndex) {
		// Requests the page startIndex of the current user's followed accounts. Live and cached
		// responses both go through addAttentionToUI. onFinish ends a refresh animation and
		// re-enables the footer.
		try {
			ContentValues formData = new ContentValues();
			formData.put("accountid", Constants.userId); 
			formData.put("type", 1);
			formData.put("size", PAGESIZE);
			formData.put("pageindex", startIndex);
			formData.put("ordertype", "desc");

			ResponseJsonClient.post(UserConstants.INTERFACE_GET_GETUSERATTENTION, formData,
					Boolean.valueOf(false), new JsonHttpResponseHandler() {
						public void onStart() {
							super.onStart();
						}

						public void onSuccess(JSONObject response) {
							LogUtil.d("response:" + response.toString());
							addAttentionToUI(response);
							super.onSuccess(response);
						}

						// A cached copy of the response is parsed and shown the same way as a live
						// one. An empty cache string is ignored.
						public void onCache(String cache) {
							LogUtil.d("cache:" + cache);
							try {
								if (!StringUtil.isNullOrEmpty(cache)) {
									JSONObject jCache = new JSONObject(cache);
									addAttentionToUI(jCache);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							super.onCache(cache);
						}

						public void onFinish() {
							if (isRefreshing) {
								mPullToRefresh.onRefreshComplete();
								isRefreshing = false;
							}
							// Re-enabled here because onClick disables the footer before each
							// next-page load, so only one page request is pending at a time.
							footerLayout.setEnabled(true);
							super.onFinish();
						}

						public void onFailure(Throwable error, JSONObject errorResponse) {
							// Shows the server's "notice" text when the error body has one. A body
							// without it is only logged.
							if (errorResponse != null) {
								try {
									String error_msg = errorResponse.getString("notice");
									if(!StringUtil.isNullOrEmpty(error_msg)) {
										showMsg(error_msg);
									}
								}catch(Exception ex) {
									error.printStackTrace();
								}
							}
							super.onFailure(error, errorResponse);
						}
					});
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void addAttentionToUI(JSONObject response) {
		// A null parse result shows the parse-failure message, and a failed status only logs its
		// notice. On success the page is appended, startIndex advances, and the title count and
		// footer are updated.
		try {
			AttentionManager manager = new AttentionManager();
			AttentionManager.Result result = manager.parseJson(response);
			if (result == null) {
				showMsg(getResources().getString(R.string.analyse_data_failed));
			}else if (result.isSucceed()) {
				startIndex++;
				String allCount = result.getAllCount();
				attentionList.addAll(result.getAttentionList());	
				// Giving the adapter the activity's own list makes both share it from here on.
				adapter.setAttentionList(attentionList);
				adapter.notifyDataSetChanged();
				showAttentionCount(allCount);
				showHasMore(result.isHasMore());
			}else {
				LogUtil.d(result.getNotice());
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An empty or missing count leaves the plain title. "10" gives "我的关注  (10人)".
	 */
	private void showAttentionCount(String allCount) {
		if (!StringUtil.isNullOrEmpty(allCount)) {
			tbSetBarTitleText("我的关注  (" + allCount + "人)");
		}else {
			tbSetBarTitleText("我的关注");
		}
	}
	
	//取消关注
	private void getSetAttentionFormService(String toAccountId) {
		// Sends an unfollow for toAccountId with type 0. The operation loading indicator stays up
		// from onStart to onFinish.
		try {
			ContentValues formData = new ContentValues();
			formData.put("accountid", Constants.userId); 
			formData.put("toaccountid", toAccountId);
			formData.put("type", 0);

			ResponseJsonClient.post(SingConstants.ADD_ATTENTION, formData,
					Boolean.valueOf(false), new JsonHttpResponseHandler() {
						public void onStart() {
							showOperationLoading("正在取消关注...");
							super.onStart();
						}
						public void onSuccess(JSONObject response) {
							LogUtil.d("response:" + response.toString());
							if(response != null) {
								try {
									boolean isSuccess = response.getBoolean("result");
									// When "result" is true, the list is reloaded from page 1
									// along the same path as the first load, so the unfollowed
									// account drops out.
									if (isSuccess) {
										showMsg("取消关注成功！");
										mHandle.postDelayed(new Runnable() {
											@Override
											public void run() {
												mPullToRefresh.setRefreshing();
												mPullToRefresh.getOnRefreshListener().onRefresh();
												isRefreshing = true;
											}
										}, 200);
									}
								}catch(Exception e) {
									e.printStackTrace();
								}
							}
							super.onSuccess(response);
						}
						public void onFinish() {
							hideOperationLoading();
							super.onFinish();
						}
						public void onFailure(Throwable error, JSONObject errorResponse) {
							if (errorResponse != null) {
								try {
									String error_msg = errorResponse.getString("notice");
									if(!StringUtil.isNullOrEmpty(error_msg)) {
										showMsg(error_msg);
									}
								}catch(Exception ex) {
									error.printStackTrace();
								}
							}
							super.onFailure(error, errorResponse);
						}
					});
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Empties both attentionList and the adapter's list. When they are the same object, the second
	 * clear finds it already empty.
	 */
	private void cleaMsg() {
		if(attentionList != null && attentionList.size() >0) {
			attentionList.clear();
		}
		if (adapter != null) {
			adapter.getAttentionList().clear();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_footer_content:
			// The footer stays disabled until the request's onFinish, so repeated taps cannot ask
			// for the same page twice.
			footerLayout.setEnabled(false);
			getAttentionFormService(startIndex);
			break;
		}
		super.onClick(v);
	}
	
	/**
	 * The footer shows only when the server reports more pages. The loading indicator is hidden
	 * either way.
	 */
	private void showHasMore(boolean hasMore) {
		if(hasMore) {
			footerLayout.setVisibility(View.VISIBLE);
		} else {
			footerLayout.setVisibility(View.GONE);
		}
		loadProgressBar.setVisibility(View.GONE);
	}
	
	private class myOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
			// Same one-row offset as the context menu: position 1 opens the account at index 0.
			HomePage.start(Attention.this, attentionList.get(position - 1).getAccountId());
		}
	}
}
