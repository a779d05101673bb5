/*
 * Shows a user's profile page: a header with profile details and a paged list of that user's
 * works, for the signed-in user or for another account passed in the intent. Loading is chained:
 * getUserInfoFromServer posts a request, the parsed result reaches mHandle as message 0, which
 * fills the header and then requests the first works page, and footer clicks request later pages
 * using startIndex. On the user's own page it also adds a composer menu of shortcuts, long-press
 * deletion of works and an avatar flow: pick or shoot a photo, crop it, upload it on a worker
 * thread, register it with the server, then refresh the header through handler messages.
 * Follow-state changes are broadcast in onDestroy only when they differ from the state first
 * loaded.
 */
package com.evdazo.voc.module.user;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.module.sing.SingConstants;
import com.evdazo.voc.utils.AsyncImageLoader;
import com.evdazo.voc.utils.FileUploadUtil;
import com.evdazo.voc.utils.ImageUtils;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;
import com.evdazo.voc.utils.view.ConfirmDialog;
import com.evdazo.voc.utils.view.PullToRefreshBaseNew;
import com.evdazo.voc.utils.view.PullToRefreshListView;
import com.evdazo.voc.utils.view.TTListView;
import com.evdazo.voc.utils.view.popupmenu1.InOutImageButton;
import com.evdazo.voc.utils.view.popupmenu1.InOutRelativeLayout;
import com.evdazo.voc.utils.view.popupmenu1.animation.ComposerButtonAnimation;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself as the click listener for the header, footer, avatar and composer
 * buttons, and onClick dispatches on the view id.
 */
public class HomePage extends BaseActivity {
	private View headerView;
	// 用户图像
	private ImageView imgHeadbg;
	// 用户名称TextView
	private TextView userName;
	private TextView signature;
	// 背景页面
	private RelativeLayout rlHeadBg;
	// 关注数量
	private TextView tv_attentionNum;
	// 关注按钮
	private Button btn_attention;
	// 用户性别
	private ImageView gender;
	// 用户级别
	private TextView level;
	private TextView age;
	// 星座
	private TextView constellation;
	// 用户地址、生日等信息
	private TextView address;

	// 作品数量
	private TextView works;

	private TextView listened;
	private TextView vote;

	// PullToRefresh-ListView实例
	private PullToRefreshListView mPullToRefresh;
	// 是否正在刷新
	private boolean isRefreshing = false;
	private TTListView mListView;
	private HomePageAdapter mAdapter;
	private Context mContext;
	private PreferencesManager pref;

	private View footerLayout;
	private View loadProgressBar;
	// 没有作品时显示的text
	private TextView tvNomore;
	/**
	 * The account whose page is shown, taken in onCreate from the accountId extra or from
	 * Constants.userId. Comparing it with Constants.userId turns the own-profile features on or
	 * off. Requests parse it with Long.parseLong, so a non-numeric value makes them throw inside
	 * their catch blocks and nothing is sent.
	 */
	private String accoutid = "-1";
	/**
	 * The last parsed profile. It is null until the first info response reaches mHandle, and
	 * follow toggles and avatar changes update it in place.
	 */
	private UserInfoItem infoItems = null;
	private LayoutInflater inflater;
	/**
	 * Works collected across pages. The list is cleared when page 1 arrives and handed to the
	 * adapter after every successful page.
	 */
	private List<MusicItem> userMusics;
	/**
	 * The broadcast prepared by follow toggles. Its action records the latest toggle, and
	 * onDestroy sends it only if the follow state ended up different from defaultState.
	 */
	private Intent playIntent = null;
	// 右侧按钮
	private InOutImageButton animBtn1;
	private InOutImageButton animBtn2;
	private InOutImageButton animBtn3;
	private InOutImageButton animBtn4;
	private InOutImageButton animBtn5;
	private InOutImageButton animBtn6;
	private InOutImageButton animBtn7;

	private ViewGroup composerButtonsWrapper;
	private View composerButtonsShowHideButton;
	private View composerButtonsShowHideButtonIcon;
	private Animation rotateStoryAddButtonIn;
	private Animation rotateStoryAddButtonOut;
	/**
	 * Whether the composer buttons are expanded. toggleComposerButtons flips it after starting the
	 * matching animations.
	 */
	private boolean areButtonsShowing;

	private InOutRelativeLayout rlMenu;
	private static final int PAGESIZE = 10;
	/**
	 * The 1-based number of the next works page to request. It is reset to 1 on every info reload
	 * and incremented after each successful page, so footer clicks ask for page 2, then 3, and so
	 * on, PAGESIZE items each.
	 */
	private int startIndex = 1;

	PopupWindow pw;
	/**
	 * Holds the camera capture target and later the crop output. Request codes 1 and 3 in
	 * onActivityResult read it back; startPhotoZoom overwrites it before request 3 can arrive, so
	 * request 3 always decodes the cropped file.
	 */
	private Uri uri;
	private String strImgName;
	private NotificationInBroadCast receiver = null;
	private List<NotificationBean> notificationList = null;
	private String description;// 上传头像后服务端返回的描述
	private boolean defaultState;//判断关注之前的状态
	/**
	 * The overlay used for the no-login and load-failure states. showFialPage and hideFialPage
	 * look it up on first use.
	 */
	ViewGroup failPage;
	TextView tvFailMessage;
	/**
	 * Both URLs are set from the upload response's photourl field and applied to infoItems when
	 * message 121 is handled.
	 */
	private String getServerIconUrl;
	private String getServerPhotoUrl;
	
