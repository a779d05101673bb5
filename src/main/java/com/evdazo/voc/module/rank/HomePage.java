/*
 * Ranking screen with two tabs: a native list of rankings fetched from the server, and a PK web
 * page in a WebView. Tapping a tab header swaps which view is visible and updates the header
 * selection and icons. While the user is not logged in, any link tapped in the PK page is held
 * back. In that case LoginActivity is started with request code 13 and the URL is kept in
 * loginUrl. onActivityResult reloads that URL once the login returns RESULT_OK.
 */
package com.evdazo.voc.module.rank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.module.user.LoginActivity;
import com.evdazo.voc.utils.CustomWebViewClient;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 排行榜
 */
public class HomePage extends BaseActivity {

	private ListView mListView;
	private RankListAdapter adapter;
	/**
	 * This single list instance is handed to the adapter, then cleared and refilled in place on
	 * each successful response.
	 */
	private List<RankListBean> rankList=null;

	/**
	 * Client parameters are appended once in onCreate, so every tap on the PK tab loads the same
	 * finished URL.
	 */
	private String viewUrl=Constants.getModuleInterfaceServer(null)+"pk/";
	private TextView titleCompIv;
	private TextView titlePkIv;
	private ImageView icon1;
	private ImageView icon2;

	private ProgressBar titleProgress;
	
	private WebView pkWeb;
	private String loginUrl;// 未登录时点的链接，登录后打开

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setFrameContentView(R.layout.module_rank_homepage);
		// initLayout must run before initListView, because initListView uses the mListView and
		// rankList that initLayout creates.
		initLayout();
		initWebView();
		viewUrl=Engine.getUrlWithClientPar(viewUrl, screenWidth, screenHeight);
		initListView();
	}

	private void initWebView() {

		pkWeb=(WebView) findViewById(R.id.wv_rank_pk);
		pkWeb.getSettings().setSupportZoom(false);
		pkWeb.getSettings().setJavaScriptEnabled(true);
		pkWeb.setWebChromeClient(new MyWebChromeClient());
		pkWeb.setWebViewClient(new MyWebViewClient(this));
	}

	private void initLayout() {

		mListView=(ListView) findViewById(R.id.lv_rank_list);
		rankList=new ArrayList<RankListBean>();

		titleCompIv= (TextView) findViewById(R.id.title_rank);
		titleCompIv.setSelected(true);
		titlePkIv= (TextView) findViewById(R.id.title_pk);
		titlePkIv.setSelected(false);

		icon1=(ImageView) findViewById(R.id.icon1);
		icon2=(ImageView) findViewById(R.id.icon2);
		
		findViewById(R.id.title_rank_ll).setOnClickListener(this);
		findViewById(R.id.title_pk_ll).setOnClickListener(this);

		titleProgress= (ProgressBar) findViewById(R.id.top_progressbar);
		
		tbShowButtonLeft(true);
		tbShowImageMiddle(true);
	}

	private void initListView() {

		adapter=new RankListAdapter(this);
		mListView.setAdapter(adapter);
		// When a row moves to the scrap heap, its icon bitmap is cleared, so a reused row does not
		// show the previous row's picture while its new one loads.
		mListView.setRecyclerListener(new AbsListView.RecyclerListener(){

			@Override
			public void onMovedToScrapHeap(View view) {
				try {
					ImageView imageView=(ImageView)view.findViewById(R.id.iv_rank_icon);
					if(imageView!=null){
						imageView.setImageBitmap(null);
					}
				} catch (Exception e) {
					LogManager.logEx(e);
				}
			}
			
		});

		// Each call to initListView, including the one on each rank-tab click, builds a new
		// adapter and requests the ranking again.
		getRankListFormService(); 
	}

	/**
	 * 从服务器获取排行榜数据
	 */
	private void getRankListFormService(){

		try {
			// Cached JSON and fresh responses both go through addRankListToUI, and each one
			// replaces the list contents.
			ResponseJsonClient.post(RankConstants.INTERFACE_GET_RANKLIST, null, true, new JsonHttpResponseHandler(){

				@Override
				public void onStart() {
					super.onStart();

				}

				@Override
				public void onSuccess(JSONObject response) {
					LogUtil.d("response:"+response.toString());
					addRankListToUI(response);
					super.onSuccess(response);
				}

				@Override
				public void onCache(String json) {
					LogUtil.d("cache:"+json);
					try {
						if(!StringUtil.isNullOrEmpty(json)){
							JSONObject jCache=new JSONObject(json);
							addRankListToUI(jCache);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					super.onCache(json);
				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					// An error text is shown only when the failure body has a non-empty "notice"
					// field. Otherwise the failure passes silently.
					if(errorResponse!=null){
						try {
							String error=errorResponse.getString("notice");
							if(!StringUtil.isNullOrEmpty(error)){
								showMsg(error);
							}
						} catch (Exception e2) {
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
	 * 更新ListView数据
	 * @param json
	 */
	private void addRankListToUI(JSONObject json){
		
		try {
			RankListManager manager=new RankListManager();
			RankListManager.Result result = manager.parseJson(json);
			// There are three outcomes: null means parsing failed and a message is shown; success
			// replaces the rows; any other result only logs the notice and leaves the current rows
			// unchanged.
			if (result == null) {
				showMsg(getResources().getString(R.string.analyse_data_failed));
			} else if (result.isSucceed()) {
				rankList.clear();//清空LIST集合
				rankList.addAll(result.getRankList());
				adapter.setRankList(rankList);
				adapter.notifyDataSetChanged();
			} else {
				LogUtil.d(result.getNotice());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_rank_ll:
				pkWeb.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				titleCompIv.setSelected(true);
				titlePkIv.setSelected(false);
				icon1.setVisibility(View.VISIBLE);
				icon2.setVisibility(View.GONE);
				initListView();
				break;
			case R.id.title_pk_ll:
				mListView.setVisibility(View.GONE);
				pkWeb.setVisibility(View.VISIBLE);
				titleCompIv.setSelected(false);
				titlePkIv.setSelected(true);
				icon1.setVisibility(View.GONE);
				icon2.setVisibility(View.VISIBLE);
				titleProgress.setVisibility(View.VISIBLE);
				// The progress bar is shown before loading starts, and MyWebChromeClient hides it
				// once progress reaches 100.
				pkWeb.loadUrl(viewUrl);
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 13 matches the login launch in MyWebViewClient. The saved URL is loaded
		// into pkWeb only when a fresh client's shouldOverrideUrlLoading returns false for it.
		if (requestCode == 13 && resultCode == RESULT_OK && !new MyWebViewClient(this).shouldOverrideUrlLoading(pkWeb, loginUrl)) {
			pkWeb.loadUrl(loginUrl);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class MyWebChromeClient extends WebChromeClient{

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if(newProgress==100){
				titleProgress.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
	
	private class MyWebViewClient extends CustomWebViewClient{

		public MyWebViewClient(Activity context) {
			super(context);
		}

		/**
		 * While not logged in, every link tap opens LoginActivity with request code 13 and the URL
		 * is not loaded until the login succeeds. Once logged in, CustomWebViewClient decides.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean flag=false;
			if (!hasLogin()){
				Intent intent=new Intent(HomePage.this,LoginActivity.class);
				startActivityForResult(intent, 13);
				// Each held-back tap overwrites loginUrl, so only the last link tapped is opened
				// after login.
				loginUrl=url;
				flag=true;//如果未登录，则不加载url
			}else{
				flag=super.shouldOverrideUrlLoading(view, url);
			}

			return flag;
		}
	}
}
