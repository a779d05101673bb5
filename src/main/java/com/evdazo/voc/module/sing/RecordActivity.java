/*
 * Runs one karaoke take: it plays a song's accompaniment MP3, records the microphone at the same
 * time, encodes the capture into fileOfRecord, and scrolls the lyrics in step with playback.
 * onCreate calls initWidget, which checks the files with checkRecord and then calls startRecord.
 * After a 2000 ms delay, startRecord sets recIsRecord and starts three worker threads (encoder,
 * timer, lyrics), which loop until stopRecord clears that flag. The timer and lyric threads reach
 * the UI only through mHandler messages and posted runnables. Completing the take opens
 * RecordAdjustActivity, and onActivityResult then saves the work to the database, records again or
 * closes the screen.
 */
package com.evdazo.voc.module.sing;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cdm.android.utils.AudioConvertUtil;

import com.baidu.mobstat.StatService;
import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.module.competition.EntryPage;
import com.evdazo.voc.utils.ByteUtil;
import com.evdazo.voc.utils.DateTimeUtil;
import com.evdazo.voc.utils.FileUtils;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 歌曲播放界面，录音录制界面
 */
public class RecordActivity extends BaseActivity {

	/**
	 * Set at the start of onClick and cleared at its end, so a click that arrives while another is
	 * being handled returns at once.
	 */
	boolean isClickFlag = false;//是否正在处理点击

	/**
	 * Holds the play-failure text loaded in initWidget; checkRecord and the accompaniment error
	 * listener show it before closing.
	 */
	String msg="";

	/**
	 * mpAccompany is reused across takes through reset(); the two replay players are replaced each
	 * time playLatestRecord runs.
	 */
	private MediaPlayer mpAccompany = new MediaPlayer(), //伴奏
	mpReplayAccompany = new MediaPlayer(), mpvRecord = new MediaPlayer();

	SongItem song = null;

	String songId = ""; //歌曲号

	/**
	 * Replaced in initWidget by Constants.STORE_LRC + songId + ".lrc" when a song extra is
	 * present; searchLrc reads whichever path it holds.
	 */
	private String fileOfAccompanyLrc = Environment.getExternalStorageDirectory().getPath() + "/Music/gs0001v.mp4"; //歌词路径
	private String fileOfAccompanyMp3 = Environment.getExternalStorageDirectory().getPath() + "/Music/gs0001a.mp3"; //歌曲伴奏（MP3）路径
	private String fileOfWorks = Constants.STORE_WORKS + "works0001.aac"; //歌曲作品（AAC）路径
	/**
	 * Target of the encoder loop in convertAudio; it is deleted at each start of recording and is
	 * handed to the adjust screen as the take.
	 */
	private String fileOfRecord = Constants.STORE_RECORD + "temp.mp3"; //录音临时文件路径

	private String fileOfRecWAV = Environment.getExternalStorageDirectory().getPath() + "/Music/voice0001.wav"; //录音作品（WAV）路径
	private String fileOfMix = Environment.getExternalStorageDirectory().getPath() + "/Music/result.wav"; //语音合成文件（WAV）路径

	/**
	 * Added to the lyric word size (minus 1) to get the pixel height of one lyric line in the
	 * start-offset formula of startRecord.
	 */
	private int INTERVAL = 10; // 歌词每行的间隔

	private TextView tvName, tvTime, tvAuthor; //顶部文字、录音时间
	private LyricView lrcView;

	private View btnStop, btnComplete; //重录、完成

	private AudioRecord audioRecord; //录音器

	/**
	 * Rounded by startRecord to 4096, 8192 or 12288 bytes; the encoder thread reads this many
	 * bytes from the recorder per call.
	 */
	private int recBufferSizeInBytes = 0; //录音缓冲区大小
	/**
	 * The shared run flag: the encoder, timer and lyric threads all loop while it is true, so
	 * clearing it in stopRecord ends all three.
	 */
	private boolean recIsRecord = false; //是否正在录制
	/**
	 * Overwritten from preferences in initWidget and reRecord, so 44100 applies only if neither
	 * has run.
	 */
	private int recSampleRateInHz = 44100; //采样率 44100(CD音质) 22050 16000 11025
	private int recChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO; //单声道
	private int recAudioFormat = AudioFormat.ENCODING_PCM_16BIT; //16位PCM

