/*
 * Plays back a recorded work passed in as an UploadInfoModel, with its accompaniment's lyrics
 * scrolling alongside. onCreate sizes the lyric and microphone views from the screen size.
 * initWidget then reads the intent extra, builds the lyric file path from the song id and calls
 * playLatestRecord, which prepares a MediaPlayer on the work file, loads the lyrics and starts a
 * TimerThread. That thread polls the player about every 100 ms, posting a message to mHandler to
 * refresh the time text and seek bar, and a Runnable to redraw the lyric view. The end of
 * playback, the close button and onDestroy all go through stopLatestRecord, which clears
 * mIsPlaying to end the thread and releases the player.
 */
package com.evdazo.voc.module.sing;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.utils.DateTimeUtil;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.StringUtil;

import java.io.File;

/**
 * 点击回放界面
 * 
 */
public class PlayBackActivity extends BaseActivity {

	private View btnComplete;

	private static final int MSG_TIMER = 1;

	String songName = "";

	String songPath = "";

	private MediaPlayer mpvRecord = new MediaPlayer();

	private TextView tvName;

	private TextView tvTime;

	private TextView tvAuthor;

	private TextView tvCount;
	// 音轨文件的位置
	private String fileOfWorks = "";
	// 歌词文件的位置
	String fileOfAccompanyLrc;
	// 是否正在录制
	private boolean recIsRecord = false;
	// 记录走过的秒数
	private int recodeTime = 0;
	// 总的录制时间
	private int totalTime = 30;

	/**
	 * Added to the lyric word size when computing the scroll offset per lyric line at start.
	 */
	private int INTERVAL = 10;

	private boolean isPlaying = false;

	/**
	 * True while the user drags the seek bar; during that time the timer stops overwriting the
	 * bar's progress, so the thumb follows the finger.
	 */
	private boolean mTouchOnProgressBar = false;

	Thread timeThread;
	Thread lrcThread;

	private SeekBar mProgressBar;

	UploadInfoModel works;

