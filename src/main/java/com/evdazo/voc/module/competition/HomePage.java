/*
 * Shows a ranked list of works as a home page. The top item is large, items 1-8 go in two small
 * grids, items 9-11 go in three single tiles, and the rest go in a scrolling grid.
 * getWorksListFormService posts the chosen tab, the stored city code and paging values, and keeps
 * the raw JSON of each success in strCacheData. addWorksListToUI then parses it into worksList,
 * and showWorks spreads the items over the sections. A background ScrollListener watches the
 * scroll position and posts the settled row to mHandler on the main thread, where updateUI loads
 * images near that row and clears images far from it. Tab clicks, a city change, pull-to-refresh
 * and onResume all run this same fetch-or-cache path again.
 */
package com.evdazo.voc.module.competition;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.module.sing.PlayActivity;
import com.evdazo.voc.utils.AsyncImageLoader;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;
import com.evdazo.voc.utils.view.PullToRefreshBaseNew;
import com.evdazo.voc.utils.view.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * 首页
 */
public class HomePage extends BaseActivity implements View.OnClickListener
{

	/**
	 * Page size sent with every request; the layout assumes items arrive in rank order, with index
	 * 0 as the large tile.
	 */
	public static final int PAGESIZE = 48;

	PreferencesManager manager = null;

	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(480, 240);
	private HomePageAdapter adapter1;
	private HomePageAdapter adapter2;
	private HomePageAdapter adapter3;
	private RelativeLayout bottomTitleRl;// 标题栏（城市切换按钮）
	private TextView bottomTitleTv;// 标题栏的标题（城市选择内容）
	private PullToRefreshScrollView mPullToRefresh;
	private TextView ivOfficial;
	private TextView ivPopularity;

	private LinearLayout all;
	private LinearLayout ll1;
	private ImageView ivIcon1;
	private TextView tvUserName1;
	private TextView tvWorkname1;
	private TextView tvListernCount;
	private MyGridView gv1;
	private MyGridView gv2;
	private MyGridView gv3;

	private LinearLayout ll4;
	private LinearLayout ll5;
	private LinearLayout ll6;
	private FrameLayout fl_content1;
	private FrameLayout fl_content4;
	private FrameLayout fl_content5;
	private FrameLayout fl_content6;
	private ImageView ivIcon4, ivIcon5, ivIcon6;
	private TextView tvWorkName4;
	private TextView tvWorkName5;
	private TextView tvWorkName6;

	private ImageView icon1;
	private ImageView icon2;

	/**
	 * True only while a pull-to-refresh is in flight, so that onFinish ends the refresh animation
	 * just for refresh-started requests.
	 */
	private boolean isRefreshing = false;
	/**
	 * Paging start passed to the service; every path in this class sets it to 1, so each request
	 * loads the first page.
	 */
	private int startIndex = 1;
	/**
	 * Shared by the fetch, layout, image and click code: list index decides both the on-screen
	 * slot and which item a click opens.
	 */
	private List<HomePageBean> worksList;
	private ProgressDialog dialog;
	/**
	 * Holds the code sent with the latest request, re-read from preferences on each fetch.
	 */
	private String cityCode;
	/**
	 * Polling thread started in initUiResource and interrupted in onDestroy.
	 */
	private Thread TimeThread = null;

	private int screenWidth;
	private int screenHeight;

	// ====================================滚动定时判断

	private ScrollView mScrollView;
	/**
	 * Height in pixels of one logical row, used to turn a scroll offset into a row number; set to
	 * a quarter of the screen width.
	 */
	private int imageHeight;
	// ===================================

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before super.onCreate, and initWidget must run before initUiResource,
		// because initUiResource sizes and fills views that initWidget looks up.
		setFrameContentView(R.layout.module_competition_homepage);
		super.onCreate(savedInstanceState);

		initWidget();