	/**
	 * recommendId, worksId, type and content are read by mHandle when it handles
	 * RECOMMEND_ON_CLICK, so callers set them before that message is processed.
	 */
	public String getRecommendId() {
		return recommendId;
	}

	public void setRecommendId(String recommendId) {
		this.recommendId = recommendId;
	}

	private String recommendId;
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	private String type;
	private String content;

	public String getWorksId() {
		return worksId;
	}

	public void setWorksId(String worksId) {
		this.worksId = worksId;
	}

	private String worksId;

	public Handler getmHandle() {
		return mHandle;
	}

	public void setmHandle(Handler mHandle) {
		this.mHandle = mHandle;
	}

	/**
	 * Main-thread handler. Message 0 carries a parsed UserInfoItem, RECOMMEND_ON_CLICK starts a
	 * recommendation from the stored fields, and 121 applies a newly uploaded avatar.
	 */
	private Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					infoItems=null;
					infoItems = (UserInfoItem) msg.obj;
					setHeaderView();
					// every reload of the info starts the works from page 1
					startIndex = 1;
					// Works are requested only after setHeaderView has run, so infoItems is set by
					// the time the works response passes it to the adapter.
					getUserWorksFormService(startIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case UserConstants.RECOMMEND_ON_CLICK:

				String recommendWorksId = getWorksId();
				String accountId = getRecommendId();
				String knownType = getType();
				String content = getContent();
				// 只有提示内容而没有作品和推荐对象时直接显示提示
				if (!StringUtil.isNullOrEmpty(content)
						&& StringUtil.isNullOrEmpty(recommendWorksId)
						&& StringUtil.isNullOrEmpty(accountId)) {
					showMsg(content);

				} else {

					// Otherwise UserRecommend performs the lookup with the account, works id and
					// type; any of the three may still be empty here.
					UserRecommend uRecommend = new UserRecommend(HomePage.this);
					uRecommend.getUserRecommend(accountId, recommendWorksId, knownType);
				}
				break;
			case 121:
				// A server description equal to the fixed success text is not echoed. An empty
				// description shows the default avatar-success string instead.
				if (!StringUtil.isNullOrEmpty(description)) {
					if(!"操作成功".equals(description)){
						showMsg(description);
					}
				} else {
					showMsg(HomePage.this.getString(R.string.set_avatar_success));
				}
				 // The header image and the adapter's copy of the user info both pick up the new
				 // URL, so the list rows that show the avatar refresh as well.
				 loadImage(getServerPhotoUrl, imgHeadbg);
				infoItems.setIconUrl(getServerIconUrl);
				infoItems.setPhotoUrl(getServerPhotoUrl);
				mAdapter.setUserInfo(infoItems);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	/**
	 * Receives the file-upload result from FileUploadUtil on the main thread. Message 0 carries a
	 * JSON string under "response"; when its result field is true, the returned dataid is
	 * registered as the user's photo. A parse error is logged and ends the flow with no message to
	 * the user.
	 */
	public Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b;
			switch (msg.what) {
			case 0:
				b = new Bundle();
				b = msg.getData();
				String response = b.getString("response");
				b.getString("filename");

				try {
					// 解析json对象
						JSONObject jsonResponse = new JSONObject(response);
						boolean result = jsonResponse.getBoolean("result");

						if (result) {
							String dataid = jsonResponse.getString("dataid");
								addPicToServerAndGetIt(dataid);	
						}
					
				} catch (Exception e) {
					LogUtil.ex(e);
				}
				break;
			}
		};
	};
	/**
	 * A single loader shared by every loadImage call on this page.
	 */
	private AsyncImageLoader asyncImageLoader=new AsyncImageLoader(480, 240);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			setFrameContentView(R.layout.module_user_homepage);
			super.onCreate(savedInstanceState);
			// 获取用户通过后台传回的id
			Intent itent = getIntent();
			if (itent.getStringExtra("accountId") != null) {
				accoutid = itent.getStringExtra("accountId");
			} else {
				accoutid = Constants.userId;
			}

			// The own profile needs a login, while another user's page opens without one. For
			// example, with no accountId extra and no login, accoutid equals Constants.userId, so
			// the fail page with the login message is shown and initUI never runs.
			if (hasLogin() || !accoutid.equalsIgnoreCase(Constants.userId)) {
				initUI();
			} else {
				showFialPage(getResources().getString(
						R.string.fail_message_nologin));
			}

			// Created on both branches so follow toggles can set an action on it and onDestroy can
			// check it.
			playIntent = new Intent();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @param text
	 *            失败提示信息
	 */
	protected void showFialPage(String text) {
		if (failPage == null) {
			failPage = (ViewGroup) findViewById(R.id.failpage);
		}
		tvFailMessage = (TextView) failPage
				.findViewById(R.id.failpage_message);
		tvFailMessage.setText(text);
		// Tapping the fail page retries the info load when logged in and starts login otherwise.
		failPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasLogin()) {
					getUserInfoFromServer();
				} else {
					startLogin();
				}
			}
		});
		failPage.setVisibility(View.VISIBLE);
	}

	protected void hideFialPage() {
		if (failPage == null) {
			failPage = (ViewGroup) findViewById(R.id.failpage);
		}
		failPage.setVisibility(View.GONE);
	}
	
	NDataBase db ;
	private void initUI() {
		 // Builds the views and starts the info load. onActivityResult also calls it after a login
		 // succeeds, so it can run after the fail-page path has been taken.
		 db=new NDataBase(this);
		// 显示标题左侧按钮
		tbShowButtonLeft(true);
		receiver = new NotificationInBroadCast();
		IntentFilter filter = new IntentFilter();
		// Registered here and unregistered in onDestroy. receiver stays null if initUI never ran,
		// which the null check in onDestroy allows for.
		registerReceiver(receiver, filter);
		notificationList = new ArrayList<NotificationBean>();

		mContext = getApplicationContext();
		inflater = getLayoutInflater();
		mPullToRefresh = (PullToRefreshListView) findViewById(R.id.lv_user_musics);
		mListView = mPullToRefresh.getRefreshableView();
		tvNomore = (TextView) findViewById(R.id.tv_nomore);
		userMusics = new ArrayList<MusicItem>();
		View footerView = inflater.inflate(
				R.layout.module_articleb_list_footer, null);
		// Footer and header are added as non-selectable rows before setAdapter is called below,
		// which older Android versions require for list header and footer views.
		mListView.addFooterView(footerView, null, false);
		footerLayout = footerView.findViewById(R.id.list_footer_content);
		// 点击正在努力加载按钮--加载更多
		footerLayout.setOnClickListener(this);
		loadProgressBar = footerView.findViewById(R.id.list_loading);
		headerView = inflater.inflate(R.layout.module_user_homepage_top, null);
		//设置listView的topView的背景的高度
		rlHeadBg = (RelativeLayout) headerView
				.findViewById(R.id.rl_userhome_top);
		// The header background is sized from the screen: width equals screenWidth and height
		// equals screenWidth minus px2dip(38).
		ViewGroup.LayoutParams parms=rlHeadBg.getLayoutParams();
		parms.width=screenWidth;
		parms.height=screenWidth-px2dip(38);;
		rlHeadBg.setLayoutParams(parms);
		imgHeadbg = (ImageView) headerView
				.findViewById(R.id.module_user_head_bg);
		mListView.addHeaderView(headerView, null, false);
		tv_attentionNum = (TextView) headerView
				.findViewById(R.id.attentionnum);
		btn_attention = (Button) headerView.findViewById(R.id.attention);
		btn_attention.setOnClickListener(this);
		userName = (TextView) headerView.findViewById(R.id.tv_user_name);
		signature = (TextView) headerView.findViewById(R.id.tv_user_signature);
		gender = (ImageView) headerView.findViewById(R.id.img_user_sex);
		level = (TextView) headerView.findViewById(R.id.tv_user_level);
		age = (TextView) headerView.findViewById(R.id.tv_user_age);
		constellation = (TextView) headerView
				.findViewById(R.id.tv_user_Constellation);
		address = (TextView) headerView.findViewById(R.id.tv_user_address);
		works = (TextView) headerView.findViewById(R.id.tv_user_works);
		listened = (TextView) headerView.findViewById(R.id.tv_user_listened);
		vote = (TextView) headerView.findViewById(R.id.tv_user_vote);
		mAdapter = new HomePageAdapter(this, accoutid);
		mListView.setAdapter(mAdapter);
		mPullToRefresh.setOnRefreshListener(new PullToRefreshBaseNew.OnRefreshListener() {
			public void onRefresh() {
				// Do work to refresh the list here.
				mPullToRefresh.setLastUpdatedLabel(DateUtils
						.formatDateTime(getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_ABBREV_ALL));
				// isRefreshing makes the next works request ask for page 1 and lets its onFinish
				// end the refresh animation. Clearing the list first keeps stale works from
				// showing while the reload runs.
				isRefreshing = true;
				clearMsg();
				getUserInfoFromServer();

			}
		});

		// 从服务器获取用户信息
		getUserInfoFromServer();
		rlMenu = (InOutRelativeLayout) findViewById(R.id.composer_buttons_show_hide_button);
		// 如果是自己
		if (Constants.userId.equals(accoutid)) {
			tbShowImageMiddle(true);
			tbShowImageRight(true);// 设置右侧按钮图片
			tbGetImageRight().setImageResource(
					R.drawable.frame_main_content_setting);
			tbGetImageRight().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(HomePage.this,
							com.evdazo.voc.module.more.HomePage.class));
				}
			});
			setUpViews();
			  db.getNoReadedMsgFromDB("0").size();
			
			// Registering the context menu only here means deletion is offered only for the user's
			// own works.
			mListView.setOnCreateContextMenuListener(this);
		} else {
			tbSetBarTitleText("好友主页");
			rlMenu.setVisibility(View.GONE);
		}
		checkTip(R.layout.module_user_home_tip, this.getClass().getSimpleName());
	}

	/** 清空信息 */
	private void clearMsg() {
		// The local list and the adapter's list are cleared together so the view and the data stay
		// in step.
		if (userMusics != null && userMusics.size() > 0) {
			userMusics.clear();
			mAdapter.getItems().clear();
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getString(R.string.delete_prompt));
		// Item id 0 is the delete action handled in onContextItemSelected.
		menu.add(Menu.FIRST, 0, 0, "删除作品");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean flag = false;
		try {
			AdapterView.AdapterContextMenuInfo info;
			try {
				info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			} catch (ClassCastException e) {
				e.printStackTrace();
				return flag;
			}

			// Subtracts two to turn the list position into an index in userMusics, which assumes
			// two rows come before the first work. A wrong index only throws inside
			// SetWorksAction's catch.
			final int selectedId = info.position - 2;
			switch (item.getItemId()) {
			case 0:
				final ConfirmDialog dialog = new ConfirmDialog(this,
						getString(R.string.delete_prompt),
						getString(R.string.delete_content_prompt));
				// Deletion starts only from the positive button; dismissing the dialog any other
				// way deletes nothing.
				dialog.setPositiveBtn("删除", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SetWorksAction(selectedId);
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
				flag = true;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 推荐作品前的确认对话框
	 * 
	 * @param worksId
	 *            作品Id
	 * @param accountId
	 *            用户ID
	 */
	public void showTipDialog(final String worksId, final String accountId) {
		final ConfirmDialog dialog = new ConfirmDialog(this,
				getString(R.string.recommend_prompt),
				getString(R.string.recommend_content_prompt));
		dialog.setPositiveBtn("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
				// The message is processed after this click handler returns, so setWorksId and
				// setRecommendId below have already run when mHandle reads them.
				Message msg = getmHandle().obtainMessage();
				msg.what = UserConstants.RECOMMEND_ON_CLICK;
				getmHandle().sendEmptyMessage(msg.what);
				setWorksId(worksId);
				setRecommendId(accountId);
			}
		});
		dialog.show();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// mAdapter is null when initUI was skipped because the user is not logged in.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 用户星座计算 birth:生日
	 */
	public String getConstellation(String birth) {
		// Maps a birthday to a zodiac sign using the cut-off day of each month. It expects
		// two-digit month and day fields after the first '-', as in yyyy-MM-dd. For example,
		// "1990-07-25" gives i = 4, mon = 7 and date = 25, and 25 is not below 23, so the July
		// branch returns the later sign. An empty birthday returns a fixed default, a month
		// outside 1 to 12 returns null, and non-digit fields throw NumberFormatException to the
		// caller.
		String constellation = null;
		if (StringUtil.isNullOrEmpty(birth)) {
			constellation = "白羊座";
		} else {
			int i = birth.indexOf("-");
			int mon = Integer.parseInt(birth.substring(i + 1, i + 3));
			int date = Integer.parseInt(birth.substring(i + 4, i + 6));

			switch (mon) {
			case 1: {
				// 此处判断日期
				if (date < 20) {
					constellation = "摩羯座";
				} else {
					constellation = "水瓶座";
				}
			}
				break;
			case 2: {
				if (date < 19) {
					constellation = "水瓶座";
				} else {
					constellation = "双鱼座";
				}
			}
				break;
			case 3: {
				if (date < 21) {
					constellation = "双鱼座";
				} else {
					constellation = "白羊座";
				}
			}
				break;
			case 4: {
				if (date < 20) {
					constellation = "白羊座";
				} else {
					constellation = "金牛座";
				}
			}
				break;
			case 5: {
				if (date < 21) {
					constellation = "金牛座";
				} else {
					constellation = "双子座";
				}
			}
				break;
			case 6: {
				if (date < 22) {
					constellation = "双子座";
				} else {
					constellation = "巨蟹座";
				}
			}
				break;
			case 7: {
				if (date < 23) {
					constellation = "巨蟹座";
				} else {
					constellation = "狮子座";
				}
			}
				break;
			case 8: {
				if (date < 23) {
					constellation = "狮子座";
				} else {
					constellation = "处女座";
				}
			}
				break;
			case 9: {
				if (date < 23) {
					constellation = "处女座 ";
				} else {
					constellation = "天秤座";
				}
			}
				break;
			case 10: {
				if (date < 24) {
					constellation = "天秤座";
				} else {
					constellation = "天蝎座";
				}
			}
				break;
			case 11:

			{
				if (date < 22) {
					constellation = "天蝎座";
				} else {
					constellation = "射手座";
				}
			}
				break;
			case 12: {
				if (date < 22) {
					constellation = "射手座";
				} else {
					constellation = "摩羯座";
				}
			}
				break;
			}
		}
		return constellation;
	}

	/**
	 * 设置head部分信息
	 */
	private void setHeaderView() {
		// Records the follow state as loaded; onDestroy compares against it to decide whether to
		// broadcast.
		defaultState=infoItems.isAttentionflag();
		// 若是已经关注此用户 显示为已关注模式；
		if (infoItems.isAttentionflag()) {
			btn_attention
					.setBackgroundResource(R.drawable.module_sing_attention_press);
		} else {
			btn_attention.setBackgroundResource(R.drawable.btn_module_sing_attention);
		}
		// 关注数量
		tv_attentionNum
				.setText(new StringBuilder().append(
						infoItems.getAttentioncount()).toString());
		// 用户名称
		userName.setText(infoItems.getNickName());
		// 判断用户性别
		if (infoItems.getGender().equals("男")) {
			gender.setImageResource(R.drawable.sex_male);
		} else if (infoItems.getGender().equals("女")) {
			gender.setImageResource(R.drawable.sex_female);
		}

		// 判断地址信息
		String strMessage = "";

		// The address line joins the place (or a default place when empty), three spaces and the
		// zodiac sign from getConstellation.
		if (StringUtil.isNullOrEmpty(infoItems.getAddress())) {
			strMessage = strMessage + "来自 地球";
		} else {
			strMessage = strMessage + "来自 " + infoItems.getAddress();
		}

		// 设置星座
		strMessage = strMessage + "   "
				+ getConstellation(infoItems.getBirthday());
		address.setText(strMessage);

		// 设置用户头像
		if (!StringUtil.isNullOrEmpty(infoItems.getPhotoUrl())) {
			loadImage(infoItems.getPhotoUrl(), imgHeadbg);
		}
		// 点击用户头像的监听事件
		imgHeadbg.setOnClickListener(this);
		// The counts are numbers turned into text through StringBuilder, since setText with an int
		// would be treated as a resource id.
		works.setText(new StringBuilder()
				.append(infoItems.getWorkscount()).toString());
		listened.setText(new StringBuilder().append(
				infoItems.getListenedcount()).toString());// 听到数
		vote.setText(new StringBuilder().append(infoItems.getVotecount())
				.toString());
		// 个人签名
		if (StringUtil.isNullOrEmpty(infoItems.getSignature())) {
			signature.setText(R.string.user_signature);
		} else {
			signature.setText(infoItems.getSignature());
		}

	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfoFromServer() {
		try {
			ContentValues cv = new ContentValues();
			// The own profile uses the personal-info endpoint and hides the header's R.id.layout
			// block. Another account uses the by-id endpoint and also sends the viewer's id as
			// faccountid.
			cv.put("accountid", Long.parseLong(accoutid));
			String url;
			if (Constants.userId.equals(accoutid)) {
				headerView.findViewById(R.id.layout).setVisibility(View.GONE);
				url = UserConstants.INTERFACE_GET_USERINFO;
			} else {
				headerView.findViewById(R.id.layout).setVisibility(
						View.VISIBLE);

				url = UserConstants.INTERFACE_GET_USRINFO_BY_ID;
				cv.put("faccountid", Constants.userId);
			}
			ResponseJsonClient.post(url, cv, false,
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							showOperationLoading("载入中，请稍后");
							super.onStart();
						}

						@Override
						public void onSuccess(JSONObject response) {
							LogUtil.d("userInfo_response:" + response.toString());
							// On success the JSON is parsed and passed on to mHandle, which then
							// triggers the works load.
							getDateFromServer(response);
							hideFialPage();
							super.onSuccess(response);
						}

						@Override
						public void onFailure(Throwable e,
								JSONObject errorResponse) {
							LogUtil.d("usserInfo_fail:" + errorResponse);
							// Any failure replaces the page with the fail overlay, and tapping it
							// retries.
							showFialPage(getResources().getString(
									R.string.fail_message_loading_server));
							super.onFailure(e, errorResponse);
						}

						@Override
						public void onFinish() {
							hideOperationLoading();
							super.onFinish();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户作品
	 */
	private void getUserWorksFormService(int startIndex) {
		try {
			ContentValues request = new ContentValues();
			request.put("accountid", Long.parseLong(accoutid));
			request.put("size", PAGESIZE);
			request.put("entrytype", 0);
			// During a pull refresh, page 1 is requested whatever startIndex holds.
			if (isRefreshing) {
				request.put("pageindex", 1);
			} else {
				request.put("pageindex", startIndex);
			}
			request.put("ordertype", "Desc");
			ResponseJsonClient.post(UserConstants.INTERFACE_GET_USERWORKS, request,
					false, new JsonHttpResponseHandler() {

						@Override
						public void onStart() {
							showLoading();
							super.onStart();
						}

						@Override
						public void onSuccess(JSONObject response) {
							LogUtil.d("response:" + response.toString());
							// The "NO_LOAD_MORE" argument is passed along, but
							// getWorksDateFromServer does not read it.
							getWorksDateFromServer(response, "NO_LOAD_MORE");

							super.onSuccess(response);
						}

						@Override
						public void onFinish() {
							hideLoading();
							if (isRefreshing) {
								mPullToRefresh.onRefreshComplete();
								isRefreshing = false;
							}
							// Re-enables the footer that onClick disables, whether the request
							// succeeded or failed, so a footer click cannot start a second request
							// while one is running.
							footerLayout.setEnabled(true);
							super.onFinish();
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析用户信息数据
	 * 
	 * @param response
	 */
	private void getDateFromServer(JSONObject response) {
		try {
			UserInfoManager.Result result = new UserInfoManager()
					.parseJson(response);
			if (result == null) {
				showMsg(getResources().getString(R.string.analyse_data_failed));
			} else if (result.isSucceed()) {
				Message m = Message.obtain();
				m.what = 0;
				m.obj = result.getUserInfo();
				mHandle.sendMessage(m);
			} else {
				LogUtil.d(result.getNotice());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析用户的作品数据
	 * 
	 * @param response
	 * @param loadMode
	 */
	private void getWorksDateFromServer(JSONObject response, String loadMode) {
		try {
			UserWorksManager.Result result = new UserWorksManager()
					.parseJson(response);
			if (result == null) {
				showMsg(getResources().getString(R.string.analyse_data_failed));
			} else if (result.isSucceed()) {
				// Page 1 replaces the list and later pages append to it. Example: the first
				// success clears, adds up to 10 works and sets startIndex to 2, and the next
				// footer click asks for page 2.
				if (startIndex == 1) {
					userMusics.clear();
				}
				startIndex++;
				userMusics.addAll(result.getUserWorks());
				if (userMusics != null && userMusics.size() > 0) {
					tvNomore.setVisibility(View.GONE);
					mAdapter.setUserInfo(infoItems);
					mAdapter.setItems(userMusics);
					mAdapter.notifyDataSetChanged();
					showHasMore(result.isHasMore());
				} else {
					// When no works were received, the "no works" text is shown and the footer
					// keeps its previous visibility, since showHasMore is not called on this path.
					tvNomore.setVisibility(View.VISIBLE);
				}

			} else {
				LogUtil.d(result.getNotice());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 根据有无更多 显示对应的状态 :是否加载更多 */
	private void showHasMore(boolean hasMore) {
		// The footer stays visible only while the server reports more pages, and the loading
		// spinner is hidden in both cases.
		if (hasMore) {
			footerLayout.setVisibility(View.VISIBLE);
		} else {
			footerLayout.setVisibility(View.GONE);
		}
		loadProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Runs the upload on a new thread and reports back through the given handler. The extension is
	 * taken from the last dot only if a dot appears after the first character: "IMG_1.jpg" gives
	 * ".jpg", while "photo" and ".hidden" give "".
	 */
	protected void uplodePic(final String accountId,final String filepath,final Handler handler) {
				new Thread() {
					public void run() {
						File file = new File(filepath);
						// 把用户帐号和文件名一并上传
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("accountid", accountId);
						map.put("filename", file.getName());
						String ext = "";
						if (file.getName().indexOf(".") > 0) {
							ext = file.getName().substring(
									file.getName().lastIndexOf("."));
						}
						FileUploadUtil.httpUpload(
								UserConstants.INTERFACE_UPLOAD_UPLOADFILE, map,
								filepath, ext, handler);

					}
				}.start();

	}



	/**
	 * Second step of the avatar change: links the uploaded file's dataid to the account as its
	 * photo. On success the URLs are stored and message 121 is sent so the handler updates the
	 * header.
	 */
	private void addPicToServerAndGetIt(final String dataid) {
		ContentValues cv = new ContentValues();
		cv.put("accountid", accoutid);
		cv.put("description", "");// 上传只需传这4个参数
		cv.put("photodataid", dataid);
		cv.put("type", "1");
		com.evdazo.voc.utils.net.ResponseJsonClient.post(UserConstants.INTERFACE_GET_ADDUSERPHONTO, cv, false,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						Log.d("setUserPhoto_-----accoutid-----dataid---",
								new StringBuilder().append(accoutid).append(
										"  ").append(dataid).toString());
						super.onStart();
					}

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						Log.d("setUserPhoto_success", response.toString());
						showMsg("上传成功！");
						try {
							// optString yields an empty string when description is absent, but a
							// missing photourl makes getString throw, so no 121 message is sent
							// and the header keeps the old image.
							description = response.optString("description");
							getServerIconUrl = response.getString("photourl");
							getServerPhotoUrl = response.getString("photourl");
							Message m=Message.obtain();
							m.what=121;
							mHandle.sendEmptyMessage(m.what);


						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable error,
							JSONObject content) {
						Log.d("setUserPhoto_fail", String.valueOf(content));
						super.onFailure(error, content);
					}

				});
	}
	

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.composer_button_data:
			intent.setClass(mContext, UserInfo.class);
			Bundle b = new Bundle();
			b.putSerializable("userInfo", infoItems);
			intent.putExtras(b);
			// Request code 5 makes onActivityResult reload the profile after the info editor
			// returns.
			startActivityForResult(intent, 5);
			break;
		// 跳转到我的钱包
		case R.id.composer_button_money:
			intent.setClass(mContext, MyMoney.class);
			startActivity(intent);
			break;
		// 跳转到我的收藏
		case R.id.composer_button_favorite:
			intent.setClass(mContext, Favorites.class);
			startActivity(intent);
			break;
		case R.id.composer_button_fans:
			intent.setClass(mContext, MyFans.class);
			intent.putExtra("fansCount", infoItems.getFansCount());
			startActivity(intent);
			break;
		case R.id.composer_button_attention:
			intent.setClass(mContext, Attention.class);
			intent.putExtra("attentionCount", infoItems.getAttentioncount());
			startActivity(intent);
			break;
		case R.id.list_footer_content:
			// Disabled until the works request's onFinish runs, to avoid duplicate page loads.
			footerLayout.setEnabled(false);
			getUserWorksFormService(startIndex);
			break;

		case R.id.attention:
			if (hasLogin()) {
				addAttentionToSinger();
			} else {
				showToast("您还没有登陆，请登录");
				gotoLoginActivity();
			}
			break;
		case R.id.composer_otherbutton_fans:
			intent.setClass(mContext, MyFans.class);
			startActivity(intent);
			break;
		case R.id.composer_otherbutton_attention:
			intent.setClass(mContext, Attention.class);
			startActivity(intent);
			break;

		// On the own page, tapping the header image opens the avatar menu; on another user's page
		// it opens that user's photos.
		case R.id.module_user_head_bg:
			if(Constants.userId.equals(accoutid)) {
				showPopMenu();
			} else {
				Intent picIntent = new Intent(this, PhotoManageActivity.class);
				picIntent.putExtra("accoutid", accoutid);
				startActivity(picIntent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 让用户跳转到登陆界面
	 */
	private void gotoLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivityForResult(intent, 0);
	}

	/**
	 * 关注作品的人
	 */
	private void addAttentionToSinger() {
		// 不能关注自己的作品
		if (Constants.userId.equals(infoItems.getAccountId())) {
			showToast("自己不能关注自己哦");
		} else {
			ContentValues cv = new ContentValues();
			cv.put("accountid", Constants.userId);
			cv.put("toaccountid", infoItems.getAccountId());

			// Type 0 is sent when the profile is already followed and type 1 when it is not, so
			// the request toggles the current state.
			if (infoItems.isAttentionflag()) {
				cv.put("type", 0);
			} else {
				cv.put("type", 1);
			}
			com.evdazo.voc.utils.net.ResponseJsonClient.post(SingConstants.ADD_ATTENTION, cv, false,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							Log.d("yy", response.toString());
							String text = tv_attentionNum.getText()
									.toString();
							// The displayed count is adjusted locally instead of being reloaded.
							// An unfollow never goes below 0; for example, 0 stays 0, while 5
							// becomes 4.
							int attentionNum = Integer.parseInt(text);
							if (infoItems.isAttentionflag()) {
								if (attentionNum > 0) {
									--attentionNum;
								}
							} else {
								++attentionNum;
							}
							tv_attentionNum.setText(String
									.valueOf(attentionNum));

							// The flag is read before it is flipped, so the message, button image
							// and broadcast action all match the action just performed.
							if (infoItems.isAttentionflag()) {
								showToast("取消关注");
								infoItems.setAttentionflag(false);
								btn_attention
										.setBackgroundResource(R.drawable.btn_module_sing_attention);
								playIntent
										.setAction("sing.playactivity.cacleguanzhu");

							} else {
								showToast("关注成功");
								infoItems.setAttentionflag(true);
								btn_attention
										.setBackgroundResource(R.drawable.module_sing_attention_press);
								playIntent
										.setAction("sing.playactivity.yiguanzhu");
							}
						}

						@Override
						public void onFailure(Throwable e,
								JSONObject errorResponse) {
							if (errorResponse != null) {
								try {
									// Shows the server's notice when one is present; otherwise the
									// failure stays silent.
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
		}
	}

	/***
	 * 图片的路径
	 */
	private String getFilePath(Uri imgUri) {
		// Uses the URI's path when a file exists there; otherwise it queries the content
		// resolver's DATA column. If that query fails, the raw path is returned.
		String filePath = imgUri.getPath();
		File fPic = new File(filePath);
		if (fPic == null || !fPic.exists()) {
			// 文件不存在时从媒体库查询路径
			try {
				ContentResolver cr = getContentResolver();
				Cursor cursor = cr.query(imgUri, null, null, null, null);
				if (cursor.moveToFirst()) {
					filePath = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return filePath;
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes: 1 is a camera shot and 2 a gallery pick, both of which go on to cropping.
		// 3 is the crop result, which is uploaded. 5 means the info editor returned and the
		// profile reloads. 100 is the photo manager's new avatar. REQUEST_CODE_LOGIN rebuilds the
		// page for the signed-in user.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				startPhotoZoom(uri);

				break;
			case 2:
				startPhotoZoom(data.getData());
				break;
			case 3:
				if (uri != null) {
					Bitmap bmp = decodeUriAsBitmap(uri);
					imgHeadbg.setImageBitmap(bmp);
					// The cropped bitmap is shown at once, then saved to a file whose path is
					// passed to the upload, which replies through hander.
					uplodePic(accoutid,ImageUtils.saveBitMap2Pic(bmp),hander);

				}

				break;
			case 5:

				if (userMusics != null && userMusics.size() > 0) {
					userMusics.clear();
					mAdapter.getItems().clear();
				}

				getUserInfoFromServer();
				break;
				case 100:
					// The photo manager returns the new URL as icon_url. Photo and icon URLs are
					// both set to it before the header and list refresh.
					if(data!=null) {
						String newUrl = data.getStringExtra("icon_url");
						String description = data.getStringExtra("description");
						if (!StringUtil.isNullOrEmpty(description)) {
							if(!"操作成功".equals(description)){
								showMsg(description);
							}
						} else {
							showMsg(HomePage.this.getString(R.string.set_avatar_success));
						}
						if(!TextUtils.isEmpty(newUrl)) {
							infoItems.setPhotoUrl(newUrl);
							infoItems.setIconUrl(newUrl);
							loadImage(infoItems.getPhotoUrl(), imgHeadbg);
							mAdapter.notifyDataSetChanged();
						}
					}
					break;
			case REQUEST_CODE_LOGIN:
				// After login the page switches to the signed-in account and the UI is built
				// again.
				accoutid = Constants.userId;
				initUI();//登录成功后跳转
				break;
			default:
				break;
			}

		}

	}

	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			// Returns null when the URI cannot be opened; decodeStream itself can also return null
			// for undecodable data.
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	// 临时裁剪图片
	public void startPhotoZoom(Uri inPutUri) {
		// Requests a square 1:1 crop at 640 by 640 pixels. With return-data false the result is
		// written to the uri set below, which request code 3 then reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		// 源文件
		intent.setDataAndType(inPutUri, "image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		//裁剪时是否保留图片的比例，这里的比例是1:1
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);

		uri = Uri.parse("file://" + Constants.STORE_CACHE + "temp.jpg");// 裁剪结果的输出位置
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 3);
	}

	@SuppressWarnings("deprecation")
	private void setUpViews() {
		rotateStoryAddButtonIn = AnimationUtils.loadAnimation(this,
				R.anim.rotate_story_add_button_in);
		rotateStoryAddButtonOut = AnimationUtils.loadAnimation(this,
				R.anim.rotate_story_add_button_out);

		animBtn1 = (InOutImageButton) findViewById(R.id.composer_button_data);
		animBtn1.setOnClickListener(this);
		animBtn2 = (InOutImageButton) findViewById(R.id.composer_button_money);
		animBtn2.setOnClickListener(this);
		animBtn3 = (InOutImageButton) findViewById(R.id.composer_button_favorite);
		animBtn3.setOnClickListener(this);
		animBtn4 = (InOutImageButton) findViewById(R.id.composer_button_fans);
		animBtn4.setOnClickListener(this);
		animBtn5 = (InOutImageButton) findViewById(R.id.composer_button_attention);
		animBtn5.setOnClickListener(this);

		composerButtonsWrapper = (ViewGroup) findViewById(R.id.composer_buttons_wrapper);

		composerButtonsShowHideButton = findViewById(R.id.composer_buttons_show_hide_button);
		composerButtonsShowHideButtonIcon = findViewById(R.id.composer_buttons_show_hide_button_icon);

		registerComposerButtonListeners();
	}

	private void registerComposerButtonListeners() {
		composerButtonsShowHideButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleComposerButtons();
			}
		});
	}

	private void toggleComposerButtons() {
		// When the buttons are open, animation mode 1 and the out-rotation are used; otherwise
		// mode 0 and the in-rotation. The flag is flipped afterwards so the next tap reverses it.
		if (areButtonsShowing) {
			ComposerButtonAnimation.startAnimations(composerButtonsWrapper, 1);
			composerButtonsShowHideButtonIcon
					.startAnimation(rotateStoryAddButtonOut);
		} else {
			ComposerButtonAnimation.startAnimations(composerButtonsWrapper, 0);
			composerButtonsShowHideButtonIcon
					.startAnimation(rotateStoryAddButtonIn);
		}
		areButtonsShowing = !areButtonsShowing;
	}
	
	@SuppressWarnings("deprecation")
	private void showPopMenu() {
		View view = View.inflate(this, R.layout.module_user_photo_popmenu, null);
		// A full-width focusable popup anchored to the bottom of the window.
		pw = new PopupWindow(view, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// 设置背景
		pw.setBackgroundDrawable(new BitmapDrawable());
		View.OnClickListener onItemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取消
				int id = v.getId();
				switch (id) {
				case R.id.btn_shared_cancel:
					pw.dismiss();
					break;
				case R.id.btn_camera_pic:
					if (Engine.hasSDCard()) {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						String strImgPath = Constants.STORE_CACHE;
						// Names the capture "IMG_" plus the date and time to the second, in the
						// cache directory created here if it is missing.
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"'IMG'_yyyyMMdd_HHmmss");
						strImgName = dateFormat.format(new Date()) + ".jpg";
						File out = new File(strImgPath);
						if (!out.exists()) {
							out.mkdirs();
						}
						// 照相机图片
						out = new File(strImgPath, strImgName);
						uri = Uri.fromFile(out);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						startActivityForResult(intent, 1);
					} else {
						Toast.makeText(getApplicationContext(), "存储卡不可用",
								Toast.LENGTH_LONG).show();
					}
					pw.dismiss();
					break;
				case R.id.btn_local_pic:
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(intent, 2);
					pw.dismiss();
					break;
				case R.id.btn_manage_pic:
					Intent intent2 = new Intent(HomePage.this, PhotoManageActivity.class);
					if(infoItems != null) {
						intent2.putExtra("user_photo_url", infoItems.getPhotoUrl());
					}
					// Request code 100 brings back the chosen photo's URL from the photo manager.
					startActivityForResult(intent2, 100);
					pw.dismiss();
					break;
				}
			}
		};

		view.findViewById(R.id.btn_camera_pic).setOnClickListener(
				onItemClickListener);
		view.findViewById(R.id.btn_local_pic)
				.setOnClickListener(onItemClickListener);
		view.findViewById(R.id.btn_shared_cancel).setOnClickListener(
				onItemClickListener);
		View btnManagerPic = view.findViewById(R.id.btn_manage_pic);
		btnManagerPic
				.setOnClickListener(onItemClickListener);
		// 显示视图
		btnManagerPic.setVisibility(View.VISIBLE);
		pw.setAnimationStyle(R.style.AnimBottom);
		pw.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 删除用户的作品
	 */
	private void SetWorksAction(final int selectId) {
		try {
			ContentValues request = new ContentValues();
			// The work at selectId is looked up in userMusics now, and the same index is removed
			// after the server confirms the deletion.
			request.put("accountid", Constants.userId);
			request.put("worksid",
					new StringBuilder().append(
							userMusics.get(selectId).getWorksid()).toString());
			request.put("acttype", 100);
			ResponseJsonClient.post(SingConstants.SET_WORK, request, false,
					new JsonHttpResponseHandler() {

						@Override
						public void onStart() {
							showOperationLoading("正在删除...");
							super.onStart();
						}

						@Override
						public void onSuccess(JSONObject response) {
							LogUtil.d("response:" + response.toString());
							dealSetWorksResult(response, selectId);
							super.onSuccess(response);
						}

						@Override
						public void onFinish() {
							hideOperationLoading();
							super.onFinish();
						}

						@Override
						public void onFailure(Throwable e,
								JSONObject errorResponse) {
							showMsg("删除作品失败！");
							super.onFailure(e, errorResponse);
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void dealSetWorksResult(JSONObject result, int selectId) {
		try {
			// The item is removed locally only when the response's result field is true; a missing
			// field throws and is only logged.
			if (result != null && result.getBoolean("result")) {
				showMsg("删除作品成功！");
				userMusics.remove(selectId);
				mAdapter.setItems(userMusics);
				mAdapter.notifyDataSetChanged();
			} else {
				showMsg("删除作品失败！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the image through the shared loader and puts the resulting bitmap into the given view
	 * in the callback.
	 */
	private void loadImage(String url,final ImageView img) {
		asyncImageLoader.loadDrawable(img, 0, 0, url, true,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable) {
						img.setImageBitmap(imageDrawable);
					}
				});

	}
	
	/**
	 * Opens the page for the given account; a null accountId falls back to the signed-in user in
	 * onCreate.
	 */
	public static void start(Context context,String accountId){
		Intent i = new Intent();
		i.setClass(context, HomePage.class);
		i.putExtra("accountId", accountId);
		context.startActivity(i);
	}

	/**
	 * Only logs the action of each broadcast it receives.
	 */
	public class NotificationInBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d("action", action);
		}

	}
	
    @Override
    protected void onDestroy() {
        try {
            // Broadcasts only when a toggle set an action and the final follow state differs from
            // the loaded one. Following and then unfollowing returns to defaultState, so nothing
            // is sent.
            if (playIntent!=null &&!StringUtil.isNullOrEmpty(playIntent.getAction()) ) {
                if(defaultState!=infoItems.isAttentionflag()){
                    sendBroadcast(playIntent);
                }
            }
            if (receiver!=null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
