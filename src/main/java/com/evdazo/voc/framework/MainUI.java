/*
 * Runs the app's home screen. onCreate measures the screen, then initResource inflates the body,
 * and initCover builds it in a fixed order: the default cover matrix, the endless cover pager, the
 * cover request, and then the tiles, grid, activity text and message ticker. The request callbacks
 * fill mCoverList, and MyPagerAdapter reads it, mapping an effectively endless page count onto the
 * list. A background thread and mHandler share listMsg and msgIndex to rotate system messages
 * every eight seconds while the activity is not paused. A broadcast receiver refreshes the
 * unread-message tip, and onClick routes the tile, toolbar and ticker clicks to other screens.
 */
package com.evdazo.voc.framework;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.module.competition.CompetitionConstants;
import com.evdazo.voc.module.competition.EntryPage;
import com.evdazo.voc.module.competition.HomePageAdapter;
import com.evdazo.voc.module.competition.HomePageBean;
import com.evdazo.voc.module.competition.HomePageManager;
import com.evdazo.voc.module.cover.HomeCorverActivity;
import com.evdazo.voc.module.cover.viewflow.CirclePageIndicator;
import com.evdazo.voc.module.more.SearchActivity;
import com.evdazo.voc.module.rank.RankConstants;
import com.evdazo.voc.module.rank.RankListBean;
import com.evdazo.voc.module.rank.RankListManager;
import com.evdazo.voc.module.user.HomePage;
import com.evdazo.voc.module.user.LoginActivity;
import com.evdazo.voc.module.user.NDataBase;
import com.evdazo.voc.module.user.NotificationBean;
import com.evdazo.voc.utils.AsyncImageLoader;
import com.evdazo.voc.utils.FileDownLoad;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;
import com.evdazo.voc.utils.view.ConfirmDialog;
import com.evdazo.voc.utils.view.CustomImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainUI extends BaseActivity implements View.OnClickListener{

	/**
	 * Message codes for mHandler. Only MSG_CREATED_ACTIVITY and MSG_SHOWMESSAGE have their own
	 * case there; the download codes fall to the default branch and are ignored.
	 */
	public static final int MSG_CREATED_ACTIVITY = 11;
	public static final int MSG_DOWLOADNOTIFY = 12;
	public static final int MSG_DOWLOADSUCESS = 13;
	public static final int MSG_DOWLOADFAIL = 14;
	public static final int MSG_SHOWMESSAGE = 15;
	
	/***
	 * 页面装载等待框
	 */
	ProgressDialog loadingDialog = null;
	ProgressBar homeProgres = null;
	public int screenWidth;//屏幕的宽
	public int screenHeight;//屏幕的高
	FrameLayout flPanel = null;
	private static int bottomeBarHeight = 0 ;

	/**** 登录控制器 */
	protected boolean isSign = false;
	protected boolean isRestored;
	private NDataBase db = null;
	
	/**
	 * Set in onPause and cleared in onResume. threadMsg reads it so the ticker posts no updates
	 * while the screen is hidden.
	 */
	private boolean isPause = false;
	
	/**
	 * The log tag is taken from HomeCorverActivity, so log lines from this activity appear under
	 * that class name.
	 */
	private final String TAG = HomeCorverActivity.class.getSimpleName();
	
    private ViewPager mViewPager;
    private MyPagerAdapter mAdapter;
    private CirclePageIndicator mIndicator;
    
    /**
     * 默认的Matrix
     */
    private Matrix mDefaultMatrix;
    
    private View bodyView;
	
	
	/**
	 * Tile sizes in pixels, computed in initOtherView from screenWidth.
	 */
	private int  layoutSizeBig , layoutSizeSmall  ;//layout的宽高
	GridView  gv;
	
	private View mainTuijianLayout ;//今日推荐
	private View mainActivityLayout ;//活动专区
	private View mainHereLayout ;//大家都在这
	private View mainSettingLayout ;//玩票设置
	

	private TextView actionMsgTv;
	TextView actionCountTv;
	private CustomImageView mainMsgIv;
	private TextSwitcher mainMsgTv;
	
	private static final String intent_notifyflag ="intent_notifyflag";
	private static final String intent_notifyresult ="intent_notifyresult";
	private NotificationManager notificationManager;
	private Notification notif;
	
	private String versionPath ;//升级文件的保存路径
	String notifyVerionDownloadurl;
		
	/**
	 * Cover entries shown by the pager. The request callbacks in loadData replace the whole list.
	 * It starts empty, so the pager reports zero pages until data arrives.
	 */
	List<CoverListBean> mCoverList = new ArrayList<CoverListBean>();
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preManager = new PreferencesManager(getApplicationContext());
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getResources().getText(R.string.loadingui));
		// Screen width and height are read before setContentView and initResource because the
		// pager, tile and matrix sizes all derive from screenWidth.
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		 setContentView(R.layout.framework_mainlayout );
		initResource();
	}
	@Override
	protected void onPause() {
		isPause = true;
		super.onPause();
	}
	@Override
	protected void onResume() {
		isPause = false;
		super.onResume();
	}
	/**
	 * Reacts only to RESULT_OK. After the REQUEST_CODE_LOGIN flow it opens the user home page;
	 * after the login started from the settings tile with request code 13 it opens EntryPage.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE_LOGIN:
				Intent intent = new Intent(MainUI.this, HomePage.class);
				startActivity(intent);
				break;
			case 13:
				intent = new Intent(MainUI.this, EntryPage.class);
				startActivity(intent);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private BroadcastReceiver bReceiver;
	/**
	 * Runs on the main thread, so threadMsg and the download code post messages here instead of
	 * touching views themselves.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CREATED_ACTIVITY:
				homeProgres.setVisibility(View.GONE);
				break;
			// Carries progress figures in its Bundle under download_size and total; here they are
			// only stored in the notify fields.
			case 101:
				Bundle b = msg.getData();
				notifyDownloadSize=b.getLong("download_size");
				notifyTotalSize=b.getLong("total");				
				break;
			// Posted by threadMsg. Advances the ticker by one message without reloading the list.
			case MSG_SHOWMESSAGE:
				loadMsgData(false);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	NDataBase userDb;
	List<NotificationBean> listMsg ;
	String msgTitle = "系统消息: ";
	int msgIndex =-1 ;
	/**
	 * Ticker loop. Whenever listMsg is null or empty it reloads messages from userDb, then asks
	 * the handler to show the next one and sleeps eight seconds. userDb must be assigned before
	 * start, which initOtherView does. When onDestroy interrupts the thread, the sleep throws and
	 * the catch ends the loop.
	 */
	Thread threadMsg = new Thread(new Runnable() {
		
		@Override
		public void run() {
			try {
				while (true) {
					if(listMsg==null||listMsg.size()<1){
						listMsg = userDb.getMsgFromDB(20,0,0,"1",false);
					}
					// While paused the loop keeps running but posts nothing, so the ticker stays
					// on its current text.
					if(!isPause)mHandler.sendEmptyMessage(MSG_SHOWMESSAGE);
					Thread.sleep(8000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});
	
	
	@Override
	protected void onDestroy() {
		try {
			// Interrupting the thread and unregistering the receiver can throw, for example if the
			// receiver was never registered. The exception is swallowed so super.onDestroy still
			// runs.
			threadMsg.interrupt();
			unregisterReceiver(bReceiver);
		} catch (Exception e) {}
		super.onDestroy();
	}
	
	/**
	 * Formats a byte count as megabytes with two decimals. For example, 1572864 bytes gives 1.5
	 * and returns "1.50M".
	 */
	private String getSize(long len) {
		DecimalFormat df = new DecimalFormat("0.00");
		double result = len * 1.0 / 1024.0 / 1024.0;
		String s = String.valueOf(df.format(result));
		return s + "M";
	}
	
	/**
	 * Inflates the body into the sliding_content frame and builds it. A failure there is only
	 * logged, and the broadcast receiver is registered either way.
	 */
	protected void initResource() {
		try {
			
			flPanel = (FrameLayout) findViewById(R.id.sliding_content);
			bodyView = LayoutInflater.from(this).inflate(R.layout.framework_mainlayout_body, null);
			flPanel.addView(bodyView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			initCover();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		setBroadCast();
	}
	/**
	 * getDefaultCoverImage sets mDefaultMatrix, which instantiateItem later uses for pages whose
	 * image is not cached. initOtherView finds its views before it starts the message thread and
	 * reads the cached lists.
	 */
	private void initCover(){
		getDefaultCoverImage();
    	initViewPager();
		loadData();
		initOtherView();
	}
	private void initOtherView(){
		gv = (GridView)this.findViewById(R.id.gv_recommend);
		
		int paddingValue = (int) getResources().getDimension(R.dimen.main_layout_padding);
		// Two big columns share the width with three paddings, and a small tile is half of a big
		// one minus a padding. For example, screenWidth 720 and padding 20 give big (720 - 60) / 2
		// = 330, small (330 - 20) / 2 = 155 and grid 165, all by integer division.
		layoutSizeBig = (screenWidth - paddingValue * 3)   /  2  ;
		layoutSizeSmall = (layoutSizeBig - paddingValue)  / 2  ;
		layoutSizeGrid = layoutSizeBig / 2;
		
		mainTuijianLayout =  findViewById(R.id.frame_main_tuijian_rl);
		setLayoutSize(mainTuijianLayout , layoutSizeBig, layoutSizeBig);
		mainTuijianLayout.setOnClickListener(this);
		
		mainActivityLayout =  findViewById(R.id.frame_main_activity_rl); 
		setLayoutSize(mainActivityLayout ,  layoutSizeBig, layoutSizeSmall);
		mainActivityLayout.setOnClickListener(this);
		
		mainHereLayout =  findViewById(R.id.frame_main_here_rl);
		setLayoutSize(mainHereLayout,  layoutSizeSmall, layoutSizeSmall);
		mainHereLayout.setOnClickListener(this);
		
		mainSettingLayout =  findViewById(R.id.frame_main_setting_rl);
		setLayoutSize(mainSettingLayout,  layoutSizeSmall, layoutSizeSmall);
		mainSettingLayout.setOnClickListener(this);
		
		findViewById(R.id.main_search_song_autotv).setOnClickListener(this);


//		初始化Gridview
		setLayoutSize(gv,  layoutSizeGrid, layoutSizeGrid);
		// Any grid item click is forwarded as a click on the GridView itself, whose id
		// gv_recommend opens the competition home page in onClick.
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClick(parent);
			}
		});
		
		// The tb helpers are inherited from BaseActivity. The left toolbar button becomes the
		// message button, and it and the middle and right images all route to onClick.
		mainMsgIv = tbGetButtonLeft();
		mainMsgIv.setImageResource(R.drawable.frame_bottom_icon_message);
		mainMsgIv.setOnClickListener(this);
		
		tbShowImageMiddle(true);
		tbGetImageMiddle().setOnClickListener(this);
		
		tbShowImageRight(true);
		tbGetImageRight().setOnClickListener(this);
		
		actionMsgTv = (TextView)findViewById(R.id.main_activity_msg);
		actionCountTv = (TextView)findViewById(R.id.main_activity_count);
		
		mainMsgTv = (TextSwitcher)findViewById(R.id.main_msg_tv);
		// The factory builds the views the switcher alternates between. Each shows at most three
		// lines, which is why loadMsgData flattens line breaks.
		mainMsgTv.setFactory(new ViewSwitcher.ViewFactory() {
			
			@Override
			public View makeView() {
				TextView t = new TextView(getApplicationContext(), null, R.style.commen_text_style);
				t.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				t.setTextSize(14f);
				t.setLineSpacing(0f, 1.2f);
				t.setMaxLines(3);
				t.setTextColor(getResources().getColor(R.color.framework_main_text_color));
				return t;
			}
		});
		mainMsgTv.setOnClickListener(this);
		// New text slides in from the bottom while the old text slides out to the top.
		Animation in = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
		Animation out = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top);
		mainMsgTv.setInAnimation(in);
		mainMsgTv.setOutAnimation(out);
		
		// userDb is created before threadMsg.start because the thread reads it on its first pass.
		userDb = new NDataBase(getApplicationContext());
		threadMsg.start();
		
		
		
		// Both loaders read cached responses only, so with no cache the grid and activity text
		// stay as laid out.
		loadRecommendData();
		
		loadActivityData();
		
		// Sets the unread tip and, when there are unread messages, restarts the ticker from the
		// first message.
		updateMessage();
	}
	
	/**
	 * Shows the next message in the ticker. With isResotre the list is reloaded from userDb and
	 * msgIndex is reset to -1, so the following increment shows index 0. The index wraps by the
	 * list size: with three messages it goes 0, 1, 2, 0. With an empty list the welcome text is
	 * shown and msgIndex is left as is.
	 */
	private void loadMsgData(boolean isResotre){
		if(isResotre){
			listMsg.clear();
			listMsg =   userDb.getMsgFromDB(20,0,0,"1",false);
			msgIndex = -1 ;
		}
		String msgContent = "欢迎你来到好声音客户端，请在这儿录下你的好声音，绽放你魅力的光芒吧！";
		if(listMsg.size()>0){
			msgIndex++;
			msgIndex = msgIndex%listMsg.size();
			msgContent = listMsg.get(msgIndex).getMessage();
			// Line breaks become spaces so the text fits the three-line switcher view.
			msgContent = msgContent.replace("\n", " ").replace("\r", "");
		}
		
		SpannableString msgSS = new SpannableString(msgTitle+msgContent);
		// Spans 0 to 5 cover the first five characters of msgTitle, its text without the trailing
		// space. They must change if msgTitle changes.
		msgSS.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.framework_main_title_color)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msgSS.setSpan(new RelativeSizeSpan(1.1f), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mainMsgTv.setText(msgSS);
	}
	
	/**
	 * Fills the grid from the cached works list. It needs more than four works and shows the
	 * second to fifth, skipping the first; with four or fewer the grid gets no adapter. Any cache
	 * or parse error is only logged.
	 */
	private void loadRecommendData(){
		try {
			ContentValues pairs = HomePageManager.getCompetitionParams(preManager.getCityCode(""), 0, 48, 1);
			String jsondata = ResponseJsonClient.getCache( CompetitionConstants.INTERFACE_GET_WORKSLIST, pairs);
			printLog(jsondata);
			if(!TextUtils.isEmpty(jsondata)){
				@SuppressWarnings("static-access")
				HomePageManager.Result mResult = new HomePageManager().parseJson(new JSONObject(jsondata));
				if(mResult.isSucceed()){
					List<HomePageBean> listTotal  = mResult.getWorksList();
					List<HomePageBean> list = null;
					if(listTotal!=null&&listTotal.size()>4){
						list= new ArrayList<HomePageBean>();
						for (int i =1  ; i< 5 ;i++){//取第二至第五条数据
							list.add(listTotal.get(i));
						}
						// Twice layoutSizeGrid is about one big tile width: 165 * 2 = 330 in the
						// example above.
						HomePageAdapter adapter = new HomePageAdapter(this, layoutSizeGrid * 2);
						adapter.setWorksList(list);
						gv.setAdapter(adapter);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the first cached rank entry on the activity tile. Its name is always set, and its
	 * entry count only when above zero; otherwise the count view is hidden.
	 */
	private void loadActivityData(){
		try {
			String jsondata = ResponseJsonClient.getCache(RankConstants.INTERFACE_GET_RANKLIST, null);
			if(!TextUtils.isEmpty(jsondata)){
				@SuppressWarnings("static-access")
				RankListManager.Result mResult = new RankListManager().parseJson(new JSONObject(jsondata));
				if(mResult.isSucceed()){
					List<RankListBean> list  = mResult.getRankList();
					if(list!=null&&list.size()>0){
						if(list.get(0).getEnterCount()>0)
							actionCountTv.setText(list.get(0).getEnterCount()+"人参加");
						else 
							actionCountTv.setVisibility(View.GONE);
						actionMsgTv.setText(list.get(0).getRankName());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * The view's current params are cast to RelativeLayout.LayoutParams, so the view must sit in a
	 * RelativeLayout or the cast throws ClassCastException.
	 */
	private void setLayoutSize(View view ,  int width , int height   ){
		RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		rlParams.height = height  ;
		rlParams.width = width  ;
		view.setLayoutParams(rlParams);
	}
	
	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		RelativeLayout.LayoutParams viewpaper_params = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
		viewpaper_params.width =  screenWidth  ;
		// The cover pager is as wide as the screen and half as high, a 2:1 banner.
		viewpaper_params.height = screenWidth / 2 ;
		mViewPager.setLayoutParams(viewpaper_params);
		mAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(mAdapter);
        
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setCompatibilitySlide(true);
        mIndicator.setViewPager(mViewPager);
	}
	
	/**
	 * 获取默认背景图的matrix
	 */
	private void getDefaultCoverImage() {
		// inJustDecodeBounds makes decodeResource read only the size into opts without allocating
		// a bitmap. The width is enough to build a matrix that scales the default background to
		// the screen width.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.cover_default_bg, opts);
		mDefaultMatrix = getImageMatrix(opts.outWidth);
	}
	/**
	 * Requests the cover list with type 2. onCache and onSuccess parse the same info array, so
	 * cached covers can show first and the network result then replaces mCoverList. A missing info
	 * key leaves the current list untouched.
	 */
	private void loadData() {
		String url = Constants.getModuleInterfaceServer(getApplicationContext())
				+ "cover/GetCoverMessageListNew";
		ContentValues values = new ContentValues();
		values.put("type", "2");
		ResponseJsonClient.post(url, values, true, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				LogUtil.d(TAG, "onSuccess:"+response);
				super.onSuccess(statusCode, response);
				try {
					if (!response.isNull("info")) {
						mCoverList = parseJson(response.getJSONArray("info"));
						setDataToView();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showMsg(getString(R.string.loading_server_failure));
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				LogUtil.d(TAG, "onFailure:"+errorResponse);
				super.onFailure(e, errorResponse);
				// Shows the server's notice text when present. A null errorResponse or a missing
				// key throws, and the generic failure message is shown instead.
				try {
					showMsg(errorResponse.getString("notice"));
					
				} catch (Exception e2) {
					e2.printStackTrace();
					showMsg(getString(R.string.loading_server_failure));
				}
			}

			// The loading indicator shown in onStart is hidden in onFinish, after either success
			// or failure.
			@Override
			public void onStart() {
				super.onStart();
				showOperationLoading(R.string.loading_please_wait);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				hideOperationLoading();
			}
			@Override
			public void onCache(String content) {
				LogUtil.d(TAG, "onCache:"+content);
				super.onCache(content);
				
				try {
					JSONObject response = new JSONObject(content);
					if (!response.isNull("info")) {
						mCoverList = parseJson(response.getJSONArray("info"));
						setDataToView();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showMsg(getString(R.string.loading_server_failure));
				}
			}
		});
	}
	/**
	 * Publishes a new mCoverList to the indicator and pager. Only while the pager is still on page
	 * 0 does it select a middle page that is a multiple of the list size, so the first cover shows
	 * with room to swipe both ways. For example, with four covers Integer.MAX_VALUE / 2 =
	 * 1073741823 leaves remainder 3 and the page becomes 1073741820. Later calls keep the user's
	 * position.
	 */
	private void setDataToView() {
		LogUtil.d("setDataToView");
		mIndicator.setItemCount(mCoverList.size());
		// The pager learns the new count before it is moved; moved first, it refuses the change.
		mAdapter.notifyDataSetChanged();
		if (mViewPager.getCurrentItem() == 0) {
			int middle = Integer.MAX_VALUE / 2;
			if (mCoverList.size() > 0) {
				middle = middle - middle % mCoverList.size();
			}
			mIndicator.setCurrentItem(middle);
		}
	}
	
	/**
	 * Builds one CoverListBean per array element. A missing field throws JSONException before
	 * mCoverList is reassigned, so the callers keep the old list and show the failure message.
	 */
	private List<CoverListBean> parseJson(JSONArray array) throws JSONException {
		List<CoverListBean> list = new ArrayList<CoverListBean>();
		int length = array.length();
		for (int i = 0; i < length; i++) {
			list.add(new CoverListBean(array.getJSONObject(i)));
		}
		return list;
	}
	
	/**
	 * Actions are matched case-insensitively. The notification action refreshes the unread tip and
	 * ticker. Broadcast_Show_Left, which onClick also sends for btn_exit, hides the left tip.
	 */
	private void setBroadCast(){
		IntentFilter intentFilter = new IntentFilter("ACTION_SLIDER");
		intentFilter.addAction("com.evdazo.voc.notification_msg_action");
		intentFilter.addAction("Broadcast_Show_Left");
		bReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if("com.evdazo.voc.notification_msg_action".equalsIgnoreCase(intent.getAction())){
					updateMessage();
				}else if("Broadcast_Show_Left".equalsIgnoreCase(intent.getAction())){
					tbHideLeftTip();
				}
			}
		};
		registerReceiver(bReceiver, intentFilter);
	}
	/**
	 * Creates a new NDataBase on each call and counts unread messages. Errors, including ones from
	 * reloading the ticker list, are only logged.
	 */
	private void updateMessage() {
		try {
			db = new NDataBase(this);
			int msgcount = db.getNoReadedMsgFromDB("0").size();//消息数
			if(msgcount<1){
				tbHideLeftTip();
			}else {
				tbShowLeftTip();
				loadMsgData(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * position must already be reduced modulo the list size, as instantiateItem does.
	 */
	private CoverListBean getCoverBean(int position) {
		return mCoverList.get(position);
		
	}
	
	private int layoutSizeGrid;
	/**
	 * The scale maps an image's width to the screen width on both axes, keeping the aspect ratio.
	 * For example, a 360-pixel image on a 720-pixel screen gets scale 2.
	 */
	private Matrix getImageMatrix(int originImageWidth) {
		Matrix matrix = new Matrix();
		float scale = screenWidth * 1.0f / originImageWidth;
		matrix.postScale(scale, scale);
		return matrix;
	}
	
	public static int getBottomeBarHeight() {
		return bottomeBarHeight;
	}
	/**
	 * Central click handler for the tiles, toolbar images, search box, ticker and the grid clicks
	 * forwarded from its item listener. The user page and settings tile check hasLogin first and
	 * fall back to login.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_exit:{
			// Opens the left slide menu and also reaches this activity's own receiver, which hides
			// the left tip.
			sendBroadcast(new Intent("broadcast_slidemenu_left"));
			sendBroadcast(new Intent("Broadcast_Show_Left"));
		}break;
		case R.id.content_title_img:
			startActivity(new Intent(this, com.evdazo.voc.module.sing.HomePage.class));
			break;
		case R.id.img_top_right:{
			// 用户名点击事件
			if (hasLogin()) {
				intent = new Intent(this, HomePage.class);
				startActivity(intent);
				
			} else {
				startLogin();
			}
		}break;
		case R.id.main_search_song_autotv:{
			startActivity(new Intent(MainUI.this, SearchActivity.class));
		}break;
			
		case R.id.frame_main_tuijian_rl:
			startActivity(new Intent(MainUI.this , com.evdazo.voc.module.competition.HomePage.class));
			break;
			
		case R.id.gv_recommend:
			startActivity(new Intent(MainUI.this , com.evdazo.voc.module.competition.HomePage.class));
			break;
		
		case R.id.frame_main_activity_rl:
			startActivity(new Intent(MainUI.this , com.evdazo.voc.module.rank.HomePage.class));
			break;
		
			
		case R.id.frame_main_here_rl:
			startActivity(new Intent(MainUI.this , com.evdazo.voc.module.video.HomePage.class));
			break;
			
		case R.id.frame_main_setting_rl:{
			try {
				if(hasLogin()){
					startActivity(new Intent(MainUI.this , EntryPage.class));
				}else {
					Intent setIntent = new Intent(this, LoginActivity.class);
					// Request code 13 makes onActivityResult open EntryPage after a successful
					// login.
					startActivityForResult(setIntent,13);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
			break;
			
		case R.id.main_msg_tv:{
			// 只有在显示的是数据库中的消息时才弹出详情
			if (listMsg != null && msgIndex >= 0 && msgIndex < listMsg.size()) {
				Confirm(listMsg.get(msgIndex).getMessage());
			}
		}break;
		
		
		
		default:
			break;
		}
	}
	
	/**
	 * Shows one message in a dialog titled with msgTitle, with a single confirm button that
	 * dismisses it and no cancel button.
	 */
	private void Confirm(String description){
		final ConfirmDialog dialog = new ConfirmDialog(this,msgTitle,description);
		dialog.setPositiveBtn("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				dialogInterface.dismiss();
			}
		});
		dialog.hideCanclBtn();
		dialog.show();
	}
	
	
    /**
     * Downloads the file at the String URL in parames[0] into Constants.STORE_DOWNLOAD under its
     * last path segment; for example, a/b/app.apk is saved as app.apk there. A side thread posts
     * MSG_DOWLOADNOTIFY every 500 ms until dowloadResult is nonzero. The blocking download then
     * posts MSG_DOWLOADSUCESS for result 1 and MSG_DOWLOADFAIL otherwise.
     */
    class DownloadVerrionTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... parames) {
			String path = (String) parames[0];
			versionPath = Constants.STORE_DOWNLOAD + path.substring(path.lastIndexOf("/") + 1);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						while (true) {
							Message m = Message.obtain();
							m.what = MSG_DOWLOADNOTIFY;
							mHandler.sendMessage(m);
							if(dowloadResult!=0)break;
							Thread.sleep(500);
						}
					} catch (Exception e) {
					}
					
				}
			}).start();
			dowloadResult = FileDownLoad.downloadFile(path,versionPath,mHandler);
			if(dowloadResult == 1){
				MainUI.this.mHandler.sendEmptyMessage(MSG_DOWLOADSUCESS);
			}else{
				MainUI.this.mHandler.sendEmptyMessage(MSG_DOWLOADFAIL);
			}
			return null;
		}
	}

    /**
     * Progress figures stored by mHandler, plus the result shared between the download task and
     * its polling thread.
     */
    long notifyTotalSize=0;
	long notifyDownloadSize=0;
	int dowloadResult = 0;
    PendingIntent pIntentDownloading = null;
    
	/**
	 * Pager over mCoverList with an effectively endless count. Page views removed from the pager
	 * are recycled through a stack.
	 */
	private class MyPagerAdapter extends PagerAdapter {

        /**
         * Views removed by destroyItem wait here until instantiateItem reuses them.
         */
        private Stack<View> mPageViews = new Stack<View>();

		/**
		 * instantiateItem returns the page view itself as the key, so an identity comparison is
		 * enough.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Integer.MAX_VALUE pages let the user keep swiping. Returning zero while no covers are
		 * loaded keeps instantiateItem from taking a modulo by zero.
		 */
		@Override
		public int getCount() {
			return (mCoverList.size() > 0) ? Integer.MAX_VALUE : 0;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			LogUtil.d(TAG, "destroyItem:"+position);
			View view = (View) object;
			mPageViews.push(view);
			container.removeView(view);
		}

		/**
		 * Maps the endless position onto a cover; for example, position 1073741821 with four
		 * covers gives index 1. It reuses a stacked view or inflates a new one, then binds its
		 * image and text.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			position = position % mCoverList.size();
			LogUtil.d(TAG, "instantiateItem:"+position);
			View pageView = null;
			if (mPageViews.size() > 0) {
				pageView = mPageViews.pop();
			}
			if (pageView == null) {
				pageView = getPageView(container);
			}
			container.addView(pageView);
			pageView.setVisibility(View.VISIBLE);
			
			final CoverListBean bean = getCoverBean(position);
			
			ViewHolder viewHolder = (ViewHolder)pageView.getTag();
			final ImageView imageView = viewHolder.bgImageView;

			final String imageUrl = bean.getPictureUrl();
			// The URL tag marks which cover this view currently shows. The load callback applies a
			// bitmap only while the tag still matches, so an older download does not overwrite a
			// recycled view.
			viewHolder.bgImageView.setTag(imageUrl);
			
			final ViewHolder holder = viewHolder;
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(screenWidth,screenWidth) {
			};
			Bitmap cacheBitmap = asyncImageLoader.loadDrawableCostom(
					imageView, R.drawable.cover_default_bg,R.drawable.cover_default_bg,imageUrl, true, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable) {
							if (imageUrl != null && imageUrl.equals(holder.bgImageView.getTag())) {
								holder.bgImageView.setImageBitmap(imageDrawable);
								holder.bgImageView.setImageMatrix(getImageMatrix(imageDrawable.getWidth()));
							}
						}
					});
			// A cached bitmap is scaled by its own width; otherwise the placeholder is shown with
			// the default matrix.
			if (cacheBitmap != null) {
				viewHolder.bgImageView.setImageMatrix(getImageMatrix(cacheBitmap.getWidth()));
			} else {
				viewHolder.bgImageView.setImageMatrix(mDefaultMatrix);
			}
			
			viewHolder.contentTextView.setText(bean.getDescription());
			// The touch listener consumes all events and calls performClick only for short taps,
			// so swipes across the pager do not open links.
			viewHolder.contentView.setOnTouchListener(mOnItemTouchListener);
			viewHolder.contentView.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String linkUrl = bean.getLinkUrl();
							// Only links starting with http: open through Engine.viewUrl with the
							// cover title. Anything else, including https: links, goes to a system
							// chooser for ACTION_VIEW.
							if (linkUrl.startsWith("http:")) {
								Engine.viewUrl(MainUI.this, linkUrl, bean.getTitle());
							} else {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));  
								startActivity(Intent.createChooser(intent, null));
							} 
						}
					});
			return pageView;
		}
		
		/**
		 * Inflates a page without attaching it and stores its child views in a ViewHolder tag for
		 * reuse.
		 */
		private View getPageView(ViewGroup parentView) {
			View view = LayoutInflater.from(MainUI.this).inflate(R.layout.module_home_cover_item, parentView, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.contentView = view;
			viewHolder.bgImageView = (ImageView)view.findViewById(R.id.bg_imageView);
			viewHolder.contentTextView = (TextView)view.findViewById(R.id.content_textView);
			view.setTag(viewHolder);
			return view;
		}
		
		class ViewHolder {
			View contentView;
			ImageView bgImageView;
			TextView contentTextView;
		}
	}
	
	/**
	 * One cover entry parsed from the server's JSON.
	 */
	private class CoverListBean {
		private int id;
		private String pictureUrl;
		private String title;
		private String linkUrl;
		private int orderNumber;
		private String description;
		private String addTime;
		
		public CoverListBean() {
			super();
		}
		/**
		 * Every field is read with getInt or getString, so any missing key throws JSONException
		 * and no entry is created.
		 */
		public CoverListBean(JSONObject jObj) throws JSONException {
			super();
			this.id = jObj.getInt("id");
			this.title = jObj.getString("title");
			this.pictureUrl = jObj.getString("picurl");
			this.linkUrl = jObj.getString("linkurl");
			this.orderNumber = jObj.getInt("ordernum");
			this.description = jObj.getString("description");
			this.addTime = jObj.getString("addtime");
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getPictureUrl() {
			return pictureUrl;
		}

		public void setPictureUrl(String pictureUrl) {
			this.pictureUrl = pictureUrl;
		}

		public String getLinkUrl() {
			return linkUrl;
		}

		public void setLinkUrl(String linkUrl) {
			this.linkUrl = linkUrl;
		}

		public int getOrderNumber() {
			return orderNumber;
		}

		public void setOrderNumber(int orderNumber) {
			this.orderNumber = orderNumber;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getAddTime() {
			return addTime;
		}

		public void setAddTime(String addTime) {
			this.addTime = addTime;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}
	/**
	 * Turns a short tap into a click. It records the down point, and on up it compares offsetX
	 * squared plus offsetY squared with a tenth of the screen width. On a 720-pixel screen the
	 * limit is 72, so an 8-pixel move (64) clicks and a 9-pixel move (81) does not. It returns
	 * true for every event.
	 */
	private View.OnTouchListener mOnItemTouchListener = new View.OnTouchListener() {
		
		private float mStartX = 0;
		private float mStartY = 0;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mStartX = event.getX();
				mStartY = event.getY();
				break;

			case MotionEvent.ACTION_UP:
				float offsetX = Math.abs(event.getX() - mStartX);
				float offsetY = Math.abs(event.getY() - mStartY);

				float distance = Math.abs(offsetX * offsetX + offsetY * offsetY);
				if (distance < screenWidth / 10f) {
					v.performClick();
				}
				break;
			}
			return true;
		}
	};
}
