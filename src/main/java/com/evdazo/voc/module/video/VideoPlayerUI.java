/*
 * Full-screen video player screen: the layout and all listeners are built in start(), which runs
 * from onResume, so the player starts from the URL passed in the intent's "play_url" extra at the
 * saved position. A shared Handler drives the overlay menus: a delayed MENU_HIDE message hides
 * them, and a Timer posts UPDATE_PROGRESS once a second while they are shown. play_progress is
 * shared by the timer, the seek bar, instance-state saving and the next playVideo call. Volume
 * keys and the volume seek bar both write the music stream volume, with isPushVolumeBtn
 * coordinating the two.
 */
package com.evdazo.voc.module.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.R;
import com.evdazo.voc.module.audio.MusicService;
import com.evdazo.voc.module.video.VideoView.MySizeChangeLinstener;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerUI extends BaseActivity
{
	private VideoView video;
	private TextView tv_video_error;
	private LinearLayout l_buffing;
	private View menu_top;
	private Button btn_back; 
	private TextView tv_progress;
	private SeekBar seekBar_progress; 
	private TextView tv_alltime; 
	private View menu_bottom;
	private Button btn_pause;
	private SeekBar seekBar_voice;
	private AudioManager audio_manager;
	private int volumeIndexMax;
	/**
	 * Set from each progress-bar callback; while true, the once-a-second UI update leaves the seek
	 * bar thumb alone so it does not jump under the user's finger.
	 */
	private boolean isFromUserSeek;
	
	int progress = 0;
	/**影片进度*/
	private int play_progress = 0;
	/**
	 * Static, so the last measured display size is shared by every instance; filled in init() and
	 * used for scaling and touch hit-testing.
	 */
	private static  int screenWidth = 0;
	private static  int screenHeight = 0;
	private String path_video;
	/**
	 * Delay in milliseconds after which a MENU_HIDE message hides the menus; it is re-armed when a
	 * seek-bar drag ends.
	 */
	private int menu_dissmiss_time = 6000;
	private final int MENU_HIDE = 0;
	private final int UPDATE_PROGRESS = 1;
	/**
	 * Only exists while the menus are visible: showMenu creates it, and dissmissMenu cancels it.
	 */
	private Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		printLog("onCreate");
		/* 保持程式不终断 */
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
	}
	
	/**
	 * Runs on every onResume, not once in onCreate, so the layout is re-inflated and playback
	 * restarts from play_progress each time the screen returns to the foreground.
	 */
	private void start()
	{
		setContentView(R.layout.module_video_play);
		init();
		getPath();
		playVideo();
		menuTop();
		menuBottom();
		showMenu();// 因为初始是显示menu的
		// Stops any background music from MusicService so the two audio streams do not play
		// together.
		if(MusicService.isPlay()){
			MusicService.pauseMusic(this);
		}
	}

	private void init()
	{
		/* 获取屏幕分辨率 */
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		
		video = (VideoView) findViewById(R.id.module_video_play_video);
		tv_video_error = (TextView) findViewById(R.id.module_video_play_open_error);
		l_buffing = (LinearLayout) findViewById(R.id.module_video_play_buffing);
		
		menu_top = findViewById(R.id.module_video_play_menu_top);
		menu_bottom = findViewById(R.id.module_video_play_menu_bottom);
		btn_back = (Button) findViewById(R.id.play_video_progess_goback);
		tv_progress = (TextView) findViewById(R.id.play_video_progess_playtime);
		seekBar_progress = (SeekBar) findViewById(R.id.play_video_progess_seekbar);
		tv_alltime  = (TextView) findViewById(R.id.play_video_progess_alltime);
		btn_pause =(Button) findViewById(R.id.play_video_play_pause);
		seekBar_voice = (SeekBar) findViewById(R.id.play_video_play_voice);
		audio_manager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		volumeIndexMax = audio_manager.getStreamMaxVolume( AudioManager.STREAM_MUSIC);
		Drawable progressBg = getResources().getDrawable(R.drawable.player_progress_full_bg);
		// Sizes each seek bar to its background image's intrinsic width plus 20 pixels, so the
		// bar's length follows the drawable rather than the screen.
		seekBar_progress.getLayoutParams().width=progressBg.getIntrinsicWidth()+20;
		Drawable voiceBg = getResources().getDrawable(R.drawable.player_volume_bar_bg);
		seekBar_voice.getLayoutParams().width=voiceBg.getIntrinsicWidth()+20;
	}
	
	private void getPath(){
		path_video = getIntent().getStringExtra("play_url");
		Log.i("info", "video_path  "+path_video);
	}
	/**
	 * play_progress is passed as the start position, so a value restored in onRestoreInstanceState
	 * resumes playback there.
	 */
	private void playVideo(){
		video.setVideoPath(path_video,play_progress);
		video.start();
		
		video.setMySizeChangeLinstener(new MySizeChangeLinstener()   
        {  
            @Override
            public void doMyThings()   
            {  
            	// Re-fits the video to the screen whenever the video view reports a size change.
            	setVideoScale(SCREEN_DEFAULT);  
            }  
        });  
		
		//设置 播放准备监听器
		video.setOnPreparedListener(new OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.i("info", "onPrepared");
				l_buffing.setVisibility(View.GONE);
				// The seek bar range is the duration in milliseconds, so progress values and
				// seekTo positions share one unit.
				seekBar_progress.setMax(video.getDuration());
				tv_alltime.setText(video.getTime(video.getDuration()));
				tv_progress.setText(video.getTime(video.getCurrentPosition()));
			}
		});
		
		//设置错误监听器
		video.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				l_buffing.setVisibility(View.GONE);
				tv_video_error.setVisibility(View.VISIBLE);
				video.stopPlayback();
				return false;
			}
		});
		
		//设置信息监听器
		video.setOnInfoListener(new OnInfoListener() {
			
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				switch (what) {
				case 701://底层开始缓冲的回调
					l_buffing.setVisibility(View.VISIBLE);
					break;
				case 702://底层缓冲结束的回调
					l_buffing.setVisibility(View.GONE);
					break;
				}
				// Returning false leaves the event unconsumed; codes 701 and 702 only toggle the
				// buffering indicator.
				return false;
			}
		});
	}
	
	private static final int SCREEN_FULL = 0;
	private static final int SCREEN_DEFAULT = 1;
	/**
	 * 设置屏幕尺寸
	 */
	private void setVideoScale(int flag) {    
        
        switch(flag){    
        
            case SCREEN_FULL:    
            	Log.i("info", "screenWidth: "+screenWidth +" screenHeight: "+screenHeight);    
            	video.setVideoScale(screenWidth, screenHeight);   
            	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
       
                break;  
            case SCREEN_DEFAULT:    
            		  int videoWidth = video.getVideoWidth(); 
                      int videoHeight = video.getVideoHeight();
                    
                      int mWidth = screenWidth+25;
                      int mHeight = screenHeight;

                    // Skips the aspect-ratio fit when the video size is not yet known (zero), so
                    // the view takes the padded screen size.
                    if (videoWidth > 0 && videoHeight > 0) {
                        // Compares aspect ratios by cross-multiplying. Example: screen 800x480
                        // gives 825x480; a 1280x720 video has 1280*480=614400 > 825*720=594000, so
                        // height becomes 825*720/1280=464.
                        if ( videoWidth * mHeight  > mWidth * videoHeight  ) {
                            mHeight = mWidth * videoHeight / videoWidth;
                        } else if ( videoWidth * mHeight  < mWidth * videoHeight  ) {
                        	mWidth = mHeight * videoWidth / videoHeight;
                        }
                    }
                    // mWidth starts at screen width plus 25 pixels, so a wide video can be
                    // slightly wider than the display.
                    video.setVideoScale(mWidth, mHeight);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;    
        }    
      
    } 
	
	private void menuTop() {
		btn_back.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		// A drag first records the target in onProgressChanged; the actual seek happens once, on
		// release.
		seekBar_progress.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isFromUserSeek = false;
				// Re-arms the auto-hide that was cancelled when the drag started, so the menus
				// stay up during the drag.
				handler.sendEmptyMessageDelayed(MENU_HIDE, menu_dissmiss_time);
				video.seekTo(play_progress);
				
				if(!video.isPlaying()){
					video.start();
				}
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				handler.removeMessages(MENU_HIDE);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				isFromUserSeek = fromUser;
				// Only user drags change play_progress, and only once the duration is known (not
				// -1).
				if (fromUser && video.getDuration() != -1) {
					play_progress=  progress;
				}
				
			}
		});
	}

	/**屏幕底部菜单*/
	private void menuBottom() {
		btn_pause.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pauseOrPlay();
			}

			
		});
		
		// Bar max equals the stream's maximum index, so bar progress maps one-to-one to volume
		// steps.
		seekBar_voice.setMax(audio_manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		seekBar_voice.setProgress(audio_manager.getStreamVolume(AudioManager.STREAM_MUSIC));
		seekBar_voice.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				handler.sendEmptyMessageDelayed(MENU_HIDE, menu_dissmiss_time);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				handler.removeMessages(MENU_HIDE);
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// When the change follows a hardware volume key, the volume was already set in
				// onKeyDown; the flag is cleared on this callback either way.
				if (fromUser && !isPushVolumeBtn) {
					audio_manager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				}
				isPushVolumeBtn = false;
			}
		});
	}

	/**
	 * The button image shows the action available next: play while paused, pause while playing.
	 */
	private void pauseOrPlay() {
		if(video.isPlaying()){
			video.pause();
			btn_pause.setBackgroundResource(R.drawable.player_play_button);
		}
		else {
			video.start();
			btn_pause.setBackgroundResource(R.drawable.player_parse);
		}
	}
	
	/**
	 * 显示菜单方法
	 */
	private void showMenu(){
		// Refreshes the button image, since playback may have changed state while the menus were
		// hidden.
		if (video.isPlaying()) {
			btn_pause.setBackgroundResource(R.drawable.player_parse);
		} else {
			btn_pause.setBackgroundResource(R.drawable.player_play_button);
		}
		menu_top.startAnimation(AnimationUtils.loadAnimation(this, R.anim.top_in));
		menu_bottom.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_in));
		menu_top.setVisibility(View.VISIBLE);
		menu_bottom.setVisibility(View.VISIBLE);
		
		// getDuration returns -1 before the video is ready; the bar is left as is until then.
		int max = video.getDuration();
		if (max != -1) {
			seekBar_progress.setMax(max);
			seekBar_progress.setProgress(video.getCurrentPosition());
		}
		
		//发送消息定时隐藏menu
		handler.sendEmptyMessageDelayed(MENU_HIDE, menu_dissmiss_time);
		
		//实时更新进度和缓存
		if (timer != null) {
			// Cancels any earlier timer so only one update task posts progress messages.
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		// First run immediately, then every 1000 ms.
		timer.schedule(new UpdateProgress(), 0,  1000);
	}

	class UpdateProgress extends TimerTask
	{
		@Override
		public void run()
		{
			// Runs on the Timer's background thread; the widgets are updated only in the Handler,
			// on the main thread.
			play_progress  = video.getCurrentPosition() ;
			handler.sendEmptyMessage( UPDATE_PROGRESS);
		}
	} 
	
	/**隐藏menu*/
	private void dissmissMenu(){
		
		// The listener sits only on the top animation, but its end hides both menus.
		Animation an = AnimationUtils.loadAnimation(this, R.anim.top_out);
		an.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				menu_top.setVisibility(View.GONE);
				menu_bottom.setVisibility(View.GONE);
			}
		});
		menu_top.startAnimation(an);
		menu_bottom.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_out));
		// Drops a pending auto-hide so it cannot fire again after a manual hide.
		handler.removeMessages(MENU_HIDE);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A tap with menus hidden shows them; with menus shown it hides them only if it lands
		// between the bars. Example: screenHeight 480, top bar 60, bottom bar 80 hides only when
		// 60 < y < 400.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (menu_top.getVisibility() == View.GONE) {
				showMenu();
			} else {
				if (event.getY() > menu_top.getHeight()
						&& event.getY() < screenHeight - menu_bottom.getHeight()){
					dissmissMenu();
				}
			}
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Marks the coming seek-bar update as key-driven so the volume bar's listener does not
			// set the volume a second time.
			isPushVolumeBtn = true;
			int volumeIndex = audio_manager.getStreamVolume(AudioManager.STREAM_MUSIC);
			seekBar_voice_max = seekBar_voice.getMax();
			// Clamps at the stream maximum. Example: max 15, current 7 gives 8; at 15 it stays 15.
			if(volumeIndex >= volumeIndexMax){
				volumeIndex  = volumeIndexMax;
			}else{
				volumeIndex ++ ;
			}
	        
	        audio_manager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeIndex, AudioManager.FLAG_VIBRATE);
	        // Scales the volume index to the bar's range; as the bar max equals volumeIndexMax, 8
	        // of 15 gives progress 8.
	        int voiceProgress = (int) ((float)volumeIndex / volumeIndexMax * seekBar_voice_max);
	        seekBar_voice.setProgress(voiceProgress);
			break;
			
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			isPushVolumeBtn = true;
			int volumeIndex_down = audio_manager.getStreamVolume(AudioManager.STREAM_MUSIC);
			seekBar_voice_max = seekBar_voice.getMax();
			// Clamps at zero instead of going negative.
			if(volumeIndex_down < 1){
				volumeIndex_down = 0;
			}else{
				volumeIndex_down -- ;
			}
	        audio_manager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeIndex_down, AudioManager.FLAG_VIBRATE);
	        int voiceProgress1 = (int) ((float)volumeIndex_down / volumeIndexMax * seekBar_voice_max);
	        seekBar_voice.setProgress(voiceProgress1);
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		// Both volume keys are consumed, so the system volume panel does not also handle them.
		return true;
	}
	
	private int seekBar_voice_max;
	private boolean isPushVolumeBtn = false;
	
	/**
	 * Created on the thread that builds the activity (the main thread), so timer ticks and delayed
	 * hides run where widgets can be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MENU_HIDE:
				dissmissMenu();
				break;
			case UPDATE_PROGRESS:
				//更新进度
				if (!isFromUserSeek) {
					seekBar_progress.setProgress(play_progress);
				}
				
				// Converts buffered percent to a position in milliseconds. Example: duration
				// 200000 and 40 percent gives 80000.
				int bufferPercentage = video.getDuration() * video.getBufferPercentage()/ 100;
				seekBar_progress.setSecondaryProgress(bufferPercentage);
				//更新播放时间
				tv_progress.setText(video.getTime(video.getCurrentPosition()));
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onPause()
	{
		// Pauses without releasing the player; the exception catch keeps onPause from failing and
		// still reaches super.onPause.
		try
		{
			printLog("onPause");
			if(video.isPlaying()){
				video.pause();
				btn_pause.setBackgroundResource(R.drawable.player_play_button);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		printLog("onResume");
		// start() must run before super.onResume here; on every return to the screen it rebuilds
		// the UI and playback.
		start();
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		printLog("onSaveInstanceState");
		// The saved position is the last value written by the timer or a seek drag.
		outState.putInt("progress",play_progress);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		printLog("onRestoreInstanceState");
		try
		{
			// Runs before onResume, so the restored position reaches playVideo through start().
			if(null!=state&&state.containsKey("progress"))
			play_progress = state.getInt("progress");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onRestoreInstanceState(state);
	}
	@Override
	protected void onDestroy()
	{
		printLog("onDestroy");
		// Releases the player when the activity is destroyed; onPause only pauses.
		video.stopPlayback();
		super.onDestroy();
	}
}
