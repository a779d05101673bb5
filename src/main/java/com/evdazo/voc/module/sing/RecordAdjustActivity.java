/*
 * Plays a recorded vocal track alongside its accompaniment in two MediaPlayers. Three vertical
 * sliders let the user set vocal volume, accompaniment volume and the time offset between the two
 * tracks. The native AudioConvertUtil then mixes both into a new MP3 on a background AsyncTask.
 * Worker threads report to the main thread through the handler, and they share isPalying,
 * isConvert and recodeTime with it. Each playLatestRecord builds fresh players and each
 * stopLatestRecord releases them, so playback always alternates between these two calls.
 */
package com.evdazo.voc.module.sing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cdm.android.utils.AudioConvertUtil;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.utils.DateTimeUtil;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.view.ProgressView;
import com.evdazo.voc.utils.view.VerticalSeekBar;

import java.io.File;

public class RecordAdjustActivity extends BaseActivity {

	
		static {
			System.loadLibrary("audio_codec");
			System.loadLibrary("audio_utility");
			System.loadLibrary("AudioCovert");			
		}		
				
		/**
		 * Message codes for the handler: MSG_TIMER refreshes the time label, MSG_START,
		 * MSG_PROGRESS and MSG_FINISH drive the progress dialog, and MSG_Showmsg shows msg.obj as
		 * a toast.
		 */
		private static final int MSG_TIMER = 1;
		private static final int MSG_COMPLETE = 2;
		private static final int MSG_START = 11;
		private static final int MSG_FINISH = 12;
		private static final int MSG_PROGRESS = 13;
		private static final int MSG_Showmsg = 14;
		
		/**
		 * These first instances are replaced in playLatestRecord; stopLatestRecord stops and
		 * releases whatever instances the fields hold at that moment.
		 */
		private MediaPlayer mpAccompany = new MediaPlayer();
		private MediaPlayer mpvRecord = new MediaPlayer();
		private TextView tvName,tvAuthor,tvTime;
		private ImageView btnPlay,ivStatus;
		private View viewError;
		private VerticalSeekBar sbAccomepanyValume,sbRecordValume,sbDelay;
		private View btnComplete;
		
		/**
		 * Added to every value getDelay returns.
		 */
		private final int defaule_delay = 0;
		String songName = "",songPath="",songAuthor="",songId="";
		private String fileOfAccompanyMp3="";
		private String fileOfRecord="";	
		private String fileOfWork = "";
		private boolean recIsRecord = false;				
		/**
		 * Elapsed playback seconds, counted up by TimerThread and reset to the seek position when
		 * the user drags the bar.
		 */
		private int recodeTime = 0;
		/**
		 * Total length in seconds, read from the vocal player only while it is still below 1.
		 */
		private int totalTime = 0;
		
