/*
 * Activity showing a pull-to-refresh list of videos for module type 5. On creation it makes sure
 * the module's table exists, fills the list from the local database and, depending on currIndex,
 * starts a server refresh. A refresh requests page 1 through GetVideoListFromServerTask, then
 * reloads rows from the database; the footer calls loadMore, which requests the next page through
 * GetMoreVideoListTask and appends the parsed items. Task callbacks store results in shared fields
 * and report through the Handler, which also closes any running refresh header after each message.
 */
package com.evdazo.voc.module.video;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.utils.DataBaseHelper;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.view.PullToRefreshBaseNew;
import com.evdazo.voc.utils.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePage extends BaseActivity {

	private String tag = "TestFragment";
	private static final String CURR_INDEX = "CURR_INDEX";
	private PullToRefreshListView pullToRefresh = null;
	private ListView listView = null;
	View footerView = null;
	/**
	 * Chooses the startup path in initVideoListById and the adapter type in initLiveVideoListData;
	 * 1 means load from the database and then auto-refresh.
	 */
	private int currIndex = 1;
	/**
	 * Suffix for the table name and the update key, e.g. 5 gives table video_list_table_5 and key
	 * "5_1".
	 */
	private int moduleType = 5;
	private int vType = 1;
	private PreferencesManager manager = null;
	/**
	 * Page size for database reads and server requests, and the row count at which the footer is
	 * shown.
	 */
	private int GET_VIDEO_NUM = 10;
	private VideoListAdapter adapter = null;
	private List<VideoListItem> itemList = null;
	private final int HANDLER_VIDEO_LIST_MESSAGE = 3;
	private final int GET_LIVE_VIDEO_SUCESS = 4;
	private final int GET_LIVE_VIDEO_FAIL = 5;
	private final int DELETE_VIDEO_SUCCESS = 6;
	private final int DELETE_VIDEO_FAIL = 7;
	public final int UPDATE_SUCCESS = 8;
	public final int UPDATE_FAIL = 9;
	public final int UPDATE_VIDEO_INFO = 10;
	public final int GET_MORE_VIDEO_SUCESS = 11;
	public final int GET_MORE_VIDEO_FAIL = 12;
	public boolean hasMoreVideoFlag = false;
	public final int GET_LIVE_VIDEO_ZERO = 17;
	InputMethodManager imm;
	AdapterView.AdapterContextMenuInfo info;
	private View footerLayout;
	private View loadProgressBar;
	private RelativeLayout videoLayout;
	private View textLayout = null;
	/**
	 * Last server page loaded: reset to 1 when a page-1 request is built, advanced when a
	 * load-more response arrives.
	 */
	int pageIndex = 1;
	/**
	 * Written by the load-more callback and read later by the Handler, so both run on the UI
	 * thread in that order.
	 */
	private JSONObject jsonObjectFromServer;
	public Object videoJsonArrayFromServer;
	/**
	 * Set when a refresh starts; the Handler clears it and hides the refresh header.
	 */
	protected boolean isRefreshing;
	private int currentMinVId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setFrameContentView(R.layout.module_video_homepage);

		// The table is created before the list is read from it; createVideoTable closes this db
		// handle.
		DataBaseHelper DH = new DataBaseHelper(this);
		SQLiteDatabase db = DH.getWritableDatabase();
		DataBaseBean.createVideoTable(moduleType, db);
		

		super.onCreate(savedInstanceState);
		
		tbShowButtonLeft(true);
		tbShowImageMiddle(true);
		
		videoLayout = (RelativeLayout) findViewById(R.id.videolist_root);
		textLayout = videoLayout.findViewById(R.id.textView_bg);
		pullToRefresh = (PullToRefreshListView) videoLayout
				.findViewById(R.id.pullable_scroll);

		listView = pullToRefresh.getRefreshableView();
		listView.setDivider(null);
		listView.setOnCreateContextMenuListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// 添加addFooterView
		View footerView = inflater.inflate(R.layout.module_video_list_footer,
				null);
		// Added as non-selectable; it stays hidden until a result shows more data is available.
		listView.addFooterView(footerView, null, false);
		footerLayout = footerView.findViewById(R.id.list_footer_content);
		// 添加点击事件，处理下一页
		footerLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadMore();

			}
		});
		loadProgressBar = footerView.findViewById(R.id.list_loading);

		// Set a listener to be invoked when the list should be refreshed.
		pullToRefresh.setOnRefreshListener(new PullToRefreshBaseNew.OnRefreshListener() {
			@Override
			public void onRefresh() {

				isRefreshing = true;
				// 直接获取服务器端数据
				getVideoListFromServer();

			}

		});
		this.initVideoListById(this.currIndex);

	}

	private void initVideoListById(int currIndex) {

		// Empties the current rows and hides the footer so a stale list is not shown while new
		// data loads.
		if (adapter != null && adapter.getCount() != 0) {

			adapter.getVideoList().clear();
			adapter.notifyDataSetChanged();
			footerLayout.setVisibility(View.GONE);

		}
		// If an update is flagged for key moduleType_currIndex, only the database is read;
		// otherwise index 1 reads the database and then refreshes, indices 0 and 2 go straight to
		// the server, and any other index leaves the list empty.
		if (Constants.hasUpdate(this, moduleType + "_" + currIndex)) {
			initVideoList();
		} else {
			if (currIndex == 1) {
				
				// 初始化VideoList
				initVideoList();
				// 触发pull_to_refresh下拉刷新操作
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						pullToRefresh.setRefreshing();
						// Invokes the listener directly so the server fetch starts along with the
						// refresh header.
						pullToRefresh.getOnRefreshListener().onRefresh();
						isRefreshing = true;
					}
				}, 200);

			} else if (currIndex == 0 || currIndex == 2) {
				// 下拉刷新编辑器的显示
				pullToRefresh.setRefreshing();
				// 下拉刷新标志，在handle中用户判断状态
				isRefreshing = true;
				getVideoListFromServer();
			}
		}

	}

	/**
	 * The adapter must exist before setVideoList runs, because setVideoList writes into it.
	 */
	private void initVideoList() {
		adapter = new VideoListAdapter(this, 0);
		itemList = setVideoList();
		adapter.setVideoList(itemList);
		listView.setAdapter(adapter);
	}

	/**
	 * Rebuilds the adapter from a server response: currIndex 2 gives type 1, 0 gives type 2,
	 * anything else type 0. If "info" is not a JSONArray the list is empty and hasMoreVideoFlag
	 * keeps its previous value; if "info" is missing the exception is caught and the ListView
	 * keeps its old adapter.
	 */
	protected void initLiveVideoListData(JSONObject res) {
		try {

			itemList = new ArrayList<VideoListItem>();
			int type = 0;
			if (currIndex == 2) {
				type = 1;
			} else if (currIndex == 0) {
				type = 2;
			}

			adapter = new VideoListAdapter(this, type);
			Object infoArray = res.get("info");

			if (infoArray instanceof JSONArray) {
				hasMoreVideoFlag = res.getBoolean("hasmore");
				itemList = this.parseInfoArrayToGetVideoList((JSONArray) infoArray);
			}
			adapter.setVideoList(itemList);
			// ListView设置上
			listView.setAdapter(adapter);
			if (hasMoreVideoFlag) {
				footerLayout.setVisibility(View.VISIBLE);
			} else {
				footerLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Reads up to GET_VIDEO_NUM rows from the database starting at vid 0 into the current adapter.
	 * The footer shows only for a full page, e.g. 10 rows shows it and 7 hides it.
	 */
	private List<VideoListItem> setVideoList() {

		int vId = 0;
		Log.d(tag, "max vid = " + vId);

		ArrayList<VideoListItem> itemList = (ArrayList<VideoListItem>) VideoListManager
				.getVideoListFromDB(this, GET_VIDEO_NUM, 0, vId, false,
						moduleType);

		// An empty result leaves the adapter's previous rows in place, yet the empty list is still
		// returned.
		if (itemList.size() > 0) {
			adapter.setVideoList(itemList);
		}

		adapter.notifyDataSetChanged();

		if (itemList.size() >= GET_VIDEO_NUM) {
			footerLayout.setVisibility(View.VISIBLE);
		} else {
			footerLayout.setVisibility(View.GONE);
		}
		return itemList;

	}

	/**
	 * Appends a load-more page: items are added only when the stored "info" value was a JSONArray,
	 * and the footer then follows the response's "hasmore".
	 */
	private void addMoreVideosToList(JSONObject object) {

		try {
			// Hidden first so the spinner goes away even if parsing below fails.
			loadProgressBar.setVisibility(View.GONE);

			if (videoJsonArrayFromServer instanceof JSONArray) {

				JSONArray infoArray = jsonObjectFromServer
						.getJSONArray("info");

				List<VideoListItem> itemlist = this
						.parseInfoArrayToGetVideoList(infoArray);

				adapter.getVideoList().addAll(itemlist);
				adapter.notifyDataSetChanged();
				hasMoreVideoFlag = jsonObjectFromServer
						.getBoolean("hasmore");

				if (hasMoreVideoFlag) {
					footerLayout.setVisibility(View.VISIBLE);
				} else {
					footerLayout.setVisibility(View.GONE);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests page 1; on any non-null result the Handler reloads the list from the database
	 * instead of using the result directly.
	 */
	private void getVideoListFromServer() {

		new GetVideoListFromServerTask().execute(new CallBack() {
			@Override
			public void doCallBack(Object result) {

				if (result != null) {
					Log.d(tag, "返回数据:" + result.toString());
					handler.sendEmptyMessage(HANDLER_VIDEO_LIST_MESSAGE);
				} else {
					handler.sendEmptyMessage(GET_LIVE_VIDEO_FAIL);
				}
			}
		},this, prepareJSONObjectToGetVideoList(1), moduleType);
	}

	/**
	 * Stops at the first entry that fails to parse and returns the items parsed before it.
	 */
	private List<VideoListItem> parseInfoArrayToGetVideoList(JSONArray infoArray) {
		List<VideoListItem> itemlist = new ArrayList<VideoListItem>();
		try {

			for (int i = 0; i < infoArray.length(); i++) {
				itemlist.add(VideoListManager
						.phraseJson(infoArray.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemlist;
	}

	/*
	 * 说明： 请求加载更多数据
	 */
	private void loadMore() {
		// 设置更多进度条可见
		loadProgressBar.setVisibility(View.VISIBLE);

		adapter.getVideoList();

		// Type 0 builds a request for page pageIndex + 1 in ascending order.
		new GetMoreVideoListTask().execute(new CallBack() {
			@Override
			public void doCallBack(Object result) {
				jsonObjectFromServer = (JSONObject) result;
				try {

					if (jsonObjectFromServer != null) {

						// pageIndex advances only on a non-null response, so a failed request asks
						// for the same page next time.
						pageIndex++;
						videoJsonArrayFromServer = jsonObjectFromServer
								.get("info");

						handler.sendEmptyMessage(GET_MORE_VIDEO_SUCESS);
					} else {

						handler.sendEmptyMessage(GET_MORE_VIDEO_FAIL);
					}

				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}, this.prepareJSONObjectToGetVideoList(0),this.moduleType);
	}

	/**
	 * Type 0 asks for the next page, e.g. pageIndex 1 gives pageindex 2, ascending; any other type
	 * resets pageIndex to 1 and asks for it descending. Both send videotype 0 and GET_VIDEO_NUM as
	 * size and pagesize.
	 */
	private JSONObject prepareJSONObjectToGetVideoList(int type) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("videotype", 0);
			jsonObject.put("size", GET_VIDEO_NUM);
			/* 添加为分页 */
			if (type == 0) {
				jsonObject.put("pageindex", pageIndex + 1);
				jsonObject.put("pagesize", GET_VIDEO_NUM);
				jsonObject.put("ordertype", "asc");
			} else {

				pageIndex = 1;
				jsonObject.put("pageindex", pageIndex);
				jsonObject.put("pagesize", GET_VIDEO_NUM);
				jsonObject.put("ordertype", "desc");
			}

			Log.d(tag,
					"请求视频准备数据: "
							+ jsonObject.toString());
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Created on the UI thread during construction, so every message is handled on the main
	 * looper.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case HANDLER_VIDEO_LIST_MESSAGE:
				//列表视频从数据库获得
				HomePage.this.setVideoList();
				break;
			case GET_LIVE_VIDEO_SUCESS:
				// 加载数据到listview

				HomePage.this.initLiveVideoListData(jsonObjectFromServer);

				if (isRefreshing) {
					pullToRefresh.onRefreshComplete();
					isRefreshing = false;
				}
				textLayout.setVisibility(View.GONE);
				break;
			case GET_LIVE_VIDEO_FAIL:
				// 显示网络错误

				showMsg("获取视频数据失败");
				textLayout.setVisibility(View.GONE);
				break;
			// Shows the empty-state text view.
			case GET_LIVE_VIDEO_ZERO:
				textLayout.setVisibility(View.VISIBLE);
				break;
			case DELETE_VIDEO_FAIL:
				showMsg("删除视频失败");
				break;
			case DELETE_VIDEO_SUCCESS:
				// Reloads the list through the same startup path as onCreate.
				initVideoListById(currIndex);
				break;
			case UPDATE_SUCCESS:
				showMsg("保存成功");
				initVideoListById(currIndex);
				break;
			case UPDATE_FAIL:
				showMsg("修改失败，请稍后重试");
				break;
			case GET_MORE_VIDEO_SUCESS:
				addMoreVideosToList(jsonObjectFromServer);
				break;
			case GET_MORE_VIDEO_FAIL:
				showMsg("获取更多视频失败");
				loadProgressBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}

			// Runs after every message, including failures, so a refresh header never stays open
			// once a result is handled.
			if (isRefreshing) {
				pullToRefresh.onRefreshComplete();
				isRefreshing = false;
			}
		}
	};

}
