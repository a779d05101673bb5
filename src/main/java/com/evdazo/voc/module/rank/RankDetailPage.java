/*
 * Shows a paged, pull-to-refresh list of ranking entries for one rank and zone, with three tabs
 * that choose the sort type. onCreate reads the rank id and any zone code and name saved for it,
 * then requests the zone list. When that reply succeeds, getDateFromServer picks a zone, asks for
 * the signed-in user's own ranking, and loads the first page. The paging fields startIndex,
 * rankType and originalRankType are shared by tab clicks, footer clicks, pull-to-refresh and page
 * replies. Picking a zone in RankZonePage saves it for this rank id and reloads the list through a
 * refresh.
 */
package com.evdazo.voc.module.rank;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.module.competition.CompetitionConstants;
import com.evdazo.voc.module.user.UserConstants;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.Response;
import com.evdazo.voc.utils.net.ResponseJsonClient;
import com.evdazo.voc.utils.view.ConfirmDialog;
import com.evdazo.voc.utils.view.PullToRefreshBaseNew;
import com.evdazo.voc.utils.view.PullToRefreshListView;
import com.evdazo.voc.utils.view.TTListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RankDetailPage extends BaseActivity {
	private RankDetailAdapter adapter;
	/**
	 * Sent as "size" with every page request, so each reply holds at most this many rows.
	 */
	private final static int PAGESIZE = 10;
	private PullToRefreshListView mPullToRefresh;
	private TTListView mListView;
	private View loadProgressBar, footerLayout;
	private Button voteButton;
	private Button listenButton;
	private Button rankButton;
	private TextView tvTitle;
	private ImageView ivRank;
	private RelativeLayout rl;
	private String zoneCode;
	private String zoneName;
	private String rankName;
	private String desUrl;
	
	/**
	 * These three values are sent as "ranktype" and also decide which tab button gets its pressed
	 * background.
	 */
	public static int RANK_BY_LISTEN_MOST = 2;
	public static int RANK_BY_FASTEST = 3;
	public static int RANK_BY_VOTE_MOST = 4;
	PreferencesManager manager = null;
	private String rankId;
	/**
	 * One-based page index for the next request. It is reset to 1 on refresh, on a tab change and
	 * after the zones load. It is raised by one after each page is applied, so after the first
	 * page it is 2 and a footer click asks for page 2.
	 */
	private int startIndex = 1;
	/**
	 * The tab the user chose last. A page reply sent for any other type is dropped.
	 */
	private int rankType = RANK_BY_VOTE_MOST;
	/**
	 * The type of the rows now held in rankDetails. It starts unequal to rankType, so the first
	 * page that is applied always replaces the list.
	 */
	private int originalRankType = RANK_BY_LISTEN_MOST;
	/**
	 * Set by pull-to-refresh so that the next page request's onFinish ends the pull animation.
	 */
	private boolean isRefreshing = false;
	
	private List<RankZoneBean> zoneList = null;
	private List<RankDetailBean> rankDetails = null;
	
	/**
	 * Created with the activity on its own thread. It is used to delay the refresh after a zone is
	 * picked.
	 */
	private Handler mHandle = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_rank_detail);
		super.onCreate(savedInstanceState);
		
		manager = new PreferencesManager(this);
		zoneList = new ArrayList<RankZoneBean>();
		rankDetails = new ArrayList<RankDetailBean>();
		
		tvTitle = (TextView)findViewById(R.id.content_tv_title);
		ivRank = (ImageView)findViewById(R.id.iv_rank);
		rl = (RelativeLayout)findViewById(R.id.rl);
		findViewById(R.id.btn_exit).setOnClickListener(this);
		findViewById(R.id.btn_web).setOnClickListener(this); 
		
		tvTitle.setOnClickListener(this);
		ivRank.setOnClickListener(this); 
		
		rankId = getIntent().getStringExtra("rankId");
		
		// Zone code and name are saved under keys built from the rank id, so each rank keeps its
		// own zone. onActivityResult writes the same keys. If nothing is saved, the fields stay
		// unset and getDateFromServer falls back to the first zone.
		if(!StringUtil.isNullOrEmpty(rankId)){
			String zCode = manager.getZoneCode("RANK_ID_PREFERENCE" + "_" + rankId + "_" + "ZONE_CODE_PREFERENCE", "");
			if(!StringUtil.isNullOrEmpty(zCode)){
				zoneCode = zCode;
			}
			
			String zName = manager.getZoneName("RANK_ID_PREFERENCE" + "_" + rankId + "_" + "ZONE_NAME_PREFERENCE", "");
			if(!StringUtil.isNullOrEmpty(zName)){
				zoneName = zName;
			}
		}
		
		desUrl = getIntent().getStringExtra("desUrl");
		rankName = getIntent().getStringExtra("rankName");

		
		mPullToRefresh = (PullToRefreshListView) findViewById(R.id.lv_rankdetail);

		mListView = mPullToRefresh.getRefreshableView();

		View footerView = LayoutInflater.from(this).inflate(
				R.layout.module_articleb_list_footer, null);
		// The footer is added as not selectable. Clicking its content loads the next page.
		mListView.addFooterView(footerView, null, false);
		
		footerLayout = footerView.findViewById(R.id.list_footer_content);
		footerLayout.setOnClickListener(this);
		loadProgressBar = footerView.findViewById(R.id.list_loading);
		
		rankButton = (Button) findViewById(R.id.upfastest);
		listenButton = (Button) findViewById(R.id.mostlisten);
		voteButton = (Button) findViewById(R.id.mostvote);
		
		rankButton.setOnClickListener(this);
		listenButton.setOnClickListener(this);
		voteButton.setOnClickListener(this);
		

		// Only the zone request is sent here. The first page is requested from the zone reply.
		getZoneFormService();
		
		adapter = new RankDetailAdapter(this);
		mListView.setAdapter(adapter);
		
		mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
			
			@Override
			public void onMovedToScrapHeap(View view) {
				// A row moved to the scrap heap drops its icon bitmap, so reused views do not keep
				// old images. Any error is only logged.
				try{
					ImageView imageView = (ImageView)view.findViewById(R.id.iv_rankdetail_icon);
					if(imageView!=null){
						imageView.setImageBitmap(null);
					}
				}catch(Exception e){
					LogManager.logEx(e);
				}
			}
		});
		mPullToRefresh
				.setOnRefreshListener(new PullToRefreshBaseNew.OnRefreshListener() {

					@Override
					public void onRefresh() {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						mPullToRefresh.setLastUpdatedLabel(label);

						// isRefreshing is set before the request so that onFinish can close the
						// pull animation. The rows are then cleared and page 1 of the current type
						// is reloaded.
						isRefreshing = true;
						
						clearMsg();
						startIndex = 1;
						getRankDetailFormService(startIndex, rankType);
					}

				});
		
		checkTip(R.layout.module_rank_detail_tip, this.getClass().getSimpleName()); 
	}

	/**
	 * Empties both this page's list and the adapter's own list, but only when this page holds
	 * rows.
	 */
	public void clearMsg() {
		if (rankDetails != null && rankDetails.size() > 0) {
			rankDetails.clear();
			rankDetails.removeAll(rankDetails);
			adapter.getRankDetails().clear();
			adapter.notifyDataSetChanged();
			
		}
		
	}
	
	

	private void getZoneFormService() {
		try {
			ContentValues request = new ContentValues();
			request.put("rankid", rankId);
			ResponseJsonClient.post(RankConstants.INTERFACE_GET_RANKZONE, request,
					false, new JsonHttpResponseHandler() {

						@Override
						public void onStart() {

							super.onStart();
						}

						@Override
						public void onSuccess(JSONObject response) {
							LogUtil.d("response:" + response.toString());
							getDateFromServer(response);
							super.onSuccess(response);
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
	 * A null result means parsing failed, and a message is shown. On success zoneList is replaced.
	 * A saved zone is kept only if both its name and code are non-empty; otherwise the first zone
	 * in the list is used. The title row is hidden if that zone is still blank. An empty zone list
	 * sends no page request at all.
	 */
	private void getDateFromServer(JSONObject response) {
		try {
			RankZoneManager zoneManager = new RankZoneManager();
			RankZoneManager.Result zoneResult = zoneManager.parseJson(response);
			if(zoneResult==null){
				showMsg(getResources().getString(R.string.analyse_data_failed));
			}else{
				if(zoneResult.isSucceed()){
					zoneList.clear();
					zoneList.addAll(zoneResult.getZoneList());
					if(zoneList!=null&&zoneList.size()>0){
						if(!StringUtil.isNullOrEmpty(zoneName)&&!StringUtil.isNullOrEmpty(zoneCode)){
							rl.setVisibility(View.VISIBLE);
							tvTitle.setText(zoneName);
						}else{
							zoneCode= zoneList.get(0).getZoneCode();
							zoneName = zoneList.get(0).getZoneName();
							if(!StringUtil.isNullOrEmpty(zoneName)&&!StringUtil.isNullOrEmpty(zoneCode)){
								rl.setVisibility(View.VISIBLE);
								tvTitle.setText(zoneName);
							}else{
								rl.setVisibility(View.GONE);
							}
						}
						
						// The user's own ranking is fetched only when signed in, and alongside the
						// page request.
						if (this.hasLogin()) {
							getUserRankingFormService();
						}

						startIndex = 1;

						getRankDetailFormService(startIndex, rankType);
					}
				}else{
					LogUtil.d(zoneResult.getNotice());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Marks the tab for the given type as pressed and sets the adapter's type at send time, then
	 * posts the page request. requestType is captured so the reply can be compared with the
	 * rankType current when it arrives. For example, if the user taps listen and then fastest
	 * before the listen reply comes, that reply carries 2 while rankType is 3, so it is ignored.
	 */
	private void getRankDetailFormService(int startIndex,int rankType) {
		try {
			adapter.setRankType(rankType);
			final int requestType = rankType;
			if(rankType == RANK_BY_FASTEST){
				rankButton
				.setBackgroundResource(R.drawable.module_rank_fastest_p);
				listenButton
				.setBackgroundResource(R.drawable.btn_module_rank_listen_most);
				voteButton
				.setBackgroundResource(R.drawable.btn_module_rank_vote_most);
			}else if(rankType == RANK_BY_LISTEN_MOST){
				rankButton
				.setBackgroundResource(R.drawable.btn_module_rank_fastest);
				listenButton
				.setBackgroundResource(R.drawable.module_rank_listen_most_p);
				voteButton
				.setBackgroundResource(R.drawable.btn_module_rank_vote_most);
			}else if(rankType == RANK_BY_VOTE_MOST){
				rankButton
				.setBackgroundResource(R.drawable.btn_module_rank_fastest);
				listenButton
				.setBackgroundResource(R.drawable.btn_module_rank_listen_most);
				voteButton
				.setBackgroundResource(R.drawable.module_rank_vote_most_p);
			}
			
			ContentValues request = new ContentValues();
			request.put("rankid", rankId);
			// A null or empty zone code is sent as an empty string.
			if(StringUtil.isNullOrEmpty(zoneCode)){
				request.put("zonecode", "");
			}else{
				request.put("zonecode", zoneCode);
			}
			request.put("ranktype", rankType);
			request.put("size", PAGESIZE);
			request.put("pageindex", startIndex);
			request.put("ordertype", "desc");
			ResponseJsonClient.post(RankConstants.INTERFACE_GET_RANKDETAIL, request,
					false, new JsonHttpResponseHandler() {
					   
						@Override
						public void onStart() {
	 
							super.onStart();
						}

						@Override
						public void onSuccess(JSONObject response) {
							LogUtil.d("response:" + response.toString());
							if (requestType == RankDetailPage.this.rankType) {
								addRankDetailToUI(response);
							}
							super.onSuccess(response);
						}

						@Override
						public void onFinish() {
							// Also re-enables the footer, which a footer click disables while its
							// page loads.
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
	 * Appends a page of rows, or replaces the rows with a first page or when the rank type has
	 * changed. The caller drops a reply sent for another type than the current one.
	 */
	private void addRankDetailToUI(JSONObject response) {
		try {
			RankDetailManager rankManager = new RankDetailManager();
			RankDetailManager.Result rankResult = rankManager.parseJson(response);
			if(rankResult==null){
				showMsg(getResources().getString(R.string.analyse_data_failed));
			}else{
				if(rankResult.isSucceed()){
					// Example: after two pages have been applied, startIndex is 3. A footer reply
					// for the same type then appends rows and raises startIndex to 4. A tab change
					// resets startIndex to 1, and its reply replaces the rows.
					if(originalRankType != rankType || startIndex == 1){
						originalRankType = rankType;
						rankDetails.clear();
					}
					// The index is raised even when the page came back empty.
					startIndex++;
					rankDetails.addAll(rankResult.getRankDetails());
					// The adapter and footer are refreshed even when the result is empty.
					if(rankDetails!=null){
						adapter.setRankDetails(rankDetails);
						adapter.notifyDataSetChanged();
						showHasMore(rankResult.isHasMore());
					}
				}else{
					LogUtil.d(rankResult.getNotice());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks for the signed-in user's entry in this rank and zone. If the reply's "result" is true
	 * and "hasiconflag" is set, a dialog is offered, but only when "worksid" is non-empty and not
	 * "0". If the flag is not set, a prompt is shown instead. Parse errors are caught and printed.
	 */
	private void getUserRankingFormService() {
		try {
			ContentValues cv = new ContentValues();
			cv.put("accountid", Constants.userId);
			cv.put("rankid", rankId);
			if(StringUtil.isNullOrEmpty(zoneCode)){
				cv.put("zonecode", "");
			}else{
				cv.put("zonecode", zoneCode);
			}
			ResponseJsonClient.post(UserConstants.INTERFACE_USER_RANKING, cv,
					false, new JsonHttpResponseHandler() {

						@Override
						public void onStart() {

							super.onStart();
						}

						@Override
						public void onSuccess(JSONObject response) {
							LogUtil.d("response:" + response.toString());

							if (response != null) {
								try {
									if (response.getBoolean("result")) {
										String description = response
												.getString("description");
										final String worksId = response
												.getString("worksid");
										boolean hasIcon = response.getBoolean("hasiconflag");
										if(hasIcon){
											if(!StringUtil.isNullOrEmpty(worksId)&&!"0".equals(worksId)){
												Confirm(description,worksId);
											}
										}else{
											showMsg(getString(R.string.self_recommend_prompt));
										}
										
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							super.onSuccess(response);
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}

						@Override
						public void onFailure(Throwable e,
								JSONObject errorResponse) {
							// The error's "description" is shown when present; otherwise its
							// "notice" is shown.
							if (errorResponse != null) {
								try {
									String description = errorResponse
											.getString("description");
									String notice = errorResponse
											.getString("notice");
									if (!StringUtil.isNullOrEmpty(description)) {
										showMsg(description);
									} else {
										showMsg(notice);
									}
								} catch (Exception e2) {
									e2.printStackTrace();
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
	 * Opens a dialog titled with the ranking prompt and the server's description. Its positive
	 * button opens the recommend page and then closes the dialog.
	 */
	private void Confirm(String description, final String worksId) {
		final ConfirmDialog dialog = new ConfirmDialog(this,
				this.getString(R.string.ranking_prompt), description);

		dialog.setPositiveBtn("拉票", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoRecommendPage(worksId);
				dialog.dismiss();
			}

		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Builds the page URL from the contest base URL plus "type=1&". It appends the account id, the
	 * works id and the value Response.getVerify returns for those same three fields, then opens
	 * the URL in the app's viewer.
	 */
	private void gotoRecommendPage(String worksId) {
		String url = CompetitionConstants.INTERFACE_CONTESTANT_SUCCESS_URL
				+ "type=1&";
		if (url != null && !url.trim().equalsIgnoreCase("")) {
			ContentValues cv = new ContentValues();
			cv.put("accountid", Constants.userId);
			cv.put("worksid", worksId);
			cv.put("type", 1);
			String md5 = Response.getVerify(cv);
			url += ("accountId=" + Constants.userId
					+ "&worksid=" + worksId
					+ "&md5verify=" + md5);

			Engine.viewUrl(this, url, "拉票", false);
			System.out.println("entrypage url=" + url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			finish(); 
			break;
		case R.id.content_tv_title:
			// Passes the rank id and the loaded zone list to RankZonePage. Request code 3 is
			// matched in onActivityResult.
			Intent intent = new Intent(this,RankZonePage.class);
			Bundle bundle = new Bundle();
			bundle.putString("rankId", rankId);
			bundle.putSerializable("zoneList", (Serializable)zoneList);
			intent.putExtras(bundle);
			startActivityForResult(intent, 3);
			break;
		case R.id.list_footer_content:
			// The footer stays disabled until the request's onFinish runs, so repeated taps cannot
			// ask for the same page twice.
			footerLayout.setEnabled(false);
			getRankDetailFormService(startIndex, rankType);
			break;
		// Each tab returns early when its type is already the one last requested. That return also
		// skips super.onClick.
		case R.id.mostvote:
			 // rankType is set before the check. The check reads the adapter's type, which is set
			 // when a request is sent, not when its reply arrives.
			 rankType = RANK_BY_VOTE_MOST;
			 if (adapter.getRankType() == rankType) {
				Log.d("ii", "返回"); 
				return;
			}
			startIndex = 1;
			Log.d("ii", "按照投票数量排名");
			getRankDetailFormService(startIndex, rankType);
			break;
		case R.id.mostlisten:
			 rankType = RANK_BY_LISTEN_MOST;
			 if (adapter.getRankType() == rankType) {
				Log.d("ii", "返回"); 
				return;
			}
			startIndex = 1;
			Log.d("ii", "按照试听数量排名");
			getRankDetailFormService(startIndex, rankType);
			break;
		case R.id.upfastest:
			rankType =  RANK_BY_FASTEST;
			 if (adapter.getRankType() == rankType) {
				Log.d("ii", "返回"); 
				return;
			}
			startIndex = 1;
			Log.d("ii", "按照上升度排序");
			getRankDetailFormService(startIndex, rankType);
			break;
		case R.id.btn_web:
			// Opens the rank's description URL, titled with the rank name.
			Engine.viewUrl(this, desUrl, rankName, false);
		default:
			break;
		}
		super.onClick(v);
	}
	
	/**
	 * The footer shows only when the server reports more rows. The loading bar is hidden in both
	 * cases.
	 */
	private void showHasMore(boolean hasMore) {
		if (hasMore) {
			footerLayout.setVisibility(View.VISIBLE);
		} else {
			footerLayout.setVisibility(View.GONE);
		}
		loadProgressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request code 3 is handled. The zone is applied and saved per rank
		// id only when both its name and code are non-empty. A fresh adapter drops the old rows.
		// After 200 ms a refresh is started by code, which reloads page 1 for the new zone.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case 3:
				String zCode = data.getStringExtra("zoneCode");
				String zName = data.getStringExtra("zoneName");
				if(!StringUtil.isNullOrEmpty(zName)&&!StringUtil.isNullOrEmpty(zCode)){
					zoneCode = zCode;
					rl.setVisibility(View.VISIBLE);
					tvTitle.setText(zName);
					manager.setZoneCode("RANK_ID_PREFERENCE" + "_" + rankId + "_" + "ZONE_CODE_PREFERENCE", zCode);
					manager.setZoneName("RANK_ID_PREFERENCE" + "_" + rankId + "_" + "ZONE_NAME_PREFERENCE", zName);
					adapter = new RankDetailAdapter(this);
					mListView.setAdapter(adapter);
					
					mHandle.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mPullToRefresh.setRefreshing();
							mPullToRefresh.getOnRefreshListener().onRefresh();
							isRefreshing = true;
						}
					}, 200);
				}else{
					showMsg("获取数据失败，请检查网络！");
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void hideLoading() {
		try {
			hideOperationLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
}
