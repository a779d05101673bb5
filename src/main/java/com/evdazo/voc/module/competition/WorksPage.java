/*
 * Activity that lists the current user's works page by page and returns the chosen one to the
 * screen that opened it. onCreate wires the list, a clickable footer and a pull-to-refresh
 * listener, then starts the first load 200 ms later through that same refresh path. Each request's
 * cached and network responses both pass through getDateFromServer, which replaces the slice of
 * worksList that belongs to the requested page. A footer click works out the next page number from
 * the number of items already loaded. The top-right button sends worksName, worksId and source
 * back with setResult, but only once worksName is non-empty.
 */
package com.evdazo.voc.module.competition;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.framework.HomeUI;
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
 * 作品列表
 */
public class WorksPage extends BaseActivity{
	/**
	 * Sent as "size" and also used to turn page numbers into list offsets, so both uses have to
	 * agree.
	 */
	private static final int PAGESIZE = 10;
	/**
	 * Page numbers start at 1. A refresh resets this to 1 and each footer click moves it to the page after those loaded.
	 */
	private int startIndex = 1;
	private LinearLayout llNoMore;
	private Button tvNoMore;

	/* 刷新，加载更多 */
	private PullToRefreshListView mPullToRefresh;
	private TTListView mListView;
	private View footerLayout;
	private View loadProgressBar;
	/**
	 * Set while a pull refresh is running, so that onFinish ends the refresh indicator once.
	 * Footer loads leave it false.
	 */
	private boolean isRefreshing = false;

	private WorksAdapter adapter;
	private Button btn_top_right;
	private String source;

	/**
	 * Created in onCreate and afterwards only edited in place (clear, subList clear, addAll), so
	 * the reference handed to the adapter does not change.
	 */
	private List<WorksBean> worksList = null;  //作品列表
	private Long worksId; //作品ID
	private String worksName; //作品名称
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case CompetitionConstants.GET_WORKS_CHECK_MSG:
				worksName = getWorksName();
				worksId = getWorksId();
				break;

