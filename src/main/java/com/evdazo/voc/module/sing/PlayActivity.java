/*
 * Runs the player screen for one sung work. It fetches the work's details, streams or plays a
 * cached copy of the audio through a single MediaPlayer, and shows the singer's info, a rotating
 * photo slideshow and pages of voters. Opening a work (onCreate, onNewIntent, the next button or
 * the media keys) goes through getWorkInfoFromServer, then parseToGetWorkInfo, which fills the
 * views and calls start(). The shared `status` field makes start() a play/pause toggle. Voter
 * pages are built one at a time by setWorksListToUI as pages are requested; photos come from
 * loadPhotoData and are cycled by a Timer whose ticks are handed to the UI thread through
 * autoGalleryHandler. A broadcast receiver, a phone-state listener and onDestroy keep the
 * counters, playback and background work in step with events outside the screen.
 */
package com.evdazo.voc.module.sing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.module.rank.ResponseStatus;
import com.evdazo.voc.module.user.CommentPage;
import com.evdazo.voc.module.user.LoginActivity;
import com.evdazo.voc.module.user.PhotoItem;
import com.evdazo.voc.module.user.PhotoItemListManager;
import com.evdazo.voc.module.user.UserConstants;
import com.evdazo.voc.module.user.UserRecommend;
import com.evdazo.voc.utils.AsyncImageLoader;
import com.evdazo.voc.utils.DateTimeUtil;
import com.evdazo.voc.utils.ImageUtils;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.authentication.nd91.nd91Manager;
import com.evdazo.voc.utils.net.ResponseJsonClient;
import com.evdazo.voc.utils.view.ConfirmDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PlayActivity extends BaseActivity {
	/**
	 * Playback states held in `status`. start() reads them: INIT means the player still needs a
	 * data source and preparation, PAUSE means it only needs to resume, and PLAYING makes the call
	 * act as a pause.
	 */
	private static int STATUS_INIT = 0;
	private static int STATUS_PAUSE = 1;
	private static int STATUS_PLAYING = 2;

	private ImageView avartarView;
	private SeekBar bar;
	private Button btnAttention;
	private Button btnBack;
	private Button btnGoToComment;
	private Button btnLike;
	private Button btnNext;
	private Button btnPlay;
	private Button btnRecommend;
	private Button btnShare;
	private Button btnVote;
	private ImageView btnVoteAnim;
	/**
	 * commentNumber, fansNumber and shareNumber are local copies of the server counts.
	 * setDataToView seeds them, and UiReceiver and addAttentionToSinger change them, so the labels
	 * update without fetching the work again.
	 */
	private int commentNumber;
	private TextView description;
	private ProgressDialog downloadDialog;
	/**
	 * Path of the local copy of the song. start() and the download dialog both build it as
	 * Constants.STORE_MUSIC plus the MD5 of the URL, and the download handler requires it to be
	 * non-null before playing.
	 */
	protected String fileName;
	private int fansNumber;
	/**
	 * Taken from the most recent voter page; onPageSelected checks it to decide whether reaching
	 * the last page requests another one.
	 */
	private boolean hasMore;
	private ImageSwitcher imgSwitcher;
	/**
	 * Set only after the server accepts a listen count, so addClickCount posts at most one success
	 * per loaded work; resetPlayer clears it.
	 */
	private boolean isClicked;
	private ImageView ivGender;
	private ImageView ivLeftArrow;
	private ImageView ivRightArrow;
	/**
	 * The voter pages themselves. MyPagerAdapter.getCount reads this list directly, so it must
	 * exist before the adapter is attached and must be followed by notifyDataSetChanged after
	 * every add.
	 */
	private List<View> mListViews;
	/**
	 * Either the cached file path or the remote URL; the error listener uses its "http" prefix to
	 * tell streaming failures from local ones.
	 */
	private String playPath;
	private int shareNumber;
	private TelephonyManager telManager;
	private TextView tvCommentNum;
	private TextView tvFensNum;
	private TextView tvListenNum;
	private TextView tvShareNum;
	private TextView tvUserName;
	private TextView tvVoteNum;
	private TextView tvWorksName;
	private TextView tv_current;
	private TextView tv_duration;
	private List<VotedUserBean> worksList;
	/**
	 * Count of voter pages rendered plus one. showViewPaper resets it to 1 and setWorksListToUI
	 * increments it after each successful page.
	 */
	private int pageIndex = 1;
	/**
	 * Text of the last voter-list response, from either a success or the cache callback; onFailure
	 * rebuilds a page from it.
	 */
	String strCacheData = "";
	/**
	 * Message code for autoGalleryHandler. It must differ from 111, which that same handler uses
	 * for slideshow ticks.
	 */
	private final int RECOMMEND_ON_CLICK = 3;
	private int status = STATUS_INIT;
	private String accountId = "0";
	/**
	 * Singer of the previously shown work; loadPhotoData compares it with accountId to decide
	 * whether to drop the old photos.
	 */
	private String lastAccountId = "0";
	private String worksId = "0";
	/**
	 * Once true, manageNotice skips its choice dialog and votes with the gold coin directly.
	 */
	private boolean hasAlert = false;
	private boolean hasAlert91 = false;
	private WorkInfoBean bean = null;
	/**
	 * Guards the 30-second listen count in mUpdateTimeTask so it fires once per loaded work;
	 * resetPlayer clears it.
	 */
	private boolean listenedFlag = false;
	private nd91Manager nd91manager = null;
	/**
	 * Set after a successful nd91manager.onLogin; voteByGoldCoin then also calls
	 * nd91manager.addNd().
	 */
	private boolean isAdd91nd = false;
	/**
	 * Whether playback should resume when a phone call ends. Starting or reloading sets it true; a
	 * user pause through start() sets it false, so a call never restarts a track the user stopped.
	 */
	private boolean isTelPlaying = true;
	/**
	 * Set when a call rings or goes off-hook; the idle branch of TelListener needs it so the idle
	 * state reported at registration does not start playback.
	 */
	private boolean isFirstTelPlaying = false;
	private UiReceiver uiReceiver = null;
	/**
	 * Grows by one per loaded slideshow photo; setImageSwitcherAnim takes it modulo 4 to pick the
	 * transition.
	 */
	int animationIndex = 0;
	private List<PhotoItem> mPhotoList = new ArrayList<PhotoItem>();

	public String getWorksId() {
		return worksId;
	}

	public void setWorksId(String worksId) {
		this.worksId = worksId;
	}

	/**
	 * Launches the screen with the two extras that onCreate and onNewIntent read: the work id and
	 * its owner's account id.
	 */
	public static void start(Activity context, String worksId, String uid) {
		Intent intent = new Intent(context, PlayActivity.class);
		intent.putExtra("worksId", worksId);
		intent.putExtra("accountId", uid);
		context.startActivity(intent);
	}

	/**
	 * Subscribes to the four count-update actions handled by UiReceiver; onDestroy unregisters the
	 * receiver.
	 */
	private void registerReceiver() {
		uiReceiver = new UiReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"sing.playactivity.yiguanzhu");
		intentFilter
				.addAction("sing.playactivity.cacleguanzhu");
		intentFilter.addAction("sing.playactivity.addshare");
		intentFilter.addAction("sing.playactivity.addcommend");
		registerReceiver(uiReceiver, intentFilter);
	}

	/**
	 * Adjusts the on-screen counters from broadcasts. A follow raises the fan count and hides the
	 * follow button, an unfollow lowers it and shows the button again, and a share makes the share
	 * label visible because setDataToView hides it at zero. For example, with fansNumber at 12, a
	 * follow shows 13 followed by the fans suffix.
	 */
	private class UiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("sing.playactivity.yiguanzhu"
					.equalsIgnoreCase(action)) {
				tvFensNum.setText(String.valueOf(++fansNumber) + "个粉丝");
				btnAttention.setVisibility(View.GONE);
			} else if ("sing.playactivity.cacleguanzhu"
					.equalsIgnoreCase(action)) {
				tvFensNum.setText(String.valueOf(--fansNumber) + "个粉丝");
				btnAttention.setVisibility(View.VISIBLE);
			} else if ("sing.playactivity.addcommend"
					.equalsIgnoreCase(action)) {
				tvCommentNum.setText(String.valueOf(++commentNumber) + "");
			} else if ("sing.playactivity.addshare"
					.equalsIgnoreCase(action)) {
				tvShareNum.setText(String.valueOf(++shareNumber) + "");
				tvShareNum.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reuses the running screen for another work. It acts only once onCreate has created the
	 * player, and it stops the current song before reading the new extras.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mMediaPlayer != null) {
			resetPlayer();

			// Saved before accountId is replaced so that loadPhotoData can tell whether the singer
			// changed.
			lastAccountId = accountId;
			accountId = intent.getStringExtra("accountId");
			String newWorksId = intent.getStringExtra("worksId");

			// Logs the work id held before this intent, since worksId is only replaced inside the
			// branch below.
			printLog("get worksid:" + worksId);
			// When the same work is opened again, only its info and song are reloaded; the voter
			// pages stay as they are.
			if (!worksId.equalsIgnoreCase(newWorksId)) {
				worksId = newWorksId;
				getWorkInfoFromServer(accountId, worksId);
				// A different work gets a fresh pager; showViewPaper reads getWorksId(), so
				// worksId must be assigned first.
				showViewPaper();
			} else {
				getWorkInfoFromServer(accountId, worksId);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_sing_play_new);
		super.onCreate(savedInstanceState);
		// Asks the engine to pause other music before this screen begins its own playback.
		Engine.pauseOtherMusic(this.getApplicationContext());
		
		// Slideshow timer: first tick after 6 s, then one every 6 s, each handled by
		// ImageTimerTask.
		timeTaks = new ImageTimerTask() ;
		photoTimer.scheduleAtFixedRate(timeTaks, 6000, 6000);
		
		 // Background loop that wakes every 1.5 s until onDestroy sets isExit. When onResume has
		 // cleared timeFlag, it marks timeTaks.timeCondition true and notifies waiters, then sets
		 // timeFlag back to true. notifyAll must run inside synchronized on the same object, or
		 // Java throws IllegalMonitorStateException.
		 timeThread = new Thread() {
			@Override
			public void run() {
				while (!isExit) {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					synchronized (timeTaks) {
						if (!timeFlag) {
							timeTaks.timeCondition = true;
							timeTaks.notifyAll();
						}
					}

					timeFlag = true;
				}
			}
		};
		timeThread.start();
		

		// The single player for the whole screen; resetPlayer reuses it between works, and only
		// onDestroy releases it and sets it to null.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						printLog("onCompletion");
						// Completion only clears the time labels and the bar; `status` is not
						// changed here.
						resetProgress();
					}
				});
		registerTelListener();
		registerReceiver();

		
		// Error codes other than MEDIA_ERROR_UNKNOWN are only logged. For an unknown error while
		// streaming, the loading dialog closes and a dialog offers to download the file; both
		// branches report a statistics event.
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				printLog("onError:what=" + what + " extra=" + extra);
				if (playPath.startsWith("http")) {
					// 在线播放 错误状况
					if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
						hideLoading();
						showDownloadAlertDialog();
						StatService.onEvent(getApplicationContext(), "10003", Engine.getUa(), 1);
					}
				} else {
					// 本地播放错误状况
					if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
						StatService.onEvent(getApplicationContext(), "10004", Engine.getUa(), 1);
					}
				}
				// 返回 false 时随后会回调 onCompletion
				return false;
			}
		});
		// Info events are only logged; returning false leaves them to the player's default
		// handling.
		mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				printLog("onInfo:what=" + what + " extra=" + extra);
				return false;
			}
		});
		mMediaPlayer
				.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						if (percent >= 100) {
							printLog("percent:" + percent);
						}
					}
				});

		// The extras are read after the listeners are set and before the first fetch, which needs
		// both ids.
		Intent intent = getIntent();
		accountId = intent.getStringExtra("accountId");
		worksId = intent.getStringExtra("worksId");

		bar = (SeekBar) findViewById(R.id.music_player_seekbar);
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.music_player_thumb);
		Bitmap bg = BitmapFactory.decodeResource(getResources(),
				R.drawable.music_player_progress_1);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bar
				.getLayoutParams();
		// Integer arithmetic runs before the float multiply. With a 40 px thumb and a 10 px track,
		// -(30)/2 gives -15, times 1.4 gives -21, so the bar moves up 21 px. With a 31 px
		// difference, -15 comes from truncation and the result is still -21.
		lp.topMargin = (int) (-(thumb.getHeight() - bg.getHeight()) / 2 * 1.4f);
		lp.bottomMargin = 0;
		bar.setLayoutParams(lp);
		// Seeking happens only when the finger lifts. Progress is in milliseconds because
		// mUpdateTimeTask sets the bar's max to the duration. A seek before preparation throws,
		// and the exception is swallowed.
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				try {
					mMediaPlayer.seekTo(seekBar.getProgress());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});

		rl = (RelativeLayout) findViewById(R.id.relativelayout);
		menuTop = findViewById(R.id.play_top);
		btnBack = (Button) findViewById(R.id.back);
		btnPlay = (Button) findViewById(R.id.play);
		btnNext = (Button) findViewById(R.id.next);
		btnLike = (Button) findViewById(R.id.like);
		btnRecommend = (Button) findViewById(R.id.recommend);
		menuBottom = (RelativeLayout) findViewById(R.id.rl_user_info);
		avartarView = (ImageView) findViewById(R.id.avartar);
		ivGender = (ImageView) findViewById(R.id.iv_gender);
		tvWorksName = (TextView) findViewById(R.id.tv_worksname);
		tvUserName = (TextView) findViewById(R.id.tv_username);
		tvListenNum = (TextView) findViewById(R.id.tv_listennum);
		tvShareNum = (TextView) findViewById(R.id.tv_sharenum);
		tvCommentNum = (TextView) findViewById(R.id.tv_commentnum);
		tvVoteNum = (TextView) findViewById(R.id.tv_votenum);
		tvFensNum = (TextView) findViewById(R.id.tv_fensnum);
		btnAttention = (Button) findViewById(R.id.btn_attention);
		tv_current = (TextView) findViewById(R.id.current);
		tv_duration = (TextView) findViewById(R.id.duration);
		ivRightArrow = (ImageView) findViewById(R.id.iv_right_arrow);
		ivLeftArrow = (ImageView) findViewById(R.id.iv_left_arrow);
		btnShare = (Button) findViewById(R.id.btn_share);
		btnVote = (Button) findViewById(R.id.btn_vote);
		btnVoteAnim = (ImageView) findViewById(R.id.btn_vote_anim);
		btnGoToComment = (Button) findViewById(R.id.btn_gotocomment);

		// Shows the playing icon up front because the first fetch starts playback as soon as the
		// work info arrives.
		btnPlay.setBackgroundResource(R.drawable.module_sing_play_playing);

		description = (TextView) findViewById(R.id.description);

		// Every button, the avatar and the background layout route to this activity's onClick,
		// which switches on the view id.
		btnBack.setOnClickListener(this);
		btnPlay.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnLike.setOnClickListener(this);
		btnRecommend.setOnClickListener(this);
		avartarView.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnVote.setOnClickListener(this);
		btnGoToComment.setOnClickListener(this);
		btnAttention.setOnClickListener(this);
		rl.setOnClickListener(this);

		// myOnItemClickListener reads this list and does nothing while it is empty.
		worksList = new ArrayList<VotedUserBean>();
		imgSwitcher = (ImageSwitcher) findViewById(R.id.play_is_photo);
		// The ImageSwitcher alternates between two views made here, each full-size and
		// center-cropped, so a new photo animates in over the old one.
		imgSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				ImageView image = new ImageView(PlayActivity.this);
				// 设置iv这个控件对象的长宽（LayoutParams.FILL_PARENT相当于属性match_parent）
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT));
				return image;
			}
		});
		setImageSwitcherAnim(0);

		Log.d("ii", "初始worksid = " + worksId);
		// This loading dialog closes later through hidLoadTask or hideLoading once the song is
		// prepared.
		showOperationLoading("正在加载歌曲，请稍后...");
		getWorkInfoFromServer(accountId, worksId);
		 
		// If a user id is already stored in preferences, nd91manager logs in right away and
		// isAdd91nd is set on success, so later gold-coin votes also call addNd.
		nd91manager = new nd91Manager(this);
		preManager = new PreferencesManager(this.getApplicationContext());
		if (!StringUtil.isNullOrEmpty(preManager.get91UserId())) {
			nd91manager.onLogin(new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					isAdd91nd = true;
					super.onSuccess(content);
				}
			});
		}
		
		showMenu();
		
		showViewPaper();

	}
	
	/**
	 * Drops the adapter reference, empties the page list and hides both arrows; callers follow it
	 * with showViewPaper, which builds new ones.
	 */
	private void clearViewPaper() {

		if (mPagerAdapter != null) {
			mPagerAdapter = null;
		}
		if (mListViews != null) {
			mListViews.clear();
		}
		ivLeftArrow.setVisibility(View.GONE);
		ivRightArrow.setVisibility(View.GONE);
	}

	/**
	 * Builds one voter page. Five columns match the page size of 5 requested in
	 * getVotedUserListFormService, so a full page fills one row. Padding and spacing are raw
	 * pixels.
	 */
	private GridView getGridView() {
		GridView mGridView = new GridView(this);

		mGridView.setNumColumns(5);
		mGridView.setHorizontalSpacing(5);

		// 设置整个GridView的填充模式
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setCacheColorHint(R.color.transparent);
		mGridView.setPadding(35, 0, 35, 0);

		mGridView.setGravity(Gravity.CENTER);

		return mGridView;
	}

	private void showViewPaper() {
		// 将要分页显示的View装入数组中 (before setAdapter, which counts the pages)
		mListViews = new ArrayList<View>();
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mPagerAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);

		// Page 1 is requested from a clean counter; if it reports more, setWorksListToUI requests
		// page 2 at once, so two pages exist before the user swipes.
		pageIndex = 1;
		getVotedUserListFormService(pageIndex);
		mViewPager.setOnPageChangeListener(new myOnPageChangeListener());

	}

	private ViewPager mViewPager;
	private MyPagerAdapter mPagerAdapter;
	private RelativeLayout menuBottom;
	private View menuTop;
	private RelativeLayout rl;
	private Thread timeThread; 
	public boolean timeFlag = true;
	private boolean isExit = false;
	public ImageTimerTask timeTaks = null;

	/**
	 * Runs on the looper of a HandlerThread made in onPageSelected and requests voter page arg1 +
	 * 1. Since arg1 is position + 1, selecting position 2 requests page 4.
	 */
	class myHandler extends Handler {
		public myHandler(Looper looper) {
			super(looper);
		}

		PlayBottomImgAdapter imgAdapter;
		GridView mGridView;

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int nextnum = msg.arg1;
			getVotedUserListFormService(nextnum + 1);
		}
	}

	/**
	 * Opens the home page of the voter at the tapped position in worksList.
	 */
	class myOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (worksList != null && worksList.size() > 0) {
				com.evdazo.voc.module.user.HomePage.start(PlayActivity.this, worksList.get(position)
						.getAccountId());
			}
		}

	}

	private class myOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * When the selected page is the last one and there is more than one page, it shows the
		 * arrows and, if hasMore, fetches the next page off the UI thread. For example, with 2
		 * pages, selecting position 1 sends arg1 = 2, which requests page 3. When there is no
		 * more, only the left arrow remains. On other pages, the first shows only the right arrow
		 * and middle pages show both; a lone page also shows the right arrow.
		 */
		@Override
		public void onPageSelected(int position) {
			if (mListViews.size() == position + 1 && position + 1 > 1) {
				if (hasMore) {
					if (position + 1 == 1) {
						ivLeftArrow.setVisibility(View.GONE);
						ivRightArrow.setVisibility(View.VISIBLE);
					} else {
						ivLeftArrow.setVisibility(View.VISIBLE);
						ivRightArrow.setVisibility(View.VISIBLE);
					}
					HandlerThread handlerthread = new HandlerThread(
							"GetNewViewThread" + position);
					handlerthread.start();
					myHandler mHandler = new myHandler(handlerthread
							.getLooper());
					Message ms = mHandler.obtainMessage();
					ms.arg1 = position + 1;
					ms.sendToTarget();

				} else {
					ivLeftArrow.setVisibility(View.VISIBLE);
					ivRightArrow.setVisibility(View.GONE);
				}
			} else {
				if (position + 1 == 1) {
					ivLeftArrow.setVisibility(View.GONE);
					ivRightArrow.setVisibility(View.VISIBLE);
				} else {
					ivLeftArrow.setVisibility(View.VISIBLE);
					ivRightArrow.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * Pages are the GridViews themselves, so isViewFromObject compares by identity. Because
	 * getCount reads mListViews live, a page appended to the list appears after
	 * notifyDataSetChanged. saveState returns null, so no pager state is restored.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		public int getCount() {
			return mListViews.size();
		}

		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Skips removal when the list has been cleared, for example by clearViewPaper, so
			// get(position) is not called on an empty list.
			if (mListViews != null && mListViews.size() > 0) {
				((ViewPager) container).removeView(mListViews.get(position));
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/**
	 * Picks the in/out transitions for the next photo from i % 4. For example, animationIndex 6
	 * gives 2, which slides the new photo in from the right and the old one out to the left.
	 */
	private void setImageSwitcherAnim(int i) {

		switch (i % 4) {
		case 0:
			imgSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.fadein));
			imgSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.fadeout));
			break;
		case 1:
			imgSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.fadein));
			imgSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.right_out_4_musicplayer));
			break;
		case 2:
			imgSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.right_in_4_musicplayer));
			imgSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.left_out_4_musicplayer));
			break;
		case 3:
			imgSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.fadein));
			imgSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.bottom_out_4_musicplayer));
			break;
		case 4:

			imgSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.hyperspace_in));
			imgSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.hyperspace_out));
			break;
		}
	}

	/**
	 * Receives download progress from FileDownLoad through "download_size" and "total", computed
	 * in long arithmetic. For example, 2,500,000 of 5,000,000 bytes gives 50. A total of 0 yields
	 * 0, and only exactly 100 triggers playback. The same handler also carries the delayed tasks
	 * posted by start().
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			long nowsize = bundle.getLong("download_size");
			long total = bundle.getLong("total");
			int result;
			if (total == 0)
				result = 0;
			else
				result = (int) (nowsize * 100 / total);

			// start() looks for a cache file named by the hash of the path it is given; when none
			// exists, it uses this local path itself, which has no http prefix and so takes the
			// local-file branch.
			if (result == 100) {
				if (fileName != null) {
					hideOperationLoading();
					showToast("下载完成");
					LogUtil.d("filename = " + fileName);
					mMediaPlayer.reset();
					status = STATUS_INIT;
					start(fileName);
				} else {
					showToast("歌曲下载失败，请返回重试");
				}
			}
		}
	};

	/**
	 * Offered after a streaming failure. Downloading saves to Constants.STORE_MUSIC under the MD5
	 * of the work URL, the same name start() checks, so later plays of this work use the local
	 * file.
	 */
	protected void showDownloadAlertDialog() {
		ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
		builder.setMessage(R.string.msg_online_play_fail);
		builder.setTitle("下载提示");
		builder.setPositiveButton("下载",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog,
							int which) {
						dialog.dismiss();
						showOperationLoading("正在下载，请稍后...");
						LogUtil.d("显示进度框");

						String url = bean.getFileUrl();
						fileName = StringUtil.toMD5(url);
						File file = new File(Constants.STORE_MUSIC);
						// mkdir creates only the last directory level; the download writes into
						// it.
						if (!file.exists() || !file.isDirectory()) {
							file.mkdir();
						}
						fileName = Constants.STORE_MUSIC + fileName;
						DownloadTask task = new DownloadTask(url, fileName);
						task.execute();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Creates a cancelable, indeterminate progress dialog and keeps it in downloadDialog.
	 */
	protected void showDownloadProgressDialog() {
		downloadDialog = new ProgressDialog(this);
		downloadDialog.setCancelable(true);
		downloadDialog.setIndeterminate(true);
		downloadDialog.setMessage("正在下载，请稍后...");
		downloadDialog.setProgress(0);
		downloadDialog.show();
	}

	/**
	 * Closes the shared loading dialog and swallows any exception, since player callbacks may call
	 * it while the screen is changing.
	 */
	@Override
	public void hideLoading() {
		try {
			hideOperationLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads the singer's photos first (loadPhotoData compares accountId with lastAccountId),
	 * then posts the viewer's id, the work id and the owner's id. A success goes to
	 * parseToGetWorkInfo.
	 */
	private void getWorkInfoFromServer(String accountId, String worksId) {
		loadPhotoData();
		isTelPlaying = true;
		ContentValues cv = new ContentValues();
		cv.put("accountid", Constants.userId);
		cv.put("worksid", worksId);
		cv.put("worksaccountid", accountId);
		ResponseJsonClient.post(SingConstants.GET_WORK_INFO, cv, false,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						Log.d("play", response.toString());
						parseToGetWorkInfo(response);
					}

					@Override
					public void onFailure(Throwable error,
							JSONObject errorResponse) {
						super.onFailure(error, errorResponse);
						// A failure closes the screen only when the error body carries
						// result=false; a null body or missing fields throw, and the exception is
						// only logged.
						try {
							boolean result = errorResponse.getBoolean("result");
							String log = errorResponse.getString("notice");
							if (errorResponse != null && !result) {
								showToast(log);
								finish();
								Log.d("play", log);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * A returned worksid of "0" means the work is absent, so the screen closes. Otherwise bean is
	 * assigned before anything else, because onClick refuses every action while bean is null.
	 * worksId is then taken from the response before playback starts.
	 */
	protected void parseToGetWorkInfo(JSONObject response) {
		try {
			if (response.getString("worksid").equals("0")) {
				showToast("歌曲不存在或已被删除");
				finish();
			} else {
				bean = new WorkInfoBean(response);
				setDataToView();
				setWorksId(bean.getWorksId());
				Log.d("ii", "歌曲url = " + bean.getFileUrl());
				start(bean.getFileUrl());
			}
		} catch (Exception e) {
			LogUtil.ex(e);
		}
	}

	private void setDataToView() {
		String worksName = bean.getWorksname();
		String activityName = bean.getActivityName();
		if (StringUtil.isNullOrEmpty(activityName)) {
			// Names of up to 7 characters are shown whole. A longer name keeps its first 6
			// characters when there is no activity, or its first 5 plus "..." and the activity in
			// parentheses. For example, a 10-letter name ABCDEFGHIJ with activity X becomes
			// "ABCDE...(X)".
			if (worksName.length() <= 7) {
				tvWorksName.setText(bean.getWorksname());
			} else {
				tvWorksName.setText(worksName.subSequence(0, 6));
			}
		} else {
			if (worksName.length() <= 7) {
				tvWorksName.setText(bean.getWorksname()+"("+activityName+")");
			} else {
				tvWorksName.setText(worksName.subSequence(0, 5) + "..."+"("+activityName+")");
			}
		}
		
		String nickName = bean.getNickName();
		// Nicknames longer than 7 characters show their first 6 plus "...".
		if (nickName.length() <= 7) {
			tvUserName.setText(nickName);
		} else {
			tvUserName.setText(nickName.substring(0, 6) + "...");
		}
		tvListenNum.setText(String.valueOf(bean.getListenedcount()));

		shareNumber = bean.getShareCount();
		// A share count of zero hides the label; UiReceiver makes it visible again after a share.
		if (shareNumber > 0) {
			tvShareNum.setText(String.valueOf(shareNumber));
		} else {
			tvShareNum.setVisibility(View.GONE);
		}
		commentNumber = bean.getCommentcount();
		tvCommentNum.setText(String.valueOf(commentNumber));
		tvVoteNum.setText(bean.getVotecount());
		fansNumber = bean.getAttentioncount();
		tvFensNum.setText(fansNumber+"个粉丝");
		// Exactly one gender string selects the male icon; any other value, including an empty
		// one, gets the female icon.
		if (bean.getGender().equals("男")) {
			ivGender.setImageResource(R.drawable.module_sing_gender_male);
		} else {
			ivGender.setImageResource(R.drawable.module_sing_gender_female);
		}
		if (bean.isAttentionflag()) {
			btnAttention.setVisibility(View.GONE);
		} else {
			btnAttention.setVisibility(View.VISIBLE);
		}
		if (bean.isFavoriteflag()) {
			btnLike.setBackgroundResource(R.drawable.module_sing_play_like_p);
		} else {
			btnLike.setBackgroundResource(R.drawable.module_sing_play_like_n);
		}
		loadRoundImage(bean.getIconurl(), avartarView);
	}

	/**
	 * Until bean is loaded, every button, back included, shows only a wait message.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (bean == null) {
			showMsg("正在获取信息，请稍后");
		} else {
			switch (v.getId()) {
			// The toggle reads menuTop's visibility, which dismissMenu changes only when its fade
			// ends.
			case R.id.relativelayout: {
				if (menuTop.getVisibility() == View.GONE) {
					showMenu();
				} else {
					dismissMenu();
				}
				break;
			}
			case R.id.recommend:
				if (hasLogin()) {
					showTipDialog();
				} else {
					showToast("您还没有登陆，请登录");
					gotoLoginActivity();
				}
				break;

			case R.id.avartar:
				com.evdazo.voc.module.user.HomePage.start(PlayActivity.this, accountId);
				break;

			case R.id.like: {
				if (hasLogin()) {
					collectThisWork();
				} else {
					showToast("您还没有登陆，请登录");
					gotoLoginActivity();
				}
				break;
			}

			// start() reads `status`, so the same button plays, resumes or pauses.
			case R.id.play:
				start(bean.getFileUrl());
				break;
			case R.id.next:
				// A next id of "0" marks the last work. The id is set before showViewPaper because
				// the voter request reads getWorksId(); parseToGetWorkInfo sets it again from the
				// response.
				if(bean.getNextworksid().equals("0")){
					showToast("没有歌曲了");
				}else{
					resetPlayer();
					getWorkInfoFromServer(accountId, bean.getNextworksid());
					setWorksId(bean.getNextworksid());
					clearViewPaper();
					showViewPaper();
				}
				break;
			case R.id.btn_attention:
				addAttentionToSinger();
				break;
			case R.id.btn_share: {
				String url = "http://share.example/worksplayer/" + bean.getWorksId();
				showShareMenu("'" + bean.getNickName() + "' 在 @示例唱歌客户端 里唱了首《"
						+ bean.getWorksname() + "》，非常不错，快来听听吧！" + url, url,
						bean.getPhotourl(), bean.getWorksId());
				break;
			}
			// Logged-in users vote through the server, where any failure may lead to gold coin or
			// SMS; guests are offered SMS only.
			case R.id.btn_vote:
				if(hasLogin()){
					voteToSingerWithLogin();
				}else{
					voteToSingerWithoutLogin();
				}
				break;
			case R.id.btn_gotocomment:
				gotoCommentActivity();
				break;
			case R.id.back:
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The order matters. pause() sets PAUSE and the icon, reset() returns the player to idle, and
	 * status then becomes INIT so the next start() sets a new data source. Clearing listenedFlag
	 * and isClicked lets the new work count one listen.
	 */
	private void resetPlayer() {
		pause();
		mMediaPlayer.reset();
		resetProgress();
		status = STATUS_INIT;
		showOperationLoading("正在加载歌曲，请稍后...");
		listenedFlag = false;
		isClicked = false;
	}

	private void resetProgress() {
		tv_current.setText("00:00");
		tv_duration.setText("00:00");
		bar.setProgress(0);
	}

	/**
	 * Sends type 1 to add and 0 to remove, based on the current flag. The flag and icon flip only
	 * when the server reports success, so a failure leaves the screen unchanged.
	 */
	private void collectThisWork() {
		if (Constants.userId.equals(bean.getAccountid())) {
			showToast("自己不能收藏自己哦~");
		} else {
			ContentValues cv = new ContentValues();
			cv.put("accountid", Constants.userId);
			cv.put("worksid", bean.getWorksId());
			if (bean.isFavoriteflag()) {
				cv.put("type", 0);
			} else {
				cv.put("type", 1);
			}
			ResponseJsonClient.post(SingConstants.SET_FAVORITE, cv, false,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							Log.d("play", response.toString());

							if (bean.isFavoriteflag()) {
								bean.setFavoriteflag(false);
								btnLike.setBackgroundResource(R.drawable.module_sing_play_like_n);
								showToast("取消收藏成功");
							} else {
								bean.setFavoriteflag(true);
								btnLike.setBackgroundResource(R.drawable.module_sing_play_like_p);
								showToast("收藏成功");
							}
						}

						@Override
						public void onFailure(Throwable error,
								JSONObject response) {
							super.onFailure(error, response);
							showToast("收藏失败");
						}
					});
		}
	}

	private void gotoCommentActivity() {
		Intent intent = new Intent();
		intent.putExtra("worksId", bean.getWorksId());
		intent.setClass(this, CommentPage.class);
		startActivity(intent);
	}

	/**
	 * Opens login with request code 0; onActivityResult only passes the result to the superclass.
	 */
	private void gotoLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * On success, the vote count string is parsed, incremented and shown; for example, "41"
	 * becomes "42". On refusal, the notice is split on "|" into id and text for manageNotice. A
	 * notice without "|" throws, and the exception is only logged.
	 */
	private void voteToSingerWithLogin() {
		if (Constants.userId.equals(bean.getAccountid())) {
			showToast("自己不能给自己献吻哦~");
		} else {
			new VoteToWorksWithLoginTask(Constants.userId, bean.getWorksId(),
					new CallBack() {
						@Override
						public void doCallBack(JSONObject object) {
							try {
								boolean result = object.getBoolean("result");
								if (result) {
									showVoteAnim();
									String description = object
											.getString("description");
									showMsg(description);
									int voteNum = Integer.parseInt(bean
											.getVotecount());
									voteNum++;
									bean.setVotecount(String.valueOf(voteNum));
									tvVoteNum.setText(bean.getVotecount());
								} else {
									String notice = object.getString("notice");
									String noticeId = notice.split("\\|")[0];
									String noticeStr = notice.split("\\|")[1];
									String description = object
											.getString("description");
									String smsMessage = object
											.getString("smsmessage");
									String smsSpnum = object
											.getString("smsspnum");
									manageNotice(noticeId, noticeStr,
											description, smsMessage, smsSpnum);
								}
							} catch (Exception e) {
								LogUtil.ex(e);
							}
						}
					});
		}
	}

	/**
	 * Only a positive result does anything: it opens the SMS dialog with the server's text, number
	 * and description. A negative result is ignored.
	 */
	private void voteToSingerWithoutLogin() {
		if (Constants.userId.equals(bean.getAccountid())) {
			showToast("自己不能给自己献吻哦");
		} else {
			new VoteToWorksWithoutLoginTask(bean.getWorksId(), new CallBack() {
				@Override
				public void doCallBack(JSONObject object) {
					try {
						boolean result = object.getBoolean("result");
						if (result) {
							String description = object
									.getString("description");
							String smsContent = object
									.getString("smsmessage");
							String smsTo = object.getString("smsspnum");
							manageVoteBySMS(smsContent, smsTo, description);
						}
					} catch (Exception e) {
						LogUtil.ex(e);
					}
				}
			});
		}
	}
	
	private MediaPlayer mMediaPlayer; 
	
	/**
	 * The cache name is the MD5 of the given path, placed under Constants.STORE_MUSIC. An existing
	 * file is played locally; otherwise the path is played as given.
	 */
	private void start(String songPath) {
		//缓存
		fileName = StringUtil.toMD5(songPath);
		fileName = Constants.STORE_MUSIC + fileName;
		File file = new File(fileName);
		if (file.exists()) {
			playPath = fileName;
			Log.d("ii", "歌曲存在，");
		} else {
			playPath = songPath;
			Log.d("ii", "歌曲不存在，");
		}
		Log.d("ii", "歌曲真正的url = " + playPath);

		// INIT and PAUSE start or resume playback; PLAYING pauses and clears isTelPlaying so a
		// finished phone call does not resume it.
		if (status == STATUS_INIT || status == STATUS_PAUSE) {
			
			if (status == STATUS_INIT) {
				try {
				
					// Remote sources prepare asynchronously. Local files wait 1 s on the calling
					// thread, open a stream, pass its descriptor and prepare synchronously.
					if (playPath.startsWith("http")) {
						mMediaPlayer.setDataSource(playPath);
						mMediaPlayer.prepareAsync();
					} else {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						File zileFile = new File(playPath);
						FileInputStream fis = new FileInputStream(zileFile);
						mMediaPlayer.setDataSource(fis.getFD());
						mMediaPlayer.prepare();
						LogUtil.d("播放本地文件");
					}

					// Once prepared, the player starts, the progress task runs 1 s later and the
					// loading check runs 500 ms later.
					mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							handler.postDelayed(mUpdateTimeTask, 1 * 1000 * 1);
							mMediaPlayer.start();
							handler.postDelayed(hidLoadTask, 1 * 1000 / 2);
						}
					});
					// Set as soon as preparation is requested. If any of the caught exceptions is
					// thrown first, this line is skipped and status stays INIT.
					status = STATUS_PLAYING;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				mMediaPlayer.start();
				status = STATUS_PLAYING;
			}
			btnPlay.setBackgroundResource(R.drawable.module_sing_play_playing);
			isTelPlaying = true;
		} else {
			pause();
			isTelPlaying = false;
		}
	}

	// 更新时间任务
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			int current = mMediaPlayer.getCurrentPosition(); // 获取当前播放的位置
			int duration = mMediaPlayer.getDuration();
			bar.setMax(duration);
			if (!bar.isPressed()) {
				bar.setProgress(current);
			}

			current = current / 1000; // 秒转化
			duration = duration / 1000; // 秒转化
			String currentStr = DateTimeUtil.getTime(current);
			String durationStr = DateTimeUtil.getTime(duration);
			// Seconds are truncated, so 31,500 ms gives 31 and passes the check. A listener other
			// than the owner is counted once per load.
			if (current > 30) {
				if (!Constants.userId.equalsIgnoreCase(accountId)
						&& !listenedFlag) {
					listenedFlag = true;
					addClickCount();
				}
			}
			tv_current.setText(currentStr);
			tv_duration.setText(durationStr);
			handler.postDelayed(this, 1000);
		}
	};

	// 隐藏loading框
	private Runnable hidLoadTask = new Runnable() {

		@Override
		public void run() {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				hideLoading();
			} else {
				showOperationLoading("正在加载音乐，请稍后...");
			}
		}
	};

	/**
	 * isClicked is set only on success. listenedFlag, set by the caller just before, already stops
	 * a second try within the same load.
	 */
	private void addClickCount() {
		if (!isClicked) {
			ContentValues cv = new ContentValues();
			cv.put("accountid", Constants.userId);
			cv.put("objid", bean.getWorksId());
			cv.put("type", 21);
			ResponseJsonClient.post(SingConstants.ADD_CLICK_COUNT, cv, false,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							Log.d("yy", response.toString());
							isClicked = true;
						}

						@Override
						public void onFailure(Throwable error,
								JSONObject content) {
							super.onFailure(error, content);
							Log.d("yy", content.toString());
						}
					});
		}
	}

	/**
	 * The state becomes PAUSE even when the player was not playing, so the next start() calls
	 * start() on the player instead of preparing again.
	 */
	private void pause() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
		status = STATUS_PAUSE;
		btnPlay.setBackgroundResource(R.drawable.module_sing_play_pause);
	}

	/**
	 * Sends type 1 to follow and 0 to unfollow, based on the current flag. On success, the fan
	 * count falls (never below zero) or rises. Only the follow case sets the flag and animates the
	 * button away.
	 */
	private void addAttentionToSinger() {
		if (Constants.userId.equals(bean.getAccountid())) {
			showToast("自己不能关注自己哦");
		} else {
			ContentValues cv = new ContentValues();
			cv.put("accountid", Constants.userId);
			cv.put("toaccountid", bean.getAccountid());

			if (bean.isAttentionflag()) {
				cv.put("type", 0);
			} else {
				cv.put("type", 1);
			}
			ResponseJsonClient.post(SingConstants.ADD_ATTENTION, cv, false,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							Log.d("yy", response.toString());
							if (bean.isAttentionflag()) {
								if (fansNumber > 0) {
									fansNumber--;
								}
							} else {
								fansNumber++;
							}
							tvFensNum.setText(String.valueOf(String
									.valueOf(fansNumber)) + "个粉丝");
							if (!bean.isAttentionflag()) {
								showToast("关注成功");
								bean.setAttentionflag(true);
								dismissAttention();
							}
						}

						@Override
						public void onFailure(Throwable error,
								JSONObject content) {
							super.onFailure(error, content);
							Log.d("yy", content.toString());
						}

					});
		}
	}

	/**
	 * Both buttons dismiss the dialog and vote with the gold coin, so the dialog only delays the
	 * vote.
	 */
	protected void alert91() {
		ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
		builder.setMessage("");
		builder.setTitle("91基金提示");
		builder.setPositiveButton("登陆",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog,
							int which) {
						dialog.dismiss();
						voteByGoldCoin();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog,
							int which) {
						dialog.dismiss();
						voteByGoldCoin();
					}
				});
		builder.create().show();
	}

	/**
	 * The first call shows a dialog with gold coin, SMS and cancel; after hasAlert is set, later
	 * calls vote with the gold coin directly.
	 */
	protected void manageNotice(String noticeId, String noticeStr,
			String description, final String smsMessage, final String smsSpnum) {
		ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
		builder.setMessage(description);
		builder.setTitle(noticeStr);
		if (!hasAlert) {
			builder.setPositiveButton("金券",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								android.content.DialogInterface dialog,
								int which) {
							hasAlert = true;
							dialog.dismiss();
							// The gold-coin choice first routes to show91Alert, and returns, when
							// nd91Manager.isWork is true, hasAlert91 is false, the "91alert"
							// no-alert box was not ticked and nd91manager is not logged in.
							// Otherwise it votes at once.
							if (nd91Manager.isWork) {
								if (!hasAlert91) {
									if (!ConfirmDialog.isSetNoAlert(
											getApplicationContext(), "91alert")) {
										if (!nd91manager.hasLogin()) {
											show91Alert();
											return;
										}
									}
								}
							}
							voteByGoldCoin();
						}
					});
			builder.setNeutralButton("短信",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								android.content.DialogInterface dialog,
								int which) {
							dialog.dismiss();
							// Opens the messaging app with the number and body filled in; the user
							// still sends the message.
							Uri uri = Uri.parse("smsto:" + smsSpnum);
							Intent it = new Intent(Intent.ACTION_SENDTO, uri);
							it.putExtra("sms_body", smsMessage);
							startActivity(it);
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								android.content.DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			voteByGoldCoin();
		}
	}

	/**
	 * OK logs in through nd91manager and votes inside the success callback, setting isAdd91nd;
	 * Cancel votes immediately. The checkbox key "91alert" is the one manageNotice checks, and
	 * hasAlert stops the choice dialog from appearing again.
	 */
	protected void show91Alert() {
		ConfirmDialog dlg = new ConfirmDialog.Builder(this)
				.setTitle("91登陆提示").setMessage("您还没有登陆91，是否登陆?")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						nd91manager.onLogin(new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								isAdd91nd = true;
								voteByGoldCoin();
								super.onSuccess(content);
							}
						});
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						voteByGoldCoin();
					}
				}).create();
		dlg.setNoAlertCheckbox("91alert");
		dlg.show();
		hasAlert = true;
	}

	/**
	 * Offers to open the messaging app with the given number and body, or cancel.
	 */
	protected void manageVoteBySMS(final String smsContent,
			final String smsTo, String description) {
		ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
		builder.setMessage(description);
		builder.setTitle(getString(R.string.vote_prompt));
		builder.setPositiveButton("短信",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog,
							int which) {
						dialog.dismiss();
						Uri uri = Uri.parse("smsto:" + smsTo);
						Intent it = new Intent(Intent.ACTION_SENDTO, uri);
						it.putExtra("sms_body", smsContent);
						startActivity(it);
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * The notice is split at the first "|" only when that pipe is past index 0. For example,
	 * "12|text" gives code "12" and message "text". Without a pipe, the code stays empty and the
	 * whole notice is shown.
	 */
	protected void voteByGoldCoin() {
		new VoteWithGoldIconToWorksTask(Constants.userId, bean.getWorksId(),
				new CallBack() {
					@Override
					public void doCallBack(JSONObject object) {
						try {
							boolean result = object.getBoolean("result");
							String msg = object.optString("notice");
							String resultCode = "";
							if (msg.indexOf("|") > 0) {
								// [状态码]|[状态说明]
								resultCode = msg.substring(0, msg.indexOf("|"));
								msg = msg.substring(msg.indexOf("|") + 1);
							}
							if (result) {
								 
								showVoteAnim();
								showToast(msg);
								Log.d("ii", "金券投票成功");
								int voteNum = Integer.parseInt(bean
										.getVotecount());
								voteNum++;
								bean.setVotecount(String.valueOf(voteNum));
								tvVoteNum.setText(bean.getVotecount());
								if (isAdd91nd) {
									nd91manager.addNd();
								}
							} else {
								// Code "12" on a refused vote opens the pay dialog; any other
								// refusal only shows the message.
								if ("12".equalsIgnoreCase(resultCode)) {
									showPayDialog("金券不足提示", msg);
								} else {
									showToast(msg);
								}
							}
						} catch (Exception e) {
							LogUtil.ex(e);
						}
					}
				});
	}

	/**
	 * Used by loadRoundImage to fetch the avatar.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(480, 240);

	private void loadPhotoData() {

		// Old photos are dropped and the default image shown only when the singer changed. On the
		// first load, lastAccountId is "0", so any other owner id clears the list.
		if (!accountId.equalsIgnoreCase(lastAccountId)) {
			imgSwitcher.setImageResource(R.drawable.module_sing_default);
			mPhotoList.clear();
			photoIndex = 0;
		}
		ContentValues values = new ContentValues();

		values.put("accountid", accountId);

		ResponseJsonClient.post(interfaceUrl, values, false,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						PhotoItemListManager.Result result = new PhotoItemListManager()
								.parseJson(response);
						if (result == null) {
							showMsg(R.string.loading_server_failure);
						} else if (result.isSucceed()) {
							mPhotoList = result.getPhotoItemList();
							setPhotoDataToView(mPhotoList);
							mPhotoList.size();
						} else {
							showMsg(result.getNotice());
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						try {
							ResponseStatus status = new ResponseStatus(
									errorResponse);
							showMsg(status.getNotice());
						} catch (Exception e2) {
							e2.printStackTrace();
							showMsg(R.string.loading_server_failure);
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						// These callbacks share the operation loading dialog with song loading, so
						// onFinish can close it while the song is still preparing.
						showOperationLoading(R.string.loading_please_wait);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						hideOperationLoading();
					}
				});
	}

	/**
	 * Read on the UI thread and advanced on the Timer thread by ImageTimerTask.
	 */
	int photoIndex = 0;
	String interfaceUrl = UserConstants.INTERFACE_GET_USER_PHOTOLIST;

	private void setPhotoDataToView(List<PhotoItem> mPhotoList) {
		// 构建数据源
		if (mPhotoList == null || mPhotoList.size() <= 0)
			return;
		// Each new photo list restarts the slideshow at its first photo.
		photoIndex = 0;
		for (int i = 0; i < mPhotoList.size(); i++) {
			ivTemp = new ImageView(this);
			// 设置iv这个控件对象的长宽（LayoutParams.FILL_PARENT相当于属性match_parent）
			ivTemp.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ivTemp.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));
		}

		setImage();

	}

	private void setImage() {
		// The bounds check covers an index that is past the end, for example right after a shorter
		// list replaces a longer one.
		if (mPhotoList != null && mPhotoList.size() > photoIndex) {
			ImageLoader.getInstance().loadImage(
					mPhotoList.get(photoIndex).getPhotoUrl(),
					imageLoadingListener);
		}
	}

	
	ImageView ivTemp;

	ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			try {
				setImageSwitcherAnim(animationIndex++);
				// The current view is taken before setImageDrawable switches to the other view;
				// its bitmap is then cleared so the photo being replaced is not held.
				ivTemp = (ImageView) imgSwitcher.getCurrentView();
				imgSwitcher.setImageDrawable(new BitmapDrawable(loadedImage));
				if (ivTemp != null) {
					printLog("release bitmap");
					ivTemp.setImageBitmap(null);
					ivTemp = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	/**
	 * Fades from 0.3 to full opacity over 1.9 s and keeps the end state.
	 */
	public Animation getInAnimation() {
		Animation an = new AlphaAnimation(0.3f, 1.0f);
		an.setDuration(1900);
		an.setFillAfter(true);
		return an;
	}

	/**
	 * Fades from full opacity to 0.3 over 1.9 s and keeps the end state; its listener methods do
	 * nothing.
	 */
	public Animation getOutAnimation() {
		Animation an = new AlphaAnimation(1.0f, 0.3f);
		an.setDuration(1900);
		an.setFillAfter(true);
		an.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		return an;
	}
	
	/**
	 * Starts the fade-in on both menus and makes them visible at once.
	 */
	private void showMenu(){
		menuTop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein_play_showmenu));
		menuBottom.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein_play_showmenu));
		menuTop.setVisibility(View.VISIBLE);
		menuBottom.setVisibility(View.VISIBLE);
	}
	/**
	 * Both menus become GONE only when the top fade ends, so the fade stays visible; the bottom
	 * animation has no listener and relies on this one.
	 */
	private void dismissMenu(){
		Animation an = AnimationUtils.loadAnimation(this, R.anim.fadeout_play_showmenu);
		an.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				menuTop.setVisibility(View.GONE);
				menuBottom.setVisibility(View.GONE);
			}
		});
		menuTop.startAnimation(an);
		menuBottom.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadeout_play_showmenu));
		
	}

	/**
	 * Hides the follow button when its slide-out animation ends.
	 */
	private void dismissAttention() {
		Animation an = AnimationUtils
				.loadAnimation(this, R.anim.top_out);
		an.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				btnAttention.setVisibility(View.GONE);
			}
		});
		btnAttention.startAnimation(an);
	}
	
	public void onclick(View v){
		
	}
	public void userinfo (View v){
		
	}

	/**
	 * Confirming sends RECOMMEND_ON_CLICK to autoGalleryHandler, which starts UserRecommend with
	 * the current owner and work ids.
	 */
	public void showTipDialog(){
		final ConfirmDialog dialog = new ConfirmDialog(PlayActivity.this,
				getString(R.string.recommend_prompt),
				getString(R.string.recommend_content_prompt));
		dialog.setPositiveBtn("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				autoGalleryHandler.sendEmptyMessage(RECOMMEND_ON_CLICK);
			}
		});
		dialog.show();
	}
	
	/**
	 * Created on the UI thread. The timer thread posts 111 here so setImage runs on the UI thread,
	 * and the recommend request also runs from here.
	 */
	Handler autoGalleryHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case RECOMMEND_ON_CLICK:
				UserRecommend uRecommend = new UserRecommend(PlayActivity.this);
				uRecommend.getUserRecommend(accountId, worksId, "推荐");
				break;
			case 111:
				setImage();
				break;
			}
		}
	};

	Timer photoTimer = new Timer();
	int galleryNext = 0;

	/**
	 * Advances only when there are at least two photos, wrapping with modulo; for example, with 3
	 * photos, index 2 becomes 0. timeCondition is volatile because timeThread and onDestroy write
	 * it from different threads.
	 */
	class ImageTimerTask extends TimerTask {
		public volatile boolean timeCondition = true;

		@Override
		public void run() {
			try {
				printLog("timer run");
				if (mPhotoList != null && mPhotoList.size() > 1) {
					photoIndex = (photoIndex + 1) % mPhotoList.size();
					Message msg = Message.obtain();
					msg.what = 111;
					autoGalleryHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clearing timeFlag lets timeThread raise timeCondition and notify on its next 1.5 s tick.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		 
		timeFlag = false;
	}

	/**
	 * isExit stops timeThread's loop, and the phone listener is detached with LISTEN_NONE. An
	 * IllegalStateException from any later step skips the rest of the cleanup, but super.onDestroy
	 * still runs.
	 */
	@Override
	protected void onDestroy() {
		isExit = true;
		if (telManager != null && telListener != null) {
			telManager.listen(telListener, PhoneStateListener.LISTEN_NONE);
		}
		try {
			clearViewPaper() ;
			this.setWorksId("");
			 
			// The progress task calls into the player, so it must be removed before the player is
			// released.
			handler.removeCallbacks(mUpdateTimeTask);
			try {
				// stop() throws IllegalStateException on a player that never reached a valid
				// state; the exception is caught so release still happens.
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
			
			timeTaks.timeCondition = false;
			if (imgSwitcher != null) {
				imgSwitcher.setImageDrawable(null);
			}
			if (photoTimer != null) {
				photoTimer.cancel();
			}
			if (uiReceiver != null) {
				unregisterReceiver(uiReceiver);
			}
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	protected void printLog(String log) {
		LogManager.d("muscicservice:" + log);
	}
	/**
	 * The headset button toggles play and pause like the play button. The superclass result is
	 * returned in every case, so these keys also get default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
			if (mMediaPlayer != null && bean != null) {
				start(bean.getFileUrl());
			}
			break;
		// Media next and previous reload the work and its voters, as the next button does.
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			if (bean != null && !bean.getNextworksid().equals("0")) {
				resetPlayer();
				getWorkInfoFromServer(accountId, bean.getNextworksid());
				setWorksId(bean.getNextworksid());
				clearViewPaper();
				showViewPaper();
			}
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			if (bean != null && !bean.getPreviousworksid().equals("0")) {
				resetPlayer();
				getWorkInfoFromServer(accountId, bean.getPreviousworksid());
				setWorksId(bean.getPreviousworksid());
				clearViewPaper();
				showViewPaper();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Pauses playback during a call and resumes it when the call ends.
	 */
	class TelListener extends PhoneStateListener{
		/**电话状态发生变化时触发此方法 ，本例电话呼入时暂停媒体播放器 */
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch(state){
			// RINGING falls through to OFFHOOK. Either one marks that a call happened and pauses
			// playback while keeping isTelPlaying true, so the idle state can resume it.
			case TelephonyManager.CALL_STATE_RINGING://表示收到新来电

			case TelephonyManager.CALL_STATE_OFFHOOK://表示正在通话

				isFirstTelPlaying = true;
				if (isTelPlaying) {
					if (mMediaPlayer != null) {
						pause();
						isTelPlaying = true;
					}
					
				}
				break;
			// Android reports the current state as soon as a listener is registered;
			// isFirstTelPlaying is still false then, so that first idle does not start playback.
			// After a call, start() sees PAUSE and resumes.
			case TelephonyManager.CALL_STATE_IDLE://表示来电话时一种状态，代表没有电话 
				if (mMediaPlayer != null && bean != null) {
					
					if (isTelPlaying && isFirstTelPlaying) {
						start(bean.getFileUrl());
						isFirstTelPlaying = true;
					}
					
				}
				break;
			}
		}
	}
	/**
	 * The listener is kept in telListener so onDestroy can detach it.
	 */
	private void registerTelListener(){
		//获取/注册电话监听
		telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		telListener = new TelListener();
		telManager.listen(telListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	private TelListener telListener;
	/**
	 * Requests 5 voters per page for the current work id. Successful and cached response text is
	 * stored in strCacheData, and the UI update is handed to mHandler.
	 */
	private void getVotedUserListFormService(int page) {
		try {
			ContentValues content = new ContentValues();
			content.put("worksid", getWorksId());
			content.put("size", 5);
			content.put("pageindex", page);
			ResponseJsonClient.post(SingConstants.INTERFACE_GET_VOTEDUSERLIST,
					content, true, new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(final JSONObject response) {
							strCacheData = response.toString();
							mHandler.post(new Runnable() {
								public void run() {
									setWorksListToUI(response);
								}
							});
							super.onSuccess(response); 
						}

						@Override
						public void onCache(String reponse) {
							try {
								strCacheData = reponse;
							} catch (Exception e) {
								e.printStackTrace();
							}
							super.onCache(reponse);
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}

						@Override
						public void onFailure(Throwable e,
								JSONObject errorResponse) {
							try {
								if (errorResponse != null) {
									String error = errorResponse
											.getString("notice");
									if (!StringUtil.isNullOrEmpty(error)) {
										showMsg(error);
									}
								}
								// After a failure, the last stored response is parsed and rendered
								// again, which adds one more page built from it.
								if (!StringUtil.isNullOrEmpty(strCacheData)) {
									final JSONObject jCache = new JSONObject(
											strCacheData);
									mHandler.post(new Runnable() {
										public void run() {
											setWorksListToUI(jCache);
										}
									});
								}
							} catch (Exception e1) {
								e.printStackTrace();
							}
							super.onFailure(e, errorResponse);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The page-1 check uses pageIndex, which counts rendered pages. When the first page reports
	 * more, page 2 is requested immediately. Each successful page appends a new GridView and
	 * notifies the adapter; for example, page 1 with more sets pageIndex to 2.
	 */
	private void setWorksListToUI(JSONObject response) {
		try {
			VotedUserManager.Result result = new VotedUserManager()
					.parseJson(response);
			if (result == null) {
				showMsg(getResources().getString(R.string.analyse_data_failed));
			} else if (result.isSucceed()) {
				hasMore = result.isHasMore();
				if (pageIndex == 1 && hasMore == true) {
					ivLeftArrow.setVisibility(View.GONE);
					ivRightArrow.setVisibility(View.VISIBLE);
					getVotedUserListFormService(2);
				}
				pageIndex++;
				description.setText(result.getDescription());
				GridView mGridView = getGridView();
				PlayBottomImgAdapter imgAdapter = new PlayBottomImgAdapter(this,
						result.getVotedList());
				mGridView.setAdapter(imgAdapter);
				imgAdapter.notifyDataSetChanged();
				mListViews.add(mGridView);
				mPagerAdapter.notifyDataSetChanged();
			} else {
				LogUtil.d(result.getNotice());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the vote image, keeps the animation's end state and hides the view when the animation
	 * ends.
	 */
	private void showVoteAnim(){
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.vote_anim_in);
		btnVoteAnim.setVisibility(View.VISIBLE);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				btnVoteAnim.setVisibility(View.GONE);
			}
		});
		btnVoteAnim.startAnimation(animation);
	}
	/**
	 * Loads the avatar through asyncImageLoader and rounds its corners with a 10 px radius before
	 * setting it on the view.
	 */
	private void loadRoundImage(String path, final ImageView view) {
		asyncImageLoader.loadDrawable(view, 0, 0, path, true,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap drawable) {
						Bitmap bmp = ImageUtils.getRoundedCornerBitmap(
								drawable, 10.0f);
						view.setImageBitmap(bmp);
					}
				});
	}
	 /**
	  * Runs FileDownLoad off the UI thread. Progress goes to the activity's handler, which starts
	  * playback at 100%. Its own url and fileName fields are set from the values the dialog built.
	  */
	 public class DownloadTask extends AsyncTask<Object, Object, Object> {

		  String url;
		  String fileName;

		  public DownloadTask(String url,String fileName) {
		   this.url = url;
		   this.fileName = fileName;
		  }

		  @Override
		  protected Object doInBackground(Object... params) {
		   com.evdazo.voc.utils.FileDownLoad.downloadFile(url, fileName, handler);
		   return null;
		  }
		 }
}