	/**
	 * Set only once the delayed start runnable has run; complete and reRecord refuse to act until
	 * it is true.
	 */
	public boolean playFlag = false; //开始演唱标识

	private int recordTime = 0; //录制时间 秒

	/**
	 * Placeholder until TimerThread replaces it with the accompaniment length in whole seconds.
	 */
	private int totalTime = 100; //总共时间时间 秒

	private static final int MSG_TIMER = 1; //定时器

	private static final int MSG_COMPLETE = 2; //完成

	class lrcRunable implements Runnable {
		public void run() {
			// Polls the accompaniment every 100 ms while recording and moves the lyric highlight
			// and scroll offset to its position; the redraw is posted to mHandler because it has
			// to run on the UI thread.
			lrcView.SelectIndex(0);
			while (recIsRecord ) {
				try {
					Thread.sleep(100);
					if (mpAccompany.isPlaying()) {
						lrcView.SelectIndex(mpAccompany.getCurrentPosition()); // 查找当前是第几句歌词
						lrcView.setOffsetY(lrcView.getShouldOffset(mpAccompany.getCurrentPosition()));
						mHandler.post(mUpdateResults); // 在UI线程刷新歌词视图
					}
	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 计时器线程
	 */
	class TimerThread implements Runnable {
		public void run() {
			try {
				recordTime = 0;
				// Duration is in ms and is truncated to seconds, e.g. 215400 ms gives 215, so the
				// loop ticks at most 215 times, once a second, unless recIsRecord turns false
				// first.
				totalTime = mpAccompany.getDuration() / 1000;
				int count = 0;
				while (recIsRecord && count < totalTime) {
					Thread.sleep(1000);
					recordTime++;
					// Each tick asks the UI thread to redraw the elapsed/total text from
					// recordTime and totalTime.
					mHandler.sendEmptyMessage(MSG_TIMER);
					count++;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * AudioRecordThread线程
	 */
	class AudioRecordThread implements Runnable {
		public void run() {
			// Encodes through convertAudio; the two private helpers below are not called from run.
			convertAudio();
		}

		/**
		 * Reads whole buffers while recording and writes each one to fileOfRecord through the
		 * encoder built by getCreateEncoder(2, rate); output is written only when the converter
		 * reports a positive mOutLen.
		 */
		private void writeRAWDateTOFile() {
			// new一个byte数组用来存一些字节数据，大小为缓冲区大小
			byte[] audiodata = new byte[recBufferSizeInBytes];
			FileOutputStream fos = null;
			try {
				File file = new File(fileOfRecord);
				if (file.exists()) {
					file.delete();
				}
				fos = new FileOutputStream(file);// 建立一个可存取字节的文件
			} catch (Exception e) {
				e.printStackTrace();
			}
			int readsize = 0;
			AudioConvertUtil converter = null;
			int encoderPoint = 0;
			try {
				converter = new AudioConvertUtil();
				encoderPoint = converter.getCreateEncoder(2, recSampleRateInHz);
				while (recIsRecord) {
					readsize = audioRecord.read(audiodata, 0, recBufferSizeInBytes);
					if (AudioRecord.ERROR_INVALID_OPERATION != readsize) {
						try {
							converter.ConvertWavToAACByte(encoderPoint, audiodata, recBufferSizeInBytes);
							if (converter.mOutLen > 0) {
								fos.write(converter.mOutData, 0, converter.mOutLen);
							} else {
								LogManager.d("encode acc fail");
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				// A zero handle means no encoder was created, so only a nonzero one is destroyed.
				if (converter != null && encoderPoint != 0) {
					converter.destroyEncoder(encoderPoint);
				}
			}
			try {
				if (fos != null) {
					fos.close();// 关闭写入流
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 这里得到可播放的音频文件  
		private void EncodeToWaveFile(String inFilename, String outFilename) {
			FileInputStream in;
			FileOutputStream out;
			long totalAudioLen = 0;
			long totalDataLen = totalAudioLen + 36;
			long longSampleRate = recSampleRateInHz;
			int channels = 2;
			if (recChannelConfig == AudioFormat.CHANNEL_CONFIGURATION_MONO) {
				channels = 1;
			}
			long byteRate = 16 * recSampleRateInHz * channels / 8;
			byte[] data = new byte[recBufferSizeInBytes];
			try {
				in = new FileInputStream(inFilename);
				out = new FileOutputStream(outFilename);
				totalAudioLen = in.getChannel().size();
				totalDataLen = totalAudioLen + 36;
				byte[] header = new byte[] { 'R', 'I', 'F', 'F', (byte) (totalDataLen & 0xff), (byte) ((totalDataLen >> 8) & 0xff),
						(byte) ((totalDataLen >> 16) & 0xff), (byte) ((totalDataLen >> 24) & 0xff),
						'W', 'A', 'V', 'E', 'f', 'm', 't', ' ', 16, 0, 0, 0, 1, 0, (byte) (channels & 0xff),
						0, (byte) (longSampleRate & 0xff), (byte) ((longSampleRate >> 8) & 0xff), (byte) ((longSampleRate >> 16) & 0xff),
						(byte) ((longSampleRate >> 24) & 0xff), (byte) (byteRate & 0xff), (byte) ((byteRate >> 8) & 0xff), (byte) ((byteRate >> 16) & 0xff),
						(byte) ((byteRate >> 24) & 0xff), (byte) (2 * 16 / 8), // block align  
						0, 16, // bits per sample  
						0, 'd', 'a', 't', 'a', (byte) (totalAudioLen & 0xff), (byte) ((totalAudioLen >> 8) & 0xff), (byte) ((totalAudioLen >> 16) & 0xff),
						(byte) ((totalAudioLen >> 24) & 0xff) };
				// Only the 44 header bytes are written here; the PCM body follows in buffer-sized
				// reads.
				out.write(header, 0, 44);
				while (in.read(data) != -1) {
					out.write(data);
				}
				in.close();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 耳机插拔广播接收器
	public class HeadsetPlugReceiver extends BroadcastReceiver {
		private static final String TAG = "HeadsetPlugReceiver";

		public void onReceive(Context context, Intent intent) {
			try {
				// A state of 0 means unplugged and 1 means plugged; a broadcast without the extra,
				// or with any other value, leaves the audio route unchanged.
				if (intent.hasExtra("state")) {
					if (intent.getIntExtra("state", 0) == 0) {
						audioManager.setWiredHeadsetOn(false);

					} else if (intent.getIntExtra("state", 0) == 1) {
						audioManager.setWiredHeadsetOn(true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private HeadsetPlugReceiver headsetPlugReceiver; //耳机插拔广播接收器

	/**
	 * Registered once in initWidget and unregistered in onDestroy.
	 */
	private void registerHeadsetPlugReceiver() {
		headsetPlugReceiver = new HeadsetPlugReceiver(); //动态监听耳机插拔广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.HEADSET_PLUG");
		registerReceiver(headsetPlugReceiver, intentFilter);
	}

	AudioManager audioManager; //音频管理器

	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and setViewSize needs those views and the
		// screen size to be in place before it resizes them.
		setContentView(R.layout.module_sing_record);
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //屏幕常亮
		preManager = new PreferencesManager(getApplicationContext());
		setViewSize();
		initWidget();
		Engine.pauseOtherMusic(getApplicationContext());
	}
	/**
	 * 根据窗口大小设置各控件的大小
	 */
	private void setViewSize() {
		double heightRatio = 0.643; //歌词高度占屏幕宽度的比例
		// For example, a 1080x1920 screen gives a lyric height of 694 and a top margin of
		// (1920-694)/3 = 408.
		int lrcHeight = (int) (screenWidth * heightRatio);
		View lrcLayout = findViewById(R.id.lrc_layout);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lrcLayout.getLayoutParams();
		lp.height = lrcHeight;
		lp.topMargin = (screenHeight -lrcHeight) * 1/3;
		lrcLayout.setLayoutParams(lp);
		
		View phoneView = findViewById(R.id.microphone_view);
		View phoneFrameView = findViewById(R.id.microphone_frame);
		LinearLayout.LayoutParams phoneParams = (LinearLayout.LayoutParams) phoneView.getLayoutParams();
		LinearLayout.LayoutParams phoneFrameParams = (LinearLayout.LayoutParams) phoneFrameView.getLayoutParams();
		double bottomRatio = 2.07; //底部宽度根据屏幕调整的比率
		// With a width of 1080 this gives 521, then a height of (int)(521*1.398) = 728, then a top
		// margin of 694 - (int)(728*0.296) = 694 - 215 = 479, which puts the microphone image
		// partly over the lyric area.
		int width = (int) (screenWidth / bottomRatio);
		phoneParams.width = width;
		phoneParams.height = (int) (phoneParams.width * 1.398); //高度为宽度的1.398
		phoneParams.topMargin = lrcHeight - (int) (phoneParams.height * 0.296); //lrc下方，设置为负数可以上移
		phoneView.setLayoutParams(phoneParams);
		phoneFrameParams.width = width;
		phoneFrameView.setLayoutParams(phoneFrameParams);
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		try {
			// Pending callbacks are dropped first so that a delayed start runnable cannot begin
			// recording after teardown; stopRecord does nothing unless recIsRecord is already
			// true.
			mHandler.removeCallbacksAndMessages(null);
			stopRecord(); //停止录制
			stopLatestRecord();

			// Everything sits in one try, so if an earlier step throws, the receiver stays
			// registered, but super.onDestroy still runs.
			unregisterReceiver(headsetPlugReceiver);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}

	private void initWidget() {
		try {
			tvName = (TextView) findViewById(R.id.module_sing_song_txt); //歌曲名字
			tvTime = (TextView) findViewById(R.id.module_sing_txt_songtime);
			tvAuthor = (TextView) findViewById(R.id.module_sing_author_txt);
			lrcView = (LyricView) findViewById(R.id.mylrc);
			findViewById(R.id.lrc_error_view).setOnClickListener(this);

			msg = getResources().getString(R.string.msg_play_fail);

			findViewById(R.id.module_sing_btn_close).setOnClickListener(this);

			btnComplete = findViewById(R.id.module_sing_btn_complete);
			btnComplete.setOnClickListener(this);

			btnStop = findViewById(R.id.module_sing_btn_re_record);
			btnStop.setOnClickListener(this);

			// Read before startRecord sizes its buffer and creates the AudioRecord, both of which
			// depend on this rate.
			recSampleRateInHz = preManager.getSampleRateInHz();

			// Without a song extra the default accompaniment and lyric paths stay in place, and
			// checkRecord decides whether recording starts.
			song = (SongItem) getIntent().getExtras().getSerializable("song");
			if (song != null) {
				songId = song.getSongId();
				fileOfAccompanyLrc = Constants.STORE_LRC + songId + ".lrc";
				fileOfAccompanyMp3 = Constants.STORE_ACCOMPANY + songId + ".mp3";
				tvName.setText(song.getSongName());
				tvAuthor.setText(song.getSingerName());
			}

			audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			// Pushes the current headset state into the audio route; without a headset the user
			// only gets a toast suggesting one.
			if (audioManager.isWiredHeadsetOn()) {
				audioManager.setWiredHeadsetOn(true); // 设置有线耳机开
				Log.d("debug", "setWiredHeadsetOn true");
			} else {
				audioManager.setWiredHeadsetOn(false); // 设置有线耳机关
				showToast("亲~使用耳机模式效果会更好哦!");
				Log.d("debug", "setWiredHeadsetOn false");
			}
			
			registerHeadsetPlugReceiver(); //注册系统事件广播接收器
			
			// 开始录制
			if (checkRecord()) {
				startRecord();
				printLog("开始录音");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only acts while recording, by showing complete and hiding re-record; otherwise the
	 * visibility is left unchanged.
	 */
	private void updateButtonState() {
		if (recIsRecord) {
			btnComplete.setVisibility(View.VISIBLE);
			btnStop.setVisibility(View.INVISIBLE);
		}

	}

	public void onClick(View v) {

		// A second click during handling is dropped; the flag is cleared only after the switch and
		// super.onClick return.
		if (isClickFlag) {
			printLog("is clicking return");
			return;
		} else {
			printLog("clicking start");
			isClickFlag = true;
		}

		switch (v.getId()) {
		case R.id.close: {
			exit();
		}
		case R.id.lrc_error_view: {
			submitAdvice();
			break;
		}
		//退出
		case R.id.module_sing_btn_close: {
			exit();
			break;
		}
		case R.id.module_sing_btn_re_record: {
			reRecord(false);
			break;
		}
		//完成录制
		case R.id.module_sing_btn_complete: {
			complete();
			break;
		}
		}

		super.onClick(v);
		isClickFlag = false;
		printLog("clicking end");
	}

	/**
	 * 重新录制
	 */
	private void reRecord(boolean isBackPage) {
		// isBackPage lets a return from the adjust screen record again even though stopRecord has
		// already cleared playFlag; the 1500 ms delay keeps the loading overlay up before
		// startRecord runs.
		if (playFlag || isBackPage) {
			stopRecord();
			recSampleRateInHz = preManager.getSampleRateInHz();
			showOperationLoading("载入中", false);
			recordTime = 0;
			mHandler.postDelayed(new Runnable() {
				public void run() {
					startRecord();
					hideOperationLoading();
				}
			}, 1500);
		}

	}

	/**
	 * 退出
	 */
	private void exit() {
		stopRecord();
		printLog("录音完成");
		this.finish();
	}

	/**
	 * 完成录制
	 */
	private void complete() {
		if (playFlag) { 
			// recordTime counts whole seconds from TimerThread, so a take has to reach 5 ticks
			// before it can go on to adjustment.
			if (this.recordTime < 5) {
				showMsg("亲~ 再多录一会吧");
			} else {
				// Disabling the button stops a second complete, including one from MSG_COMPLETE;
				// onActivityResult enables it again when no work path comes back.
				btnComplete.setEnabled(false);
				stopRecord();
				printLog("录音完成");
				gotoAdjust();
			}
		} else {
			showMsg("亲~ 还没开始录制呢");
		}
		
	}

	/**
	 * 跳转到调校界面
	 */
	public void gotoAdjust() {
		// Passes the accompaniment and the raw take path with request code 1, which is the code
		// onActivityResult checks.
		RecordAdjustActivity.start(this, song.getSongId(), song.getSongName(),
				song.getSingerName(), fileOfAccompanyMp3,
				fileOfRecord, 1);
	}
	
	/**
	 * 调校界面返回
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK with a work path saves the take; RESULT_OK without one records again; any
		// other result closes this screen.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) { //完成
				if (!StringUtil.isNullOrEmpty(data.getStringExtra("workspath"))) {
					save(data.getStringExtra("workspath")); //保存
				} else {
					try {
						btnComplete.setEnabled(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					reRecord(true);
					
				}
				
			} else { //取消
				this.finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 读取歌词并刷新显示
	 */
	public void searchLrc() {
		// The lyric file is loaded through a static call on LyricView, after which the view's text
		// size and scroll offset are reset for the new text.
		LyricView.read(fileOfAccompanyLrc);
		lrcView.setTextSize();
		lrcView.initOffset();
	}

	/**
	 * 显示弹出菜单
	 */
	public void showMenu() {
		//加载布局
		View view = View.inflate(this, R.layout.module_sing_recorde_menu, null);
		// Width is the full screen width; the true flag makes the popup focusable.
		final PopupWindow pw = new PopupWindow(view, screenWidth, RadioGroup.LayoutParams.WRAP_CONTENT, true);
		//按钮公用事件
		View.OnClickListener onItemClickListener = new View.OnClickListener() {
			public void onClick(View v) {

				// Only competition and re-record have actions; every bound button, the ones
				// without a case included, falls through to dismiss.
				switch (v.getId()) {
				//比赛
				case R.id.recordemenu_btn_competition:
					startActivity(new Intent(RecordActivity.this, EntryPage.class));
					break;
				//重录
				case R.id.recordemenu_btn_re_recode:

					stopRecord();
					startRecord();

					break;
				}
				pw.dismiss();
			}
		};

		//绑定事件
		view.findViewById(R.id.recordemenu_btn_cancel).setOnClickListener(onItemClickListener);
		view.findViewById(R.id.recordemenu_btn_competition).setOnClickListener(onItemClickListener);
		view.findViewById(R.id.recordemenu_btn_play).setOnClickListener(onItemClickListener);
		view.findViewById(R.id.recordemenu_btn_re_recode).setOnClickListener(onItemClickListener);
		view.findViewById(R.id.recordemenu_btn_save).setOnClickListener(onItemClickListener);
		view.findViewById(R.id.recordemenu_btn_upload).setOnClickListener(onItemClickListener);

		//样式
		pw.setAnimationStyle(R.style.AnimBottom);
		pw.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

	}

	/**
	 * 保存录音文件，插入数据库
	 */
	private void save(String workPath) {
		// Records the work with empty ids and STATUS_INIT, the duration in whole seconds from
		// recordTime, and the minute-precision time, then returns RESULT_OK to the caller.
		String time = StringUtil.getCurrentTime("yyyy/MM/dd HH:mm");
		UploadInfoModel infomodel = new UploadInfoModel();
		infomodel.setDataId("");
		infomodel.setDuration(recordTime); //精确到秒
		infomodel.setSource(1);
		infomodel.setWorkId("");
		infomodel.setWorkName(song.getSongName());
		infomodel.setWorkPath(workPath); //文件路径
		infomodel.setWorkStatus(UploadInfoModel.STATUS_INIT);
		infomodel.setWorkUrl("");
		infomodel.setSongItem(song);
		infomodel.setWorkTime(time);

		WorkDBManager.insertData(this, infomodel);

		setResult(RESULT_OK, this.getIntent());
		this.finish();
	}

	/**
	 * 开始录制
	 */
	public void startRecord() {
		try {
			showOperationLoading("载入中");
			searchLrc(); //读取歌词
			recordTime = 0; //录制时间
			tvTime.setCompoundDrawables(this.getResources().getDrawable(R.drawable.none),
					null, null, null);
			//如果残留歌曲文件，删除
			try {
				new File(fileOfRecord).delete();
			} catch (Exception e) {
			}
			//如果残留歌曲文件，删除
			try {
				new File(fileOfRecWAV).delete();
			} catch (Exception e) {
			}
			//如果残留歌曲文件，删除
			try {
				new File(fileOfWorks).delete();
			} catch (Exception e) {
			}

			//准备伴奏
			try {
				// reset clears the previous take's source so setDataSource can be called again on
				// the same player.
				mpAccompany.reset();
				mpAccompany.setDataSource(fileOfAccompanyMp3);

				mpAccompany.prepare();
				mpAccompany.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// The end of the accompaniment goes through the handler, which runs
						// complete as if the user had tapped finish.
						mHandler.sendEmptyMessage(MSG_COMPLETE);
					}
				});

				mpAccompany.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// On a playback error, reports an event to StatService and leaves the
						// screen; returning false means the completion listener is also called.
						showToast(msg);
						StatService.onEvent(getApplicationContext(), "10001", Engine.getUa(), 1);
						exit();
						return false;
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
				// If the accompaniment can't be prepared, the screen is closed before any recorder
				// is created.
				showToast("播放伴奏文件失败");
				exit();
				return;
			}

			recBufferSizeInBytes = AudioRecord.getMinBufferSize(recSampleRateInHz, recChannelConfig, recAudioFormat);
			// Rounds the platform minimum up to a fixed step: 3528 gives 4096, 7000 gives 8192,
			// and anything above 8192 gives 12288. A negative error code also falls into the first
			// branch.
			if (recBufferSizeInBytes <= 4 * 1024) {
				recBufferSizeInBytes = 4 * 1024;
			} else if (recBufferSizeInBytes <= 8 * 1024) {
				recBufferSizeInBytes = 8 * 1024;
			} else {
				recBufferSizeInBytes = 12 * 1024;
			}
			LogManager.d("buffer size " + recBufferSizeInBytes);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, recSampleRateInHz, recChannelConfig, recAudioFormat, recBufferSizeInBytes);
			// The 2000 ms delay lets the lyric view load before playback. Setting recIsRecord
			// comes first because each worker thread exits at once if the flag is false.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						recIsRecord = true;
						mpAccompany.start();

						//根据当前播放位置设置歌词初始偏移，使界面和歌曲同步
						lrcView.setOffsetY(lrcView.getStartOffsetY() - (lrcView.SelectIndex(mpAccompany.getCurrentPosition()) * (lrcView.getSIZEWORD() + INTERVAL - 1)));
						audioRecord.startRecording();
						new Thread(new AudioRecordThread()).start();

						timeThread = new Thread(new TimerThread());
						timeThread.start(); //进度线程
						lrcThead = new Thread(new lrcRunable());
						lrcThead.start();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Set even when the block above threw, so complete and reRecord then accept
					// the take.
					playFlag = true;
					hideOperationLoading();
				}

			}, 2000); //等歌词界面载入

		} catch (Exception e) {
			printLog(e.toString());
		}
	}

	private boolean checkRecord() {
		boolean flag = true;
		try {
			FileUtils.createDirs(Constants.STORE_RECORD, true);
			FileUtils.createDirs(Constants.STORE_WORKS, true);

			//检查伴奏文件是否存在
			File fAcc = new File(fileOfAccompanyMp3);
			// A missing accompaniment closes the screen with the play-failure message before any
			// recording starts.
			if (fAcc == null || !fAcc.exists()) {
				showToast(msg);
				finish();
				return flag = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			showToast(msg);
			finish();
			return flag = false;
		}
		return flag;
	}

	/**
	 * 提交错误到服务器
	 */
	private void submitAdvice() {

		final int type = 1;
		ContentValues cv = new ContentValues();
		// Reports the song as "songId-name-"; accountid is "0" when no user is logged in.
		String msg_advice = songId + "-" + song.getSongName() + "-";
		if (StringUtil.isNullOrEmpty(Constants.userId)) {
			cv.put("accountid", "0"); //未登录
		} else {
			//已登录
			cv.put("accountid", Constants.userId);
		}

		cv.put("type", type);
		cv.put("phoneid", Constants.imei);
		cv.put("content", msg_advice);
		String url = Constants.getModuleInterfaceServer(getApplicationContext()) + "more/addadvice";

		// onStart and onFinish show and hide the loading overlay around the request; the outcome
		// is shown as a short message.
		ResponseJsonClient.post(url, cv, false, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				showMsg("提交成功，谢谢您!");
				super.onSuccess(response);
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				showMsg("提交失败，请稍后再试");
				super.onFailure(e, errorResponse);
			}

			@Override
			public void onStart() {
				showOperationLoading("提交中……");
				super.onStart();
			}

			@Override
			public void onFinish() {
				hideOperationLoading();
				super.onFinish();
			}

		});

	}

	/**
	 * Runs on the encoder thread: each buffer read from the recorder is split into 4096-byte
	 * slices, and each slice is encoded into fileOfRecord with an encoder that gets the channel
	 * count (1 for mono) and the sample rate.
	 */
	public void convertAudio() {
		// new一个byte数组用来存一些字节数据，大小为缓冲区大小
		byte[] audiodata = new byte[recBufferSizeInBytes];
		FileOutputStream fos = null;
		try {
			File file = new File(fileOfRecord);
			if (file.exists()) {
				file.delete();
			}
			fos = new FileOutputStream(file);// 建立一个可存取字节的文件
		} catch (Exception e) {
			e.printStackTrace();
		}
		int readsize = 0;
		AudioConvertUtil converter = null;
		int encoderPoint = 0;
		try {
			converter = new AudioConvertUtil();
			encoderPoint = converter.getCreateMp3Encoder(recChannelConfig == AudioFormat.CHANNEL_CONFIGURATION_MONO ? 1 : 2, recSampleRateInHz);
			//按4K分块编码
			int unitSize = 4 * 1024;
			byte[] temp = new byte[unitSize];;
			while (recIsRecord) {
				// Reads until recIsRecord is cleared; only a read that returns
				// ERROR_INVALID_OPERATION is skipped.
				readsize = audioRecord.read(audiodata, 0, recBufferSizeInBytes);
				
				if (AudioRecord.ERROR_INVALID_OPERATION != readsize) {
					
					int split = 0;
					while (split * unitSize < readsize && split * unitSize < readsize) {
						// A full slice is 4096 bytes and the last one holds the rest, e.g.
						// readsize 5000 gives 4096 then 904; readsize 12288 gives three full
						// slices.
						int currentSize = (split + 1) * unitSize <= readsize ? unitSize : readsize - split * unitSize;
						
						try {
							// The slice offset and length are passed to getBytesPart with temp,
							// and temp is what the encoder receives.
							ByteUtil.getBytesPart(audiodata, split * unitSize, currentSize, temp);
							converter.ConvertWavToAACByte(encoderPoint, temp, currentSize);
							
							if (converter.mOutLen > 0) {
								fos.write(converter.mOutData, 0, converter.mOutLen);
							} else {
								Log.d("debug", "encode acc fail");
							}
							split++;
						} catch (IOException e) {
							e.printStackTrace();
							// A write failure ends slicing for this buffer only; the outer loop
							// keeps reading while recording.
							break;
						}
						
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The encoder and the file stream are released here whether the loop ended normally or
			// by exception.
			if (converter != null && encoderPoint != 0) {
				converter.destroyEncoder(encoderPoint);
			}
			try {
				if (fos != null) {
					fos.close();// 关闭写入流
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止录制
	 */
	public void stopRecord() {
		// Acts only while recIsRecord is true, so a second call, for example from exit after
		// complete, does nothing.
		if (recIsRecord) {

			try {
				// Clearing the flag first ends the encoder, timer and lyric loops; the recorder is
				// then stopped and released, and its field is set to null.
				recIsRecord = false;
				if(audioRecord != null)
				{
					audioRecord.stop();
					audioRecord.release();  //释放资源
					audioRecord = null;
				}
				
				timeThread.interrupt();

			} catch (Exception e) {
			}
			try {
				// playFlag is cleared so complete and the re-record button reject input until the
				// next start.
				playFlag = false;
				mpAccompany.stop();
				mpAccompany.reset();
			} catch (Exception e) {
			}

			tvTime.setCompoundDrawables(this.getResources().getDrawable(R.drawable.none), null, null, null);
		}

	}

	/**
	 * 同时播放最新一次录音和伴奏
	 */
	public void playLatestRecord() {
		try {
			// New players are created on each call, and both are prepared before either starts, so
			// the take and the accompaniment begin together.
			mpvRecord = new MediaPlayer();
			mpvRecord.setDataSource(fileOfRecord); //录音文件
			mpvRecord.prepare();
			mpReplayAccompany = new MediaPlayer();
			mpReplayAccompany.setDataSource(fileOfAccompanyMp3); //伴奏文件
			mpReplayAccompany.prepare();

			mpvRecord.start();
			mpReplayAccompany.start();

		} catch (Exception e) {
			printLog(e.toString());

		}
	}

	/**
	 * 停止试听
	 */
	public void stopLatestRecord() {
		try {
			// Each player is stopped in its own try so that a failure on one still stops the
			// other.
			mpReplayAccompany.stop();
			mpReplayAccompany.release();
		} catch (Exception e) {
		}
		try {
			mpvRecord.stop();
			mpvRecord.release();
		} catch (Exception e) {
		}

	}

	Thread timeThread = new Thread(new TimerThread());

	protected Thread lrcThead;

	/**
	 * Created with the activity on the main thread, so its messages and posted runnables run on
	 * the UI thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIMER: {
				if (recIsRecord) { //如果正在录制
					// The text shows elapsed and total seconds as formatted by DateTimeUtil, with
					// a finished prefix once recording has stopped.
					tvTime.setText(DateTimeUtil.getTime(recordTime) + "/" + DateTimeUtil.getTime(totalTime));
				} else {
					tvTime.setText("录制完成 : " + DateTimeUtil.getTime(recordTime) + "/" + DateTimeUtil.getTime(totalTime));
				}

				break;
			}
			//完成
			case MSG_COMPLETE: {
				// Sent when the accompaniment ends; complete either checks the minimum length or
				// moves on to the adjust screen.
				complete();
				tvTime.setText("录制完成 ");
			}

			}

			super.handleMessage(msg);
		}

	};

	/**
	 * 记录日志
	 */
	@Override
	public void printLog(String logStr) {
		LogManager.d(logStr);
	}

	//刷新歌词视图
	Runnable mUpdateResults = new Runnable() {
		// Posted by the lyric thread so that invalidate runs on the UI thread.
		public void run() {
			lrcView.invalidate(); //更新视图
		}
	};

	static {
		// The native libraries are loaded once when the class is first initialized, before any
		// instance is created.
		System.loadLibrary("audio_codec");
		System.loadLibrary("audio_utility");
		System.loadLibrary("AudioCovert");

	}
	
}