			default:
				break;
			}
		}
	};

	public Long getWorksId() {
		return worksId;
	}

	public void setWorksId(Long worksId) {
		this.worksId = worksId;
	}

	public String getWorksName() {
		return worksName;
	}

	public void setWorksName(String worksName) {
		this.worksName = worksName;
	}

	public Handler getmHandle() {
		return mHandle;
	}

	public void setmHandle(Handler mHandle) {
		this.mHandle = mHandle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFrameContentView(R.layout.module_competition_works);
		super.onCreate(savedInstanceState);

		setTopBarAndAction();

		worksList = new ArrayList<WorksBean>();

		llNoMore = (LinearLayout)findViewById(R.id.ll_nomore);
		tvNoMore = (Button)findViewById(R.id.tv_no_more);

		mPullToRefresh = (PullToRefreshListView) findViewById(R.id.lv_works);
		mListView = mPullToRefresh.getRefreshableView();

		// Footer
		View footerView = LayoutInflater.from(this).inflate(R.layout.module_articleb_list_footer, null);
		// The footer is added before setAdapter, which ListView requires on older platforms.
		// Passing false makes the footer itself unselectable as a list item.
		mListView.addFooterView(footerView, null, false);
		footerLayout = footerView.findViewById(R.id.list_footer_content);
		// Footer clicks reach this activity's onClick, which loads the next page.
		footerLayout.setOnClickListener(this);
		loadProgressBar = footerView.findViewById(R.id.list_loading);

		// Kept so it can be sent with every request and returned in the result intent.
		source = getIntent().getStringExtra("s");

		adapter = new WorksAdapter(this);
		mListView.setAdapter(adapter);

		// Set a listener to be invoked when the list should be refreshed.
		mPullToRefresh.setOnRefreshListener(new PullToRefreshBaseNew.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mPullToRefresh.setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				isRefreshing = true;
				// The list is cleared and the adapter notified before the request, so old rows
				// disappear even if the request fails.
				worksList.clear();
				adapter.notifyDataSetChanged();
				// 下拉刷新操作
				startIndex = 1;
				// With startIndex 1, getDateFromServer replaces from offset 0, which means the
				// whole list.
				getWorksListFormService(startIndex);
			}
		});

		// The handler doubles as a scheduler here. setRefreshing shows the indicator, but the
		// listener is then invoked by hand to actually load the data.
		mHandle.postDelayed(new Runnable() {
			public void run() {
				//手动调用填充数据
				mPullToRefresh.setRefreshing();
				mPullToRefresh.getOnRefreshListener().onRefresh();
				isRefreshing = true;
			}
		}, 200);
	}

	public void setTopBarAndAction() {
		try {
			// set title
			this.tbSetBarTitleText(this.getString(R.string.user_add_contestant));
			// set top bar
			tbGetImageRight().setImageResource(R.drawable.frame_bottom_icon_subbmit);
			this.tbShowImageRight(true);
			tbGetImageRight().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtil.isNullOrEmpty(worksName)) {
						Toast.makeText(WorksPage.this, "请先选择一个参赛作品", Toast.LENGTH_SHORT).show();
					}
					else {
						// Reuses the launching intent, so any extras it arrived with go back
						// together with the chosen work.
						Intent it = getIntent();
						it.putExtra("worksName", worksName);
						it.putExtra("worksId", worksId);
						it.putExtra("s", source);
						setResult(RESULT_OK, it); 
						WorksPage.this.finish();
					}
				}
			});
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 描述：作品列表
	 * @param pageIndex
	 */
	private void getWorksListFormService(int pageIndex){
		try{
			ContentValues request=new ContentValues();
			request.put("accountid",Constants.userId);
			request.put("entrytype", 2);
			request.put("size",PAGESIZE);
			// Page numbers are 1-based, matching startIndex.
			request.put("pageindex",pageIndex);
			request.put("source", source);
			request.put("ordertype", "Desc");

			// onCache and onSuccess both feed getDateFromServer, so one page can be applied twice:
			// first from the cache, then fresh. The slice replacement makes the second copy
			// overwrite the first instead of duplicating it.
			ResponseJsonClient.post(CompetitionConstants.INTERFACE_GET_USERWORKSLIST, request,true, new JsonHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(JSONObject js) {
					LogUtil.d("response:"+js.toString());
					getDateFromServer(js);
					super.onSuccess(js);
				}
				@Override
				public void onCache(String response) {
					LogUtil.d("cache:"+response);
					try{
						JSONObject jCache = new JSONObject(response);
						getDateFromServer(jCache);
					}catch(Exception e){
						e.printStackTrace();
					}
					super.onCache(response);
				}

				@Override
				public void onFinish() {
					// Only a pull refresh started the indicator, so only then is it completed and
					// the flag cleared.
					if (isRefreshing){
						mPullToRefresh.onRefreshComplete();
						isRefreshing = false;
					}
					super.onFinish();
				}

				@Override
				public void onFailure(Throwable error, JSONObject response) {
					// The server's "notice" is shown only when a failure body exists and the
					// notice is non-empty. A missing key is caught and just printed.
					if (response != null){

						try{
							String strMsg = response.getString("notice");
							if(!StringUtil.isNullOrEmpty(strMsg)){
								showMsg(strMsg);
							}
						}catch (Exception ex){
							error.printStackTrace();
						}
					}
					super.onFailure(error, response);
				}


			});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getDateFromServer(JSONObject js){
		try{
			WorksManager.Result result = new WorksManager().parseJson(js);
			// Null means WorksManager could not parse the response. A message is shown and the
			// list is left as it was.
			if(result == null){
				showMsg(getResources().getString(R.string.analyse_data_failed));
				return;
			}

			if(result.isSucceed()){
				// this page (from the cache, then from the server) replaces itself; earlier pages stay
				worksList.subList(Math.min((startIndex - 1) * PAGESIZE, worksList.size()), worksList.size()).clear();
				worksList.addAll(result.getWorksList());

				if(worksList != null && worksList.size() > 0){
					adapter.setWorksList(worksList);
					adapter.notifyDataSetChanged();
					// The footer is shown only while the server reports more pages, and the
					// loading spinner is hidden either way.
					showHasMore(result.isHasMore());
					llNoMore.setVisibility(View.GONE);
				}else{
					// An empty result shows the no-more panel. Its button then routes through
					// onClick to HomeUI.
					llNoMore.setVisibility(View.VISIBLE);
					tvNoMore.setOnClickListener(this);
				}
			}else{
				LogUtil.d(result.getNotice());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.list_footer_content:
				// Example: 20 items gives 20/10+1 = 3. 25 items also gives 3, so a partly filled
				// last page is requested again and replaced in place.
				startIndex = worksList.size() / PAGESIZE + 1;
				getWorksListFormService(startIndex);
				break;
				
			case R.id.tv_no_more:
				HomeUI.start(this, 3);
				break;

			default:
				break;
		}
		// Runs for every view, so the base class also handles clicks this switch already acted on.
		super.onClick(v);
	}

	private void showHasMore(boolean hasMore) {
		if (hasMore) {
			footerLayout.setVisibility(View.VISIBLE);
		} else {
			footerLayout.setVisibility(View.GONE);
		}

		loadProgressBar.setVisibility(View.GONE);
	}
	/**
	 * 发送broadcast
	 */
	private void senBroadcast(){
		Intent intent=new Intent();   
		intent.setAction("com.shidian.voiceofchina.finish_entrypage_action");  
		sendBroadcast(intent);  
	}
}