		ProgressView progressDialog = null;
		AudioConvertUtil covertUtil = null;
		/**
		 * True while a mix runs; ConvertProgressThread polls only while it is set, and mixMp3File
		 * clears it in its finally block.
		 */
		private boolean isConvert = false;
		/**
		 * Set by playLatestRecord before the delayed starts fire and cleared by stopLatestRecord;
		 * TimerThread loops and the seek bar seeks only while it is true.
		 */
		private boolean isPalying = false;			
		/**
		 * Milliseconds to wait before starting the accompaniment and the vocal player; both are
		 * set in playLatestRecord.
		 */
		int accompanDelay,recordDelay;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {		
			setContentView(R.layout.module_sing_playback_adjust);
			super.onCreate(savedInstanceState);
			// Keeps the display on while the user listens and adjusts.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			initWidget();		
			preManager = new PreferencesManager(getApplicationContext());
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
			// Pending delayed starts are removed first, so they cannot call start on players that
			// stopLatestRecord has just released.
			handler.removeCallbacksAndMessages(null);
			stopLatestRecord();	
			super.onDestroy();
			
		}
		Thread timeThread;
		/**
		 * True from the moment playback is scheduled until the later of the two players starts;
		 * onClick ignores every click in that window.
		 */
		private boolean isLoading = false;		
		/**
		 * Binds the views, sets every slider to its centre, reads the intent extras written by
		 * start(), and begins playback at once.
		 */
		private void initWidget(){		
			tvName = (TextView)findViewById(R.id.module_sing_adjust_name);
			tvTime = (TextView)findViewById(R.id.module_sing_adjust_time);
			
			ivStatus = (ImageView)findViewById(R.id.iv_status);
			tvAuthor = (TextView)findViewById(R.id.tv_username);
			findViewById(R.id.close).setOnClickListener(this);
			btnPlay = (ImageView)findViewById(R.id.btn_listening);
			btnPlay.setOnClickListener(this);
			btnComplete = findViewById(R.id.btn_save);
			btnComplete.setOnClickListener(this);
			findViewById(R.id.btn_rerecording).setOnClickListener(this);
			
			sbRecordValume = (VerticalSeekBar)findViewById(R.id.sb_record_volume);
			sbAccomepanyValume = (VerticalSeekBar)findViewById(R.id.sb_accompany_volume);
			sbDelay = (VerticalSeekBar)findViewById(R.id.sb_delay);
			
			viewError = findViewById(R.id.module_sing_ll_recorde_error);
			findViewById(R.id.module_sing_txt_recorde_error).setOnClickListener(this);
			findViewById(R.id.module_sing_recorde_bottom_close).setOnClickListener(this);

			// Centre 50 gives volume 0.5 to each player and a delay of (50-50)*20 = 0 ms from
			// getDelay.
			sbRecordValume.setProgress(50);
			sbAccomepanyValume.setProgress(50);
			sbDelay.setProgress(50);	
			ivStatus.setImageResource(R.drawable.module_sing_status_pause);
			
			sbRecordValume.setOnSeekBarChangeListener(adjustSeekBarChangeListener);
			sbAccomepanyValume.setOnSeekBarChangeListener(adjustSeekBarChangeListener);
			sbDelay.setOnSeekBarChangeListener(adjustSeekBarChangeListener);
			
			songName = getIntent().getStringExtra("song_name");
			songPath = getIntent().getStringExtra("song_path");
			songAuthor = getIntent().getStringExtra("song_author");
			songId = getIntent().getStringExtra("song_id");
			fileOfRecord = getIntent().getStringExtra("record_path");		
			// The accompaniment is both played and mixed from the song_path extra.
			fileOfAccompanyMp3 = songPath;
			

			tvName.setText(songName);	
			tvAuthor.setText(songAuthor);
			preManager = new PreferencesManager(getApplicationContext());
			progressDialog = new ProgressView(this, "合成中,请稍后...",	"合成速度因手机性能而异", false);		
			
			bar = (SeekBar)findViewById(R.id.module_sing_seekbar);
			setSeekBar();
			
			playLatestRecord();
		}	
		SeekBar bar;
		/**
		 * TimerThread sets the bar's max to the vocal duration, so its progress is in
		 * milliseconds; releasing at 75300 seeks both players to that position and sets recodeTime
		 * to 75.
		 */
		private void setSeekBar(){
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					try{
						if(isPalying){
							mpvRecord.seekTo(seekBar.getProgress());
							mpAccompany.seekTo(seekBar.getProgress());
							recodeTime = seekBar.getProgress()/1000;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}					
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}						
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {			
					
				}
			});
		}

		@Override
		public void onClick(View v) {		
			// While loading, every click is dropped, including close.
			if(!isLoading){
				switch(v.getId()){
				case R.id.close:exit();break;					
				case R.id.btn_rerecording:			
					// Re-recording returns the launching intent unchanged, with RESULT_OK and no
					// workspath.
					this.setResult(RESULT_OK, getIntent());
					exit();				
					break;
				case R.id.btn_listening:
					if(isPalying){
						stopLatestRecord();
					}else{
						playLatestRecord();
					}				
					break;
				case R.id.btn_save:			
					// Playback is stopped before the mix starts on MixTask's background thread.
					stopLatestRecord();	
					new MixTask().execute("");
					break;
				case R.id.module_sing_txt_recorde_error:showSelectDialog();break;
				case R.id.module_sing_recorde_bottom_close:viewError.setVisibility(View.GONE);break;
				case R.id.module_sing_btn_setting:preManager.setSampleRateInHz(22050);break;
				}
				// Runs after the switch for every click that is not dropped.
				super.onClick(v);
			}
			
		}		
		private void exit(){
			LogManager.d("playback exit");
			stopLatestRecord();	
			finish();		
		}
			
		
		/**
		 * Runs on MixTask's thread. The output name joins songId and the current time, and any
		 * file at that path is deleted first. Volumes are the slider values times 1.5, so 50
		 * becomes 75 and 100 becomes 150, and the offset comes from getDelay. Returns the native
		 * result, or -2 if an exception came before it. The finally block always reports that
		 * result to the handler in arg1.
		 */
		private int mixMp3File(){	
			int result = -2;
			try{			
				fileOfWork = Constants.STORE_WORKS + songId + "_" + System.currentTimeMillis() + ".mp3";
					try {
						File f = new File(fileOfWork);
						if(f.exists()){f.delete();}				
					} catch (Exception e) {
						e.printStackTrace();
					}	
					sbAccomepanyPrgress = sbAccomepanyValume.getProgress();
					sbRecordPrgress = sbRecordValume.getProgress();
					sbDelayPrgress = sbDelay.getProgress();
					result = covertUtil.MixMP3FileWithMixPar(fileOfRecord, fileOfAccompanyMp3,fileOfWork,(int)(sbRecordPrgress*1.5),(int)(sbAccomepanyPrgress*1.5),getDelay(),50,50,30,40,10,0);			
	
					// The caller gets the mixed file through the "workspath" extra, only when the
					// mix succeeded. Re-recording and the sample-rate dialog return RESULT_OK without it.
					if(result == 0){
						this.getIntent().putExtra("workspath", fileOfWork);
						this.setResult(RESULT_OK, getIntent());
						// exit reaches setButtonStatus through stopLatestRecord, which changes
						// views, so it is posted to the main thread.
						handler.post(new Runnable(){
							@Override
							public void run() {
								RecordAdjustActivity.this.exit();
							}
						});
					}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				isConvert = false;
				handler.obtainMessage(MSG_FINISH, result, 0).sendToTarget();
			}	
			
			return result;
		}
		
		/**
		 * Each call makes new players, because stopLatestRecord released the old ones. Volume is
		 * the slider value divided by 100, so 50 gives 0.5. Both players start after short handler
		 * delays that apply the chosen offset. The player that starts second hides the loading
		 * view, and the one that starts first launches TimerThread. If either file fails to load,
		 * a toast is shown and the screen closes.
		 */
		public void playLatestRecord(){		
			try{
				showOperationLoading("加载中",false);	
				mpvRecord = new MediaPlayer();
				mpvRecord.setDataSource(fileOfRecord);
				mpvRecord.prepare();				
				mpvRecord.setVolume(sbRecordValume.getProgress()*1.0f/100, sbRecordValume.getProgress()*1.0f/100);
				mpvRecord.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {				
					@Override
					public void onCompletion(MediaPlayer mp) {					
						stopLatestRecord();
					}
				});		
				mpAccompany = new MediaPlayer();
				mpAccompany.setDataSource(fileOfAccompanyMp3);
				mpAccompany.prepare();
				mpAccompany.setVolume(sbAccomepanyValume.getProgress()*1.0f/100, sbAccomepanyValume.getProgress()*1.0f/100);	
				// Both tracks wait at least 10 ms. With slider 60, getDelay is 200, so the
				// accompaniment starts at 210 ms and the vocals at 10 ms. With slider 40 it is
				// -200, so the accompaniment starts at 10 ms and the vocals at 210 ms.
				if(getDelay()>=0){
					accompanDelay = getDelay()+10;
					recordDelay = 10;
				}else{
					accompanDelay = 10;
					recordDelay = 10-getDelay();
				}
				
				isLoading = true;
				handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						mpAccompany.start();	
						// With equal delays, as at the centre position, this callback hides the
						// loading view and the vocal callback starts the timer.
						if(accompanDelay>=recordDelay){
							hideOperationLoading();
							isLoading = false;
						}else{
							if(timeThread!=null && timeThread.isAlive()){
								timeThread.interrupt();
							}
							timeThread = new Thread(new TimerThread());	
							timeThread.start();	
						}
										
					}					
				},accompanDelay);
				
				
				handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						try {
							mpvRecord.start();	
							if(accompanDelay<recordDelay){
								hideOperationLoading();
								isLoading = false;
							}else{
								if(timeThread!=null){
									timeThread.interrupt();
								}
								timeThread = new Thread(new TimerThread());	
								timeThread.start();	
							}
						} catch (Exception e) {				
							e.printStackTrace();
						}	
						
					}					
				},recordDelay);
		
				// Set at once, before either delayed start has fired.
				isPalying = true;	
				
				setButtonStatus();
				
			}catch(Exception e){
				LogManager.logEx(e);
				showToast("播放文件失败");
				this.exit();
			}
		}
		
		
		/**
		 * Picks the pressed or normal icons from isPalying.
		 */
		private void setButtonStatus(){
			if(isPalying){
				btnPlay.setImageResource(R.drawable.module_sing_listening_p);		
				ivStatus.setImageResource(R.drawable.module_sing_status_play);
			}else{
				btnPlay.setImageResource(R.drawable.module_sing_listening_n);
				ivStatus.setImageResource(R.drawable.module_sing_status_pause);
			}			
		}
		
		
		/**
		 * Runs off the main thread. It waits one second per pass and reads the vocal player's
		 * position and duration. It moves the bar unless the user is holding it, then counts a
		 * second and asks the handler to redraw the time. The loop ends when isPalying is cleared,
		 * and any exception ends the thread through the catch.
		 */
		class TimerThread implements Runnable {
			
			@Override
			public void run() {
				try{
					recodeTime = 0;					
					 if(totalTime<1){
						 totalTime = mpvRecord.getDuration()/1000;
					 }
					while(isPalying) {
						Thread.sleep(1000);
						int current = mpvRecord.getCurrentPosition();
						int duration = mpvRecord.getDuration();
						 bar.setMax(duration);        //进度条的最大刻度为歌曲的时间长度
				            //设置进度条的实时刻度为歌曲的实时播放时间
				        if (!bar.isPressed()) {
				        	bar.setProgress(current);
				        }
				       
						recodeTime++;					
						handler.sendEmptyMessage(MSG_TIMER);
					}		
				}catch(Exception e){
					e.printStackTrace();
				}				
			} 			
		}
		
		/**
		 * Clearing isPalying first lets TimerThread's loop end. Each player is stopped and
		 * released in its own try, so a failure on one never skips the other. Repeated calls, as
		 * from onCompletion followed by exit, only swallow those exceptions.
		 */
		public void stopLatestRecord(){
			isPalying = false;
			setButtonStatus();
			
			try{mpAccompany.stop();mpAccompany.release();}catch(Exception e){}
			try{mpvRecord.stop();mpvRecord.release();}catch(Exception e){}
			
			
			bar.setProgress(0);
		}

		
		//主线程Handler 用于处理异步消息
		final Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				try{
					switch (msg.what) {	
					case MSG_TIMER:
						if(totalTime<1){
							totalTime = mpvRecord.getDuration()/1000;
						}
						// With recodeTime 75 and totalTime 200, both values are passed through
						// DateTimeUtil.getTime and joined with a slash.
						tvTime.setText(DateTimeUtil.getTime(recodeTime)+"/"+DateTimeUtil.getTime(totalTime));
						break;	
					case MSG_START:progressDialog.show();break;
					case MSG_FINISH:
						if(progressDialog!=null&&progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						// arg1 holds the mix result, and only 0 selects the success text.
						showMsg(msg.arg1 == 0 ? "保存成功" : "保存失败");
						break;
					case MSG_PROGRESS:progressDialog.setProgress((Integer)msg.obj);break;
					case MSG_Showmsg:showToast(msg.obj.toString());break;
					
					}
				}catch(Exception e){
					e.printStackTrace();
				}
						
				super.handleMessage(msg);
			}
		};
		


		/**
		 * Slider values copied in mixMp3File at the moment the mix starts.
		 */
		int sbAccomepanyPrgress,sbRecordPrgress,sbDelayPrgress;
		/**
		 * Every 100 ms, forwards covertUtil.mProgress to the handler as MSG_PROGRESS, until
		 * isConvert is cleared.
		 */
		class ConvertProgressThread implements Runnable {			
			@Override
			public void run() {
				while(isConvert){
					try {
						Thread.sleep(100);
						Message message = new Message();
						message.what = MSG_PROGRESS;
						message.obj = covertUtil.mProgress;
						handler.sendMessage(message);			
						LogManager.d("progress:" + covertUtil.mProgress);
					} catch (Exception e) {						
						e.printStackTrace();
					}
				}          
			}		
		}
		
		
		class MixTask extends AsyncTask<Object, Object, Object> {	
			@Override
			protected Object doInBackground(Object... params) {		
				handler.sendEmptyMessage(MSG_TIMER);
				// isConvert must be set and covertUtil created before the progress thread starts;
				// otherwise its loop would exit at once or read a null converter.
				isConvert = true;				
				covertUtil = new AudioConvertUtil();				
				handler.sendEmptyMessage(MSG_START);
				new Thread(new ConvertProgressThread()).start();
				mixMp3File();
				
				return null;
				
			}					
		 	@Override       
		 	protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}		
		}
		
		Dialog dialogSelect;	
		/**
		 * The stored rate picks the checked option: 8000 is low, 22050 is mid, and any other value
		 * is high. The option is checked before the listener is attached, so this first check does
		 * not save a rate or close the screen.
		 */
		private void showSelectDialog(){
			dialogSelect = new Dialog(this, R.style.dialog);
			dialogSelect.setContentView(R.layout.module_sing_recorde_setting);
			
			RadioGroup mRadioGroup = (RadioGroup)dialogSelect.findViewById(R.id.recorde_setting_menu);
			switch(preManager.getSampleRateInHz()){
				case 8000:		
					((RadioButton)mRadioGroup.findViewById(R.id.recorde_menu_low)).setChecked(true);
					break;
				case 22050:			
					((RadioButton)mRadioGroup.findViewById(R.id.recorde_menu_mid)).setChecked(true);
					break;
				default:			
					((RadioButton)mRadioGroup.findViewById(R.id.recorde_menu_high)).setChecked(true);
					break;
			}	
			
			mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {		
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch(checkedId){
						case R.id.recorde_menu_high: preManager.setSampleRateInHz(44100);break;//高音质
						case R.id.recorde_menu_mid: preManager.setSampleRateInHz(22050);break;//中音质
						case R.id.recorde_menu_low: preManager.setSampleRateInHz(8000);break;//低音质
					}
					// Posted so that the dialog is dismissed before the screen returns RESULT_OK
					// without workspath and exits.
					handler.post(new Runnable(){
						@Override
						public void run() {
							RecordAdjustActivity.this.setResult(RESULT_OK, RecordAdjustActivity.this.getIntent());					
							RecordAdjustActivity.this.exit();	
						}						
					});				
					dialogSelect.dismiss();
				}
			});	
			
			
			dialogSelect.show();
		}
		
		//音量与延迟调节条状态侦听器
		SeekBar.OnSeekBarChangeListener adjustSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener(){
			// Builds a toast from the released slider. Volume is shown as the percent away from
			// 50, so 70 reads +20 and 35 reads -15. Delay is shown in seconds, so slider 60 gives
			// 200 ms, or 0.2; a negative delay is flipped to a positive number and uses the other
			// text.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				try{
					LogManager.d("onStopTrackingTouch");
					String strMsg = "";
					int p = 0;
					switch(seekBar.getId()){
					case R.id.sb_record_volume:
						if(sbRecordValume.getProgress()>50){		
							strMsg = "人声音量增加"+(sbRecordValume.getProgress()-50)+"%";
						}else{	
							strMsg = "人声音量减少"+(50-sbRecordValume.getProgress())+"%";
						}break;
					case R.id.sb_accompany_volume:
						if(sbAccomepanyValume.getProgress()>50){		
							strMsg = "伴奏音量增加"+(sbAccomepanyValume.getProgress()-50)+"%";
						}else{	
							strMsg = "伴奏音量减少"+(50-sbAccomepanyValume.getProgress())+"%";
						}
						break;
					case R.id.sb_delay:
						p = getDelay();
						if(p>=0){	
							strMsg = "伴奏向前移动"+p*1.0f/1000+"秒";
						}else{
							strMsg = "伴奏向后移动"+p*-1.0f/1000+"秒";
						}
						break;							
					}			
					Message msg = new Message();msg.what = MSG_Showmsg;msg.obj=strMsg;handler.sendMessage(msg);			
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {}					
		};
		
		/**
		 * Each slider step away from the centre 50 is 20 ms; for example, 45 gives (45-50)*20 =
		 * -100 ms.
		 */
		private int getDelay(){
			int p = sbDelay.getProgress()-50;
			p = p * 20;
			
			return p+defaule_delay;	
		}
	
		@Override
		public void printLog(String logStr) {
			// Sends log text to LogManager at debug level.
			LogManager.d(logStr);	
		}
	
		/**
		 * Opens this screen for a result, under extra keys that match the ones initWidget reads.
		 * The result, with workspath after a successful mix, reaches the caller under requestCode.
		 */
		public static void start(Activity context, String songId,
					String songName, String songAuthor,
					String songPath,String recordPath ,int requestCode) {
				Intent i = new Intent();
				i.setClass(context, RecordAdjustActivity.class);
				i.putExtra("song_id", songId);
				i.putExtra("song_name", songName);
				i.putExtra("song_path", songPath);
				i.putExtra("song_author", songAuthor);
				i.putExtra("record_path", recordPath);
				context.startActivityForResult(i, requestCode);
		}
		
}