		initUiResource();
		// Estimates how many quarter-width rows fit on screen, and needs screenWidth from
		// readScreenSize inside initUiResource. Example: 1080x1920 gives 1920*4/1080 = 7 rows.
		displayRows = screenHeight * 4 / screenWidth;
		// -----------------
		scrollListener = new ScrollListener(this.getApplicationContext(), mScrollView, scrollListenerCallBack);
		// The listener's thread starts at once and polls the scroll view for the rest of the
		// activity's life.
		scrollListener.start();
		// -----------------------

	}

	/**
	 * Release runs before display and both compare against the old displayRowIndex, so the index
	 * is updated only after both have used it.
	 */
	protected void updateUI(int newRowindex, boolean isRefresh)
	{
		releaseImage(newRowindex, isRefresh);
		displayImage(newRowindex, isRefresh);
		displayRowIndex = newRowindex;
	}

	/**
	 * Loads rows in the new window widened by moreSize on each side, skipping negative rows.
	 * Without refresh, only rows outside the old window are loaded. Example: 7 display rows and
	 * moreSize 1, moving from row 0 to row 3: i runs 2..10, and only rows with i < 1 or i > 6
	 * pass, so rows 7..10 are loaded.
	 */
	protected void displayImage(int newRowindex, boolean isRefresh)
	{
		if (isRefresh || displayRowIndex != newRowindex)
		{
			for (int i = newRowindex - moreSize; i < displayRows + newRowindex + moreSize; i++)
			{
				if (i < 0)
				{
					continue;
				}
				// On refresh every row in the window is reloaded, whatever was shown before.
				if (isRefresh || i < displayRowIndex + moreSize || i > displayRowIndex - moreSize + displayRows)
				{
					printLog("display row " + i);
					updateImageByRow(i, true);
				}
			}
		}
	}

	/**
	 * Walks the old window and clears rows that fall outside the new, widened window. Example: old
	 * row 0, new row 3, 7 rows and moreSize 1: i runs 0..6 and rows 0 and 1 (i < 2) are cleared.
	 */
	protected void releaseImage(int newRowindex, boolean isRefresh)
	{
		if (displayRowIndex == newRowindex && !isRefresh)
		{
			return;
		}
		// displayRowIndex starts at -100, so nothing is released until updateUI has displayed a
		// window at least once.
		if (displayRowIndex > -1)
		{
			for (int i = displayRowIndex; i < displayRowIndex + displayRows; i++)
			{
				if (isRefresh || i < newRowindex - moreSize || i > displayRows + newRowindex + moreSize)
				{
					printLog("release row " + i);
					updateImageByRow(i, false);
				}
			}
		}
	}

	/**
	 * Clears rows 0 to size/4 - 1; an empty list means no rows, and any exception is only printed.
	 */
	protected void releaseAllImage()
	{
		try
		{
			for (int i = 0; i < worksList.size() / 4; i++)
			{
				updateImageByRow(i, false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 对图片进行显示或释放显示
	 * 
	 * @param rowindex
	 * @param isDisplay
	 */
	protected void updateImageByRow(int rowindex, boolean isDisplay)
	{
		if (worksList == null || worksList.size() <= 0)
		{
			return;
		}
		// Rows 0-3 follow the fixed top layout. Row 0 holds list items 1-2 at gv1 tags 0-1. Row 1
		// holds items 3-4 at gv1 tags 2-3 plus the large item 0. Row 2 holds items 5-8 at gv2 tags
		// 0-3. Row 3 holds the single tiles for items 9-11.
		switch (rowindex)
		{
			case 0:
				for (int i = 0; i < 2; i++)
				{
					updateGridviewImage(i + 1, i, isDisplay);
				}
				break;
			case 1:
				for (int i = 0; i < 2; i++)
				{
					updateGridviewImage(i + 3, i + 2, isDisplay);
				}
				if (isDisplay)
				{
					// The large tile for item 0 is treated as part of row 1, so its image loads
					// and clears along with that row.
					loadImage(worksList.get(0).getIconUrl(), ivIcon1, R.drawable.module_competition_icon2);
				}
				else
				{
					ivIcon1.setImageBitmap(null);
				}
				break;
			case 2:
				for (int i = 0; i < 4; i++)
				{
					updateGridviewImage(i + 5, i, isDisplay);
				}
				break;
			case 3:
				// Each single tile is touched only if the list is long enough to hold its item, so
				// a short list never reads past its end.
				if (worksList.size() > 9)
				{
					if (isDisplay)
					{
						loadImage(worksList.get(9).getIconUrl(), ivIcon4, R.drawable.module_competition_icon3);
					}
					else
					{
						ivIcon4.setImageBitmap(null);
					}
				}
				if (worksList.size() > 10)
				{
					if (isDisplay)
					{
						loadImage(worksList.get(10).getIconUrl(), ivIcon5, R.drawable.module_competition_icon3);
					}
					else
					{
						ivIcon5.setImageBitmap(null);
					}
				}
				if (worksList.size() > 11)
				{
					if (isDisplay)
					{
						loadImage(worksList.get(11).getIconUrl(), ivIcon6, R.drawable.module_competition_icon1);
					}
					else
					{
						ivIcon6.setImageBitmap(null);
					}
				}
				break;

			// Rows from 4 on belong to gv3, four per row. The list index is (row - 1) * 4 + i and
			// the grid tag is (row - 4) * 4 + i. Example: row 4 maps list items 12..15 to gv3
			// positions 0..3, and row 5 maps items 16..19 to positions 4..7. This matches
			// fillGrid3Works, which fills gv3 starting at list item 12.
			default:// 每行四个
			{
				for (int i = 0; i < 4; i++)
				{
					updateGridviewImage((rowindex - 1) * 4 + i, (rowindex - 4) * 4 + i, isDisplay);
				}
			}
			break;
		}
	}

	/**
	 * 当gv组件里的时候
	 * 
	 * @param index
	 *            i在list里的位置
	 * @param tag
	 *            gv根据position设定的tag
	 * @param isDisplay
	 */
	private void updateGridviewImage(int index, int tag, boolean isDisplay)
	{
		// Maps a list index to its grid and looks up the item view by its position tag. Nothing
		// happens if the index is past the list or no view carries that tag yet.
		try
		{
			LinearLayout mContainer = null;
			if (worksList.size() > index)
			{

				// These index ranges must match showWorks: items 1-4 live in gv1, 5-8 in gv2, and
				// 12 and up in gv3. The tag is the item's position inside its own grid, not its
				// list index.
				if (index < 5)
				{
					// gv1 根据tag获取的容器view
					mContainer = (LinearLayout) gv1.findViewWithTag(tag);

				}
				else if (index < 9)
				{
					// gv2 根据tag获取的容器view
					mContainer = (LinearLayout) gv2.findViewWithTag(tag);
				}
				else
				{
					// gv3 根据tag获取的容器view
					mContainer = (LinearLayout) gv3.findViewWithTag(tag);
				}
				// The container is null when the grid has not yet made a view for that position,
				// for example before layout or after the view was reused.
				if (mContainer != null)
				{
					ImageView imgTemp = (ImageView) mContainer.findViewById(R.id.iv_item_icon);
					if (isDisplay)
					{// 如果需要显示,加载显示
						loadImage(worksList.get(index).getIconUrl(), (ImageView) mContainer.findViewById(R.id.iv_item_icon), R.drawable.module_competition_icon3);
					}
					else
					{// 否则清除图片 系统会自动回收bitmap对象
						imgTemp.setImageBitmap(null);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initWidget()
	{
		mPullToRefresh = (PullToRefreshScrollView) findViewById(R.id.sv);
		// The grid layout is inflated into the pull-to-refresh scroll view, which ScrollListener
		// later polls for its scroll offset.
		mScrollView = mPullToRefresh.getRefreshableView();
		View v = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.module_competition_homepagegrid, null);
		mScrollView.addView(v);
		ivOfficial = (TextView) findViewById(R.id.official);
		ivPopularity = (TextView) findViewById(R.id.popularity);
		// The official tab starts selected, which matches the first fetch in initUiResource.
		ivOfficial.setSelected(true);
		ivPopularity.setSelected(false);

		icon1 = (ImageView) findViewById(R.id.icon1);
		icon2 = (ImageView) findViewById(R.id.icon2);

		all = (LinearLayout) findViewById(R.id.all);
		ll1 = (LinearLayout) findViewById(R.id.ll1);

		ivIcon1 = (ImageView) findViewById(R.id.iv_icon1);
		tvUserName1 = (TextView) findViewById(R.id.tv_username1);
		tvWorkname1 = (TextView) findViewById(R.id.tv_workname1);
		tvListernCount = (TextView) findViewById(R.id.tv_listerncount);
		gv1 = (MyGridView) findViewById(R.id.gv1);
		gv2 = (MyGridView) findViewById(R.id.gv2);
		gv3 = (MyGridView) findViewById(R.id.gv_commpetition);

		ll4 = (LinearLayout) findViewById(R.id.ll4);
		ivIcon4 = (ImageView) findViewById(R.id.iv_icon4);
		tvWorkName4 = (TextView) findViewById(R.id.tv_workname4);

		ll5 = (LinearLayout) findViewById(R.id.ll5);
		ivIcon5 = (ImageView) findViewById(R.id.iv_icon5);
		tvWorkName5 = (TextView) findViewById(R.id.tv_workname5);

		ll6 = (LinearLayout) findViewById(R.id.ll6);
		ivIcon6 = (ImageView) findViewById(R.id.iv_icon6);
		tvWorkName6 = (TextView) findViewById(R.id.tv_workname6);

		tbShowButtonLeft(true);
		tbShowImageMiddle(true);

		bottomTitleRl = (RelativeLayout) findViewById(R.id.right_title_rl);
		bottomTitleRl.setVisibility(View.VISIBLE);
		bottomTitleRl.setOnClickListener(this);

		bottomTitleTv = (TextView) findViewById(R.id.right_tv_title);

		fl_content1 = (FrameLayout) ll1.findViewById(R.id.fl_content);
		fl_content4 = (FrameLayout) ll4.findViewById(R.id.fl_content);
		fl_content5 = (FrameLayout) ll5.findViewById(R.id.fl_content);
		fl_content6 = (FrameLayout) ll6.findViewById(R.id.fl_content);

		findViewById(R.id.official_ll).setOnClickListener(this);
		findViewById(R.id.popularity_ll).setOnClickListener(this);
		ll1.setOnClickListener(this);
		ll4.setOnClickListener(this);
		ll5.setOnClickListener(this);
		ll6.setOnClickListener(this);

		gv1.setOnItemClickListener(new MyGv2OnItemClickListener());
		gv2.setOnItemClickListener(new MyGv3OnItemClickListener());
		gv3.setOnItemClickListener(new MyGvOnItemClickListener());
		// When a grid moves an item view to its scrap heap, the bitmap is dropped so reused views
		// do not keep old images in memory; the other two grids do the same below.
		gv3.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view)
			{
				try
				{
					ImageView imageView = (ImageView) view.findViewById(R.id.iv_item_icon);
					// 移除图片
					if (imageView != null)
					{
						imageView.setImageBitmap(null);
					}
				}
				catch (Exception e)
				{
					LogManager.logEx(e);
				}
			}
		});
		gv1.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view)
			{
				try
				{
					ImageView imageView = (ImageView) view.findViewById(R.id.iv_item_icon);
					// 移除图片
					if (imageView != null)
					{
						imageView.setImageBitmap(null);
					}
				}
				catch (Exception e)
				{
					LogManager.logEx(e);
				}
			}
		});
		gv2.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view)
			{
				try
				{
					ImageView imageView = (ImageView) view.findViewById(R.id.iv_item_icon);
					// 移除图片
					if (imageView != null)
					{
						imageView.setImageBitmap(null);
					}
				}
				catch (Exception e)
				{
					LogManager.logEx(e);
				}
			}
		});
	}

	/**
	 * 根据用户选择切换调用不同接口
	 */
	public int curTab = 0;

	public int getCurTab()
	{
		return curTab;
	}

	public void setCurTab(int curTab)
	{
		this.curTab = curTab;
	}

	/**
	 * ScrollListener results and TimerThread messages are both sent to whatever mHandler holds, so
	 * replacing it changes where they go.
	 */
	public Handler getmHandler()
	{
		return mHandler;
	}

	public void setmHandler(Handler mHandler)
	{
		this.mHandler = mHandler;
	}

	/**
	 * Sets the city label, reads the screen size, builds the adapters, hooks up pull-to-refresh,
	 * starts the first fetch, sizes the tiles from the screen width and starts the timer thread.
	 * An exception at any step skips the steps after it.
	 */
	private void initUiResource()
	{
		try
		{

			manager = new PreferencesManager(this);

			String cityName = manager.getCityName("");
			String cityCode = manager.getCityCode("");
			if (StringUtil.isNullOrEmpty(cityName) || StringUtil.isNullOrEmpty(cityCode))
			{
				bottomTitleTv.setText("全国");
			}
			else
			{
				// Long names are cut to three characters plus an ellipsis. Example: a
				// five-character name shows its first three characters followed by "...".
				if (cityName.length() <= 4)
				{
					bottomTitleTv.setText(cityName);
				}
				else
				{
					bottomTitleTv.setText(new StringBuilder(cityName.substring(0, 3)).append("...").toString());
				}
			}

			readScreenSize();
			worksList = new ArrayList<HomePageBean>();

			initAdapter();

			// A refresh clears the current data and images, marks the page as not current so the
			// timer stays quiet, and fetches page 1 again for the tab in curTab.
			mPullToRefresh.setOnRefreshListener(new PullToRefreshBaseNew.OnRefreshListener() {

				@Override
				public void onRefresh()
				{
					mPullToRefresh.setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
					isRefreshing = true;
					mPullToRefresh.setRefreshing(isRefreshing);
					clearMessage();
					isCurPage = false;
					startIndex = 1;
					getWorksListFormService(curTab, startIndex);
				}
			});

			startIndex = 1;
			// The first fetch passes the official tab's view id directly, while curTab stays 0
			// until a tab is tapped.
			getWorksListFormService(R.id.official_ll, startIndex);
			// The large tile is half the screen width and square; ll4 and ll5 are quarter-width
			// squares, and ll6 is half-wide, so the three tiles together span the screen width.
			int imgWidth1 = screenWidth / 2;
			ViewGroup.LayoutParams paraLL = ll1.getLayoutParams();
			paraLL.height = imgWidth1;
			paraLL.width = imgWidth1;
			ll1.setLayoutParams(paraLL);

			int imgWidth2 = screenWidth / 4;
			ViewGroup.LayoutParams paraLL4 = ll4.getLayoutParams();
			paraLL4.height = imgWidth2;
			paraLL4.width = imgWidth2;

			ll4.setLayoutParams(paraLL4);

			ViewGroup.LayoutParams paraLL5 = ll5.getLayoutParams();
			paraLL5.height = imgWidth2;
			paraLL5.width = imgWidth2;

			ll5.setLayoutParams(paraLL5);

			ViewGroup.LayoutParams paraLL6 = ll6.getLayoutParams();
			paraLL6.height = imgWidth2;
			paraLL6.width = imgWidth1;

			ll6.setLayoutParams(paraLL6);

			// Matches the quarter-width tiles and grid cells, so a scroll of y pixels spans about
			// y / imageHeight rows.
			imageHeight = screenWidth / 4;

			// TimerThread sleeps six seconds between messages and sends them only while isCurPage
			// is true.
			TimeThread = new Thread(new TimerThread());
			TimeThread.start();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 初始化adapter
	 */
	private void initAdapter()
	{
		// Each grid gets its own adapter, and the fill methods later give each one a separate
		// sublist of worksList.
		adapter1 = new HomePageAdapter(HomePage.this, screenWidth, 1);
		gv1.setAdapter(adapter1);
		adapter2 = new HomePageAdapter(HomePage.this, screenWidth, 5);
		gv2.setAdapter(adapter2);

		adapter3 = new HomePageAdapter(HomePage.this, screenWidth, 13);
		gv3.setAdapter(adapter3);
	}

	/**
	 * 从接口取数据
	 */

	private void getWorksListFormService(int curTab, int startIndex)
	{
		try
		{
			// The code is read from preferences on every call, so a city saved in onActivityResult
			// takes effect on the next fetch.
			cityCode = manager.getCityCode("");
			// 调用参数
			ContentValues request = HomePageManager.getCompetitionParams(cityCode, curTab, PAGESIZE, startIndex);
			ResponseJsonClient.post(CompetitionConstants.INTERFACE_GET_WORKSLIST, request, true, new JsonHttpResponseHandler() {

				@Override
				public void onStart()
				{
					showsLoading("正在加载...");
					super.onStart();
				}

				@Override
				public void onSuccess(JSONObject response)
				{

					// The raw response is kept so that a failed request or onResume can rebuild
					// the page without the network.
					strCacheData = response.toString();
					addWorksListToUI(response);
					super.onSuccess(response);
				}

				@Override
				public void onCache(String response)
				{
					super.onCache(response);
				}

				@Override
				public void onFinish()
				{
					// The loading dialog is closed on both success and failure; the refresh state
					// is reset only when a pull-to-refresh started the request.
					hidesLoading();
					// 刷新停止
					if (isRefreshing)
					{
						mPullToRefresh.onRefreshComplete();
						isRefreshing = false;
						isCurPage = true;
					}
					super.onFinish();
				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse)
				{
					try
					{
						if (errorResponse != null)
						{
							String error = errorResponse.getString("notice");
							if (!StringUtil.isNullOrEmpty(error))
							{
								showMsg(error);
							}
						}

						// 读取缓存
						if (!StringUtil.isNullOrEmpty(strCacheData))
						{
							// After showing the server's notice, if any, the page is rebuilt from
							// the last successful response, if one was cached.
							JSONObject jCache = new JSONObject(strCacheData);
							addWorksListToUI(jCache);
						}
					}
					catch (Exception e2)
					{
						e.printStackTrace();
					}
					super.onFailure(e, errorResponse);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A parse result of null shows the analyse-failed message. A result that is not succeeded is
	 * only logged and leaves the old list in place. Otherwise the list is replaced and both layout
	 * and images are refreshed.
	 */
	private void addWorksListToUI(JSONObject response)
	{
		try
		{
			HomePageManager homePageManager = new HomePageManager();

			HomePageManager.Result result = homePageManager.parseJson(response);

			if (result != null)
			{
				if (result.isSucceed())
				{
					worksList.clear();
					worksList.addAll(result.getWorksList());

					if (worksList != null && worksList.size() > 0)
					{
						all.setVisibility(View.VISIBLE);
						Handler handler = new Handler();
						// The scroll back to the top is posted with a 5 ms delay rather than run
						// directly.
						handler.postDelayed(new Runnable() {

							@Override
							public void run()
							{
								mScrollView.scrollTo(0, 0);
							}
						}, 5);
						showWorks(worksList);
					}
					else
					{
						// An empty result hides every section.
						all.setVisibility(View.GONE);
						ll1.setVisibility(View.INVISIBLE);
						fl_content1.setVisibility(View.GONE);// 当前位置的view内容隐藏
						fl_content4.setVisibility(View.GONE);
						fl_content5.setVisibility(View.GONE);
						fl_content6.setVisibility(View.GONE);
						gv1.setVisibility(View.GONE);
						gv2.setVisibility(View.GONE);
						ll4.setVisibility(View.INVISIBLE);
						ll5.setVisibility(View.INVISIBLE);
						ll6.setVisibility(View.INVISIBLE);
						gv3.setVisibility(View.GONE);
					}
					// Runs even for an empty list: updateImageByRow returns at once when worksList
					// is empty. The 200 ms delay leaves time for the grids to build the item views
					// that updateGridviewImage finds by tag.
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run()
						{
							updateUI(0, true);
						}
					}, 200);

				}
				else
				{
					// A failed parse keeps whatever worksList held before.
					LogUtil.d(result.getNotice());
				}
			}
			else
			{
				showMsg(getResources().getString(R.string.analyse_data_failed));
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Only indexes 0, 1, 5, 9, 10, 11 and those above 11 trigger work. Each step reveals the next
	 * section and hides the later ones, so the final visibility depends on list length. Example: 7
	 * items leaves ll1, gv1 and gv2 showing, with the tiles and gv3 hidden; 10 items also shows
	 * ll4 and hides gv3.
	 */
	private void showWorks(List<HomePageBean> worksList)
	{
		try
		{
			for (int i = 0; i < worksList.size(); i++)
			{
				if (i == 0)
				{
					ll1.setVisibility(View.VISIBLE);
					fl_content1.setVisibility(View.VISIBLE);
					fl_content4.setVisibility(View.GONE);
					fl_content5.setVisibility(View.GONE);
					fl_content6.setVisibility(View.GONE);
					gv1.setVisibility(View.GONE);
					gv2.setVisibility(View.GONE);
					ll4.setVisibility(View.INVISIBLE);
					ll5.setVisibility(View.INVISIBLE);
					ll6.setVisibility(View.INVISIBLE);
					gv3.setVisibility(View.INVISIBLE);
					showFirstWork();
				}
				else if (i == 1)
				{
					gv1.setVisibility(View.VISIBLE);
					fl_content4.setVisibility(View.GONE);
					fl_content5.setVisibility(View.GONE);
					fl_content6.setVisibility(View.GONE);
					gv2.setVisibility(View.GONE);
					ll4.setVisibility(View.INVISIBLE);
					ll5.setVisibility(View.INVISIBLE);
					ll6.setVisibility(View.INVISIBLE);
					gv3.setVisibility(View.INVISIBLE);
					fillGrid1Works();
				}
				else if (i == 5)
				{
					gv2.setVisibility(View.VISIBLE);
					fl_content4.setVisibility(View.GONE);
					fl_content5.setVisibility(View.GONE);
					fl_content6.setVisibility(View.GONE);
					ll4.setVisibility(View.INVISIBLE);
					ll5.setVisibility(View.INVISIBLE);
					ll6.setVisibility(View.INVISIBLE);
					gv3.setVisibility(View.INVISIBLE);
					fillGrid2Works();
				}
				else if (i == 9)
				{
					ll4.setVisibility(View.VISIBLE);
					fl_content4.setVisibility(View.VISIBLE);
					fl_content5.setVisibility(View.GONE);
					fl_content6.setVisibility(View.GONE);
					ll5.setVisibility(View.INVISIBLE);
					ll6.setVisibility(View.INVISIBLE);
					gv3.setVisibility(View.GONE);
					showRowWork("work10");
				}
				else if (i == 10)
				{
					ll5.setVisibility(View.VISIBLE);
					fl_content5.setVisibility(View.VISIBLE);
					fl_content6.setVisibility(View.GONE);
					ll6.setVisibility(View.INVISIBLE);
					gv3.setVisibility(View.GONE);
					showRowWork("work11");

				}
				else if (i == 11)
				{
					ll6.setVisibility(View.VISIBLE);
					fl_content6.setVisibility(View.VISIBLE);
					gv3.setVisibility(View.GONE);
					showRowWork("work12");
				}
				else if (i > 11)
				{
					// This branch runs once per item above index 11, and each run rebuilds gv3's
					// whole list.
					gv3.setVisibility(View.VISIBLE);
					fillGrid3Works();
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 根据接口取出第一个
	 */
	private void showFirstWork()
	{
		try
		{

			// Fills the large tile's text; the listened count is followed by "人".
			HomePageBean worksBean1 = worksList.get(0);
			tvWorkname1.setText(worksBean1.getWorksName());
			tvUserName1.setText(worksBean1.getNickName());
			tvListernCount.setText(new StringBuilder(String.valueOf(worksBean1.getListenedCount())).append("人").toString());

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 根据接口取出第一个gridview
	 */
	private void fillGrid1Works()
	{
		try
		{
			// The adapter is updated only if there was at least one item, so an empty slice leaves
			// the adapter's previous list in place.
			List<HomePageBean> worksList1 = new ArrayList<HomePageBean>();
			worksList1.clear();
			// List items 1..4, as many as there are.
			for (int i = 1; i <= 4 && i < worksList.size(); i++)
			{
				worksList1.add(worksList.get(i));
			}
			if (worksList1 != null && worksList1.size() > 0)
			{
				adapter1.setWorksList(worksList1);
				adapter1.notifyDataSetChanged();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 根据接口取出第二个gridview
	 */
	private void fillGrid2Works()
	{
		try
		{
			List<HomePageBean> worksList2 = new ArrayList<HomePageBean>();
			worksList2.clear();

			// Takes list items 5..8, as many as exist, which matches gv2 clicks opening position +
			// 5.
			for (int i = 5; i <= 8 && i < worksList.size(); i++)
			{
				worksList2.add(worksList.get(i));
			}
			if (worksList2 != null && worksList2.size() > 0)
			{
				adapter2.setWorksList(worksList2);
				adapter2.notifyDataSetChanged();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 根据接口取出下面三个linerlayout
	 * 
	 * @param flag
	 */
	private void showRowWork(String flag)
	{

		try
		{

			// Each flag picks a fixed list index: work10, work11 and work12 map to 9, 10 and 11.
			// showWorks calls it only once the list has reached that index.
			HomePageBean worksBean = null;

			if ("work10".equals(flag))
			{
				worksBean = worksList.get(9);
				tvWorkName4.setText(worksBean.getWorksName());
			}
			else if ("work11".equals(flag))
			{
				worksBean = worksList.get(10);
				tvWorkName5.setText(worksBean.getWorksName());
			}
			else if ("work12".equals(flag))
			{
				worksBean = worksList.get(11);
				tvWorkName6.setText(worksBean.getWorksName());
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 根据接口取出第三个gridview
	 */
	private void fillGrid3Works()
	{
		try
		{
			List<HomePageBean> worksList3 = new ArrayList<HomePageBean>();
			worksList3.clear();
			// gv3 gets items 12 to the end, so gv3 position p is list item p + 12. Clicks and
			// updateImageByRow both rely on this.
			for (int i = 12; i < worksList.size(); i++)
			{
				worksList3.add(worksList.get(i));
			}
			if (worksList3 != null && worksList3.size() > 0)
			{
				adapter3.setWorksList(worksList3);
				adapter3.notifyDataSetChanged();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Opens the city picker; the chosen city comes back through onActivityResult with
			// FLAG_CITY.
			case R.id.right_title_rl:
				Intent i = new Intent(HomePage.this, CityPage.class);
				i.putExtra("source", 1);
				startActivityForResult(i, CompetitionConstants.FLAG_CITY);
				break;
			case R.id.official_ll:
				clearMessage();
				clearTabSelected();
				// curTab keeps the tapped tab's view id, which later refreshes and city changes
				// send again.
				curTab = R.id.official_ll;
				ivOfficial.setSelected(true);
				// 0 and 8 are the framework values for VISIBLE and GONE; the icons of the two tabs
				// swap.
				icon1.setVisibility(0);
				icon2.setVisibility(8);
				// 请求参数
				getWorksListFormService(curTab, startIndex);

				break;
			case R.id.popularity_ll:
				clearMessage();
				clearTabSelected();
				ivPopularity.setSelected(true);
				icon1.setVisibility(8);
				icon2.setVisibility(0);
				curTab = R.id.popularity_ll;
				// 请求参数
				getWorksListFormService(curTab, startIndex);

				break;
			case R.id.ll1:
				// The check is only for a non-empty list; a list too short for the tile's index
				// makes startPlayPage's get throw, which is caught, so nothing opens.
				if (worksList != null && worksList.size() > 0)
				{
					startPlayPage(0);
				}
				break;
			case R.id.ll4:
				if (worksList != null && worksList.size() > 0)
				{
					startPlayPage(9);
				}
				break;
			case R.id.ll5:
				if (worksList != null && worksList.size() > 0)
				{
					System.out.println("onclick 5......");
					startPlayPage(10);
				}
				break;
			case R.id.ll6:
				if (worksList != null && worksList.size() > 0)
				{
					startPlayPage(11);
				}
				break;
		}
	}

	/**
	 * Records when PlayActivity was last started from this page.
	 */
	private long second;

	private void clearTabSelected()
	{
		ivOfficial.setSelected(false);
		ivPopularity.setSelected(false);
	}

	/**
	 * gridview的每个Item的点击事件
	 * 
	 * @param position
	 */
	private void startPlayPage(int position)
	{
		try
		{
			// Passes the chosen item's account and works ids to PlayActivity; the position is
			// always a list index, not a grid position.
			if (worksList != null && worksList.size() > 0)
			{
				Intent intent = new Intent(HomePage.this, PlayActivity.class);
				intent.putExtra("accountId", worksList.get(position).getAccountId());
				intent.putExtra("worksId", worksList.get(position).getWorksId());
				startActivity(intent);
				second = System.currentTimeMillis();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 清除数据
	private void clearMessage()
	{
		try
		{
			// With a refresh flag, each call clears the whole old window, so images go before the
			// data they point to. While displayRowIndex is still -100 the loop does not run.
			for (int i = 0; i < displayRowIndex + displayRows; i++)
			{
				releaseImage(i, true);
			}
			if (worksList == null || worksList.size() <= 0)
			{
				return;
			}
			// worksList is cleared in place, so the showWorks list and every reader see the same
			// empty list until the next response fills it.
			worksList.clear();
			if (adapter1 != null && adapter1.getCount() != 0)
			{
				// These are the adapters' own lists, built in fillGrid1Works, fillGrid2Works and fillGrid3Works,
				// so clearing them does not touch worksList.
				adapter1.getWorksList().clear();
				adapter1.notifyDataSetChanged();
			}
			if (adapter2 != null && adapter2.getCount() != 0)
			{
				adapter2.getWorksList().clear();
				adapter2.notifyDataSetChanged();
			}
			if (adapter3 != null && adapter3.getCount() != 0)
			{
				adapter3.getWorksList().clear();
				adapter3.notifyDataSetChanged();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 获取屏幕高宽
	 */
	private void readScreenSize()
	{
		try
		{
			WindowManager wm = this.getWindowManager();
			Display display = wm.getDefaultDisplay();
			// These sizes drive all tile widths, imageHeight and displayRows.
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 加载图片
	 */
	private void loadImage(String url, final ImageView img, int defaultResourceId)
	{
		// The callback sets the bitmap on the same view that was passed in, so a reused grid view
		// can receive a bitmap from an earlier request.
		asyncImageLoader.loadDrawable(img, defaultResourceId, defaultResourceId, url, true, new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Bitmap imageDrawable)
			{
				img.setImageBitmap(imageDrawable);
			}
		});
	}

	/**
	 * 显示加载对话框
	 */
	public void showsLoading(String msgStr)
	{
		// Each call makes a new dialog and replaces the field, and hidesLoading dismisses only the
		// dialog in the field.
		dialog = new ProgressDialog(this);
		dialog.setMessage(msgStr);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 隐藏加载对话框
	 * 
	 */
	public void hidesLoading()
	{
		try
		{
			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Returns a value from the smaller bound up to, but not including, the larger one. Example:
	 * (3, 7) or (7, 3) gives 3..6.
	 */
	public static int generateRandom(int a, int b)
	{
		int result = 0;
		try
		{
			if (a > b)
			{
				result = new Random().nextInt(a - b) + b;
			}
			else
			{
				result = new Random().nextInt(b - a) + a;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				// Equal bounds make nextInt(0) throw; result is still 0 here, so the method
				// returns a. Example: (5, 5) returns 5.
				result = a + result;
			}
			catch (Exception e2)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	private void gotoEntryPage()
	{
		Intent intent = new Intent(HomePage.this, EntryPage.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			try
			{
				// For request code 13, EntryPage opens only if Constants.userId is non-empty.
				if (requestCode == 13)
				{
					if (!StringUtil.isNullOrEmpty(Constants.userId))
					{
						gotoEntryPage();
					}
				}

				if (requestCode == CompetitionConstants.FLAG_CITY)
				{
					String cityName = data.getStringExtra("cityName");
					String cityCode = data.getStringExtra("cityCode");
					// A missing name or code resets to the nationwide label and stored code "010";
					// either way the page clears and fetches again.
					if (StringUtil.isNullOrEmpty(cityName) || StringUtil.isNullOrEmpty(cityCode))
					{

						bottomTitleTv.setText("全国");
						manager.setCityName("全国");
						manager.setCityCode("010");
						clearMessage();
						getWorksListFormService(curTab, startIndex);
					}
					else
					{
						if (cityName.length() <= 4)
						{
							bottomTitleTv.setText(cityName);
						}
						else
						{
							bottomTitleTv.setText(new StringBuilder(cityName.substring(0, 3)).append("...").toString());
						}
						manager.setCityName(cityName);
						manager.setCityCode(cityCode);
						clearMessage();
						getWorksListFormService(curTab, startIndex);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * gv3 position p opens list item p + 12.
	 */
	private class MyGvOnItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (worksList != null && worksList.size() > 0)
			{
				startPlayPage(position + 12);
			}
		}

	}

	/**
	 * Attached to gv1: position p opens list item p + 1.
	 */
	private class MyGv2OnItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (worksList != null && worksList.size() > 0)
			{
				startPlayPage(position + 1);
			}
		}

	}

	/**
	 * Attached to gv2: position p opens list item p + 5.
	 */
	private class MyGv3OnItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (worksList != null && worksList.size() > 0)
			{
				startPlayPage(position + 5);
			}
		}

	}

	/**
	 * Last successful response as text; it stays empty until the first success, so a new
	 * JSONObject built from it throws, which is caught.
	 */
	String strCacheData = "";

	@Override
	protected void onResume()
	{
		isCurPage = true;

		// displayRowIndex is above -1 only after updateUI has run once, so the first resume after
		// onCreate does not rebuild from the cache; later resumes redraw after 200 ms.
		if (displayRowIndex > -1)
		{
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run()
				{
					try
					{
						JSONObject jCache = new JSONObject(strCacheData);
						addWorksListToUI(jCache);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}, 200);
		}

		super.onResume();
	}

	@Override
	public void onPause()
	{
		// Stops timer messages, then clears the current window's images 300 ms later so the next
		// screen can use the memory.
		isCurPage = false;
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run()
			{
				try
				{
					releaseImage(displayRowIndex, true);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}, 300);

		super.onPause();
	}

	/**
	 * Read by TimerThread on its own thread and written on the main thread.
	 */
	private boolean isCurPage = true;

	/**
	 * -100 means nothing is displayed yet; otherwise it is the top row of the loaded window.
	 */
	int displayRowIndex = -100;// 当前能显示的行
	int displayRows = 5;// 显示的行数(动态)
	/**
	 * Extra rows kept loaded above and below the visible window.
	 */
	int moreSize = 1;// 提前加载行调

	/**
	 * Created with the activity, so messages from the scroll and timer threads are handled on the
	 * main thread, where updateUI may touch views. Message 81 carries the settled row in arg1.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 81:
					updateUI(msg.arg1, false);
					break;
				default:
					break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Detects the end of a scroll by polling, since the scroll view reports no scroll-stop event
	 * here.
	 */
	class ScrollListener
	{
		ScrollView scrollView;
		Context context;
		int lastY = 0;
		int currentY = 0;
		boolean isScrolling = false;
		boolean isTouching = false;
		ScrollListenerCallBack callBack;
		Thread threadTimer;

		public ScrollListener(Context context, ScrollView scrollView, ScrollListenerCallBack callBack)
		{
			this.scrollView = scrollView;
			this.context = context;
			this.callBack = callBack;

			threadTimer = new Thread(timerRun);
			lastY = scrollView.getScrollY();
			currentY = lastY;
			scrollView.setOnTouchListener(onTouchListener);
		}

		/**
		 * Returning false lets the scroll view still handle the touch. isTouching becomes false
		 * only on ACTION_UP, so a held finger never counts as stopped.
		 */
		View.OnTouchListener onTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				isTouching = true;

				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						isTouching = true;
						break;
					case MotionEvent.ACTION_UP:
						isTouching = false;
						break;
					case MotionEvent.ACTION_MOVE:

					default:
						break;
				}
				return false;
			}
		};

		public void start()
		{
			threadTimer.start();
		}

		Runnable timerRun = new Runnable() {

			@Override
			public void run()
			{
				try
				{
					while (true)
					{
						Thread.sleep(100);

						if (callBack == null)
						{
							continue;
						}

						// Every 100 ms, an offset that has not changed while no finger is down,
						// after some movement, counts as a stop and fires onScrolled once. Any
						// change updates lastY and reports onScrolling.
						if (lastY == scrollView.getScrollY() && !isTouching)
						{// 停止看作产生滚动结果
							if (isScrolling)
							{// 已经处于滚动中
								callBack.onScrolled(lastY);
								isScrolling = false;
							}
						}
						else
						{// 滚动中
							isScrolling = true;
							lastY = scrollView.getScrollY();
							callBack.onScrolling(lastY);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};

		/**
		 * Interrupting the thread breaks its sleep with an exception, which ends the loop.
		 */
		public void release()
		{
			try
			{
				threadTimer.interrupt();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	ScrollListenerCallBack scrollListenerCallBack = new ScrollListenerCallBack() {

		@Override
		public void onScrolling(int y)
		{
			printLog("onScrolling:" + y);
		}

		@Override
		public void onScrolled(int y)
		{
			try
			{
				// Called on the polling thread, so the row is sent to mHandler. Example: y = 800
				// with imageHeight 270 gives row 2.
				int row = y / imageHeight;

				Message msg = Message.obtain();
				msg.what = 81;
				msg.arg1 = row;
				mHandler.sendMessage(msg);
				printLog("---onScrolled:" + y);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	ScrollListener scrollListener;

	/**
	 * Both polling threads run endless loops, so they must be interrupted here or they keep
	 * running after the activity is gone.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			TimeThread.interrupt();
			if (scrollListener != null)
			{
				scrollListener.release();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Both callbacks run on ScrollListener's polling thread, not the main thread.
	 */
	public abstract class ScrollListenerCallBack
	{

		public abstract void onScrolled(int y);

		public abstract void onScrolling(int y);

	}

	// ----------------------- time------------------
	class TimerThread implements Runnable
	{
		/**
		 * Wakes every six seconds and sends message 18 only while the page is current; an
		 * interrupt ends the loop.
		 */
		@Override
		public void run()
		{
			try
			{
				while (true)
				{
					Thread.sleep(6000);

					if (isCurPage)
					{
						Message message = Message.obtain();
						message.what = 18;
						mHandler.sendMessage(message);
					}
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

}