	private LyricView lrcView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setViewSize reads screenWidth and screenHeight, which come from BaseActivity.
		setContentView(R.layout.module_sing_playback);
		super.onCreate(savedInstanceState);
		setViewSize();
		initWidget();
	}

	/**
	 * Scales views to the screen. On a 720 x 1280 screen, the lyric area is 462 high with a top
	 * margin of 272, a third of the remaining 818. The microphone is 347 by 485 with a top margin
	 * of 462 - 143 = 319. The singer image is 684 by 503.
	 */
	private void setViewSize() {
		int height = (int) (screenWidth * 0.643);
		View lrcLayout = findViewById(R.id.lrc_layout);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lrcLayout
				.getLayoutParams();
		lp.height = height;
		lp.topMargin = (screenHeight - height) * 1 / 3;
		lrcLayout.setLayoutParams(lp);

		View phoneView = findViewById(R.id.microphone_view);
		View phoneFrameView = findViewById(R.id.microphone_frame);
		LinearLayout.LayoutParams phoneParams = (LinearLayout.LayoutParams) phoneView
				.getLayoutParams();
		phoneParams.width = (int) (screenWidth / 2.07);
		phoneParams.height = (int) (phoneParams.width * 1.398);
		phoneParams.topMargin = height - (int) (phoneParams.height * 0.296);
		phoneView.setLayoutParams(phoneParams);
		LinearLayout.LayoutParams phoneFrameParams = (LinearLayout.LayoutParams) phoneFrameView
				.getLayoutParams();
		phoneFrameParams.width = phoneParams.width;
		phoneFrameView.setLayoutParams(phoneFrameParams);

		View peopleMicrophone = findViewById(R.id.people_with_microphone_view);
		ViewGroup.LayoutParams microphoneParams = peopleMicrophone.getLayoutParams();
		microphoneParams.width = (int) (screenWidth * 0.95);
		microphoneParams.height = (int) (microphoneParams.width * 0.736);
		peopleMicrophone.setLayoutParams(microphoneParams);

	}

	/**
	 * 跳转
	 * 
	 * @param context
	 */
	public static void start(Context context, UploadInfoModel songItem) {

		Intent i = new Intent();
		i.setClass(context, PlayBackActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("song", songItem);
		i.putExtras(b);
		context.startActivity(i);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {

		// Stops the polling thread and releases the player before the activity goes away.
		stopLatestRecord();
		super.onDestroy();
	}

	/**
	 * 初始化界面
	 */
	private void initWidget() {
		tvName = (TextView) findViewById(R.id.module_sing_song_txt);
		tvTime = (TextView) findViewById(R.id.module_sing_txt_songtime);
		tvAuthor = (TextView) findViewById(R.id.module_sing_author_txt);
		lrcView = (LyricView) findViewById(R.id.mylrc);
		mProgressBar = (SeekBar) findViewById(R.id.module_sing_seekbar);
		mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeking happens only on release. The progress is in milliseconds because the
				// timer sets the bar's max to the player's duration.
				mTouchOnProgressBar = false;
				try {
					mpvRecord.seekTo(seekBar.getProgress());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mTouchOnProgressBar = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});
		findViewById(R.id.module_sing_btn_close).setOnClickListener(this);
		btnComplete = findViewById(R.id.module_sing_btn_complete);
		btnComplete.setOnClickListener(this);

		works = (UploadInfoModel) getIntent().getExtras().getSerializable(
				"song");
		songName = works.getSongItem().getSongName();
		fileOfWorks = works.getWorkPath();
		// The lyric file is looked up as STORE_LRC + songId + ".lrc"; searchLrc skips it if the
		// file is absent.
		fileOfAccompanyLrc = Constants.STORE_LRC
				+ works.getSongItem().getSongId() + ".lrc";
		tvName.setText(songName);
		tvAuthor.setText(works.getSongItem().getSingerName());
		preManager = new PreferencesManager(getApplicationContext());
		// Called last because it needs fileOfWorks, fileOfAccompanyLrc and the views found above.
		playLatestRecord();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.module_sing_btn_close:
			exit();
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	private void exit() {
		LogManager.d("playback exit");
		stopLatestRecord();
		finish();
	}

	/**
	 * 播放录制的文件
	 */
	public void playLatestRecord() {
		try {
			// A fresh player replaces the one made at field initialization. prepare is
			// synchronous, so the work file is opened and read here on the calling thread.
			mpvRecord = new MediaPlayer();
			mpvRecord.setDataSource(fileOfWorks);
			mpvRecord.prepare();
			// Set before the timer thread starts, since its loop runs only while this is true.
			mIsPlaying = true;

			searchLrc();
			try {
				mpvRecord.start();
				// When the recording ends, the screen exits on its own through exit.
				mpvRecord
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {

								exit();
							}
						});
				lrcView.setOffsetY(lrcView.getStartOffsetY()
						- lrcView.SelectIndex(mpvRecord.getCurrentPosition())
						* (lrcView.getSIZEWORD() + INTERVAL - 1));
			} catch (Exception e) {
				// A failure after prepare is only printed; the timer thread still starts.
				e.printStackTrace();
			}
			startTimerThread();

		} catch (Exception e) {
			// A failure to open or prepare the file shows a toast and closes the screen.
			printLog(e.toString());
			showToast("播放文件失败");
			exit();
		}
	}

	/**
	 * 找到并读取歌词文件
	 */
	public void searchLrc() {

		// Lyrics are loaded only when the file exists; otherwise the lyric view is left untouched.
		if (!StringUtil.isNullOrEmpty(fileOfAccompanyLrc)) {
			File f = new File(fileOfAccompanyLrc);
			if (f.exists()) {
				LyricView.read(fileOfAccompanyLrc);
				lrcView.setTextSize();
				lrcView.initOffset();
			}
		}
	}

	private void startTimerThread() {
		// Stopping any earlier thread first keeps a single poller running.
		if (timeThread != null) {
			stopTimerThread();
		}
		timeThread = new Thread(new TimerThread());
		timeThread.start();
	}

	private void stopTimerThread() {
		if (timeThread != null) {
			// The thread's loop exits on its next check of mIsPlaying; stopLatestRecord clears
			// that flag before calling here.
			timeThread.interrupt();
		}
		timeThread = null;
	}

	class TimerThread implements Runnable {
		@Override
		public void run() {
			try {
				// The lyric index and offset are computed on this thread, but the redraw is posted
				// to mHandler because views may only be invalidated on the thread that owns them.
				while (mIsPlaying) {

					mHandler.sendEmptyMessage(MSG_TIMER);// 更新时间
					lrcView.SelectIndex(mpvRecord.getCurrentPosition());
					lrcView.setOffsetY(lrcView.getShouldOffset(mpvRecord
							.getCurrentPosition()));
					mHandler.post(mUpdateResults);
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private boolean mIsPlaying = false;

	/**
	 * 停止最后的录制
	 */
	public void stopLatestRecord() {
		// Cleared first, so the polling thread and the handler stop using the player before it is
		// released. This can run twice, from exit and then onDestroy; the exceptions from stopping
		// an already released player are swallowed.
		mIsPlaying = false;
		try {
			stopTimerThread();
		} catch (Exception e) {
		}
		try {
			mpvRecord.stop();
			mpvRecord.release();
		} catch (Exception e) {
		}
	}

	/**
	 * Created during field initialization on the thread that builds the activity, so its messages
	 * and posted runnables run on that thread's looper.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case MSG_TIMER:
					try {
						if (mIsPlaying) {

							// The label shows whole seconds: a duration of 185000 ms at position
							// 61500 ms gives 185 and 61.
							int musicTime = mpvRecord.getDuration() / 1000;
							int readyTime = mpvRecord.getCurrentPosition() / 1000;
							tvTime.setText(DateTimeUtil.getTime(readyTime)
									+ "/" + DateTimeUtil.getTime(musicTime));

							// 更新录制播放进度
							mProgressBar.setMax(mpvRecord.getDuration());
							if (!mTouchOnProgressBar) {
								mProgressBar.setProgress(mpvRecord
										.getCurrentPosition());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.handleMessage(msg);
		}
	};
	Runnable mUpdateResults = new Runnable() {
		public void run() {
			lrcView.invalidate(); // 更新视图
		}

	};

	/**
	 * A lyric-only poller that starts at index 0, then updates the index and offset about every
	 * 100 ms while isPlaying is true.
	 */
	class lrcRunable implements Runnable {
		public void run() {

			lrcView.SelectIndex(0);
			try {
				while (isPlaying) {

					Thread.sleep(100);
					lrcView.SelectIndex(mpvRecord.getCurrentPosition());
					lrcView.setOffsetY(lrcView.getShouldOffset(mpvRecord
							.getCurrentPosition()));
					mHandler.post(mUpdateResults);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void printLog(String logStr) {
		LogManager.d(logStr);
	}

}
