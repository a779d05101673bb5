/*
 * Draws lyrics as a column that scrolls upward with playback. init sets the paints and starts a
 * Logic thread. dataChange then precomputes, per line, the frames it spans, the distance moved per
 * frame and its centered x. Each update_time, the thread passes the MusicService position to the
 * adapter and triggers a redraw through the handler. onDraw turns that position into a scroll
 * offset and draws every line one rom_height apart, with the current line in its own color. stop
 * ends the thread.
 */
package com.evdazo.voc.module.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class LrcView extends View{

	private float text_size; //歌词大小
	private int rom_height;  //歌词行高
	private int text_color;  //未播放歌词颜色
	private int current_text_color; //播放中歌词颜色
	private LyricAdapter lrc; //歌词适配器
	private Paint paint;         //歌词画笔
	private Paint paint_current; //当前歌词画笔
	private int update_time;     //歌词更新间隔
	private boolean running;         //停止歌词更新
	private boolean pause_draw;  //停止绘制歌词
	private int[] rom_zhen;      //当行歌词所占帧数
	private float[] speed;       //每行歌词每帧移动距离
	private int[] rom_x;         //每行歌词居中显示横向起始位置
	
	public LrcView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
		
	/**
	 * frames is updates per second. init must come before dataChange, which divides by
	 * update_time. It starts the thread with drawing paused until dataChange finishes.
	 */
	public void init(LyricAdapter lrc,int frames,float text_size,int rom_height,int text_color,int current_text_color){
		setFrames(frames);
		this.lrc = lrc;
		this.text_size = text_size;
		this.rom_height = rom_height;
		this.text_color = text_color;
		this.current_text_color = current_text_color;
		paint = new Paint();
		paint.setColor(text_color);
		paint.setAntiAlias(true);
		paint.setTextSize(text_size);
		paint_current = new Paint();
		paint_current.setColor(current_text_color);
		paint_current.setAntiAlias(true);
		paint_current.setTextSize(text_size);
		running = true;
		pause_draw =true;
		new Logic().start();
	}
	
	public void dataChange(LyricAdapter lrc){
		this.lrc = lrc;
		// Centering needs the view width, so before layout the call retries every 500 ms with the
		// latest adapter.
		if(getWidth()==0){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dataChange(LrcView.this.lrc);
				}
			}, 500);
		}else{
			// Drawing pauses while the arrays are rebuilt; with a null adapter it stays paused.
			pause_draw = true;
			if(lrc!=null){
				speed = new float[lrc.getLyricCount()];
				rom_zhen = new int[lrc.getLyricCount()];
				rom_x = new int[lrc.getLyricCount()];
				long last_time = 0;
				Paint paint = new Paint();
				paint.setTextSize(text_size);
				for(int i=0;i<lrc.getLyricCount();i++){
					long time = lrc.getLyricTime(i)-last_time;
					last_time = lrc.getLyricTime(i);
					// Frames span the gap since the previous line, at least 1. At 50 ms per frame,
					// times 0, 2000 and 5000 give 1, 40 and 60 frames; with rom_height 40, speeds
					// are 40, 1 and about 0.67.
					rom_zhen[i] = Math.max(1, (int)(time/update_time));
					speed[i] = ((float)rom_height)/rom_zhen[i];
					int length = (int)paint.measureText(lrc.getLyric(i));
					// A line wider than the view gets a negative start and overflows both sides
					// equally.
					rom_x[i] = (getWidth()-length)/2;
				}
				pause_draw = false;
			}
		}
	}
	
	public void stop(){
		running = false;
	}
	
	public void setFrames(int frames){
		// Milliseconds per frame: 25 frames give 40. frames must be between 1 and 1000 to keep
		// this positive.
		update_time = 1000/frames;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(pause_draw) return;
		if(lrc==null) return;
		int current_lrc = lrc.getCurrentLyric();
		if(current_lrc<0||current_lrc>lrc.getLyricCount()) return;
		int zhen = MusicService.getCurrentPosition()/update_time;
		int height =0;
		for(int i=0;i<rom_zhen.length;i++){
			if(zhen>rom_zhen[i]){
				zhen -= rom_zhen[i];
				height += rom_zhen[i]*speed[i];
			}else{
				if(zhen>0) height +=speed[i]*zhen;
				break;
			}
		}
		// The first line's baseline sits that far above the vertical center, and each later line
		// is drawn one rom_height lower.
		height = getHeight()/2-height;
		canvas.save();
		for(int i=0;i<lrc.getLyricCount();i++){
			if(i!=current_lrc){
				canvas.drawText(lrc.getLyric(i), rom_x[i], height, paint);
			}else{
				canvas.drawText(lrc.getLyric(i), rom_x[i], height, paint_current);
			}
			height+=rom_height;
		}
		canvas.restore();
	}



	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every message from Logic redraws the view on the UI thread.
			invalidate();
		}
	};
	
	class Logic extends Thread{
		@Override
		public void run() {
			// The thread waits for layout, then 600 ms, then updates every update_time until
			// stop() clears running. invalidate() goes through the handler to run on the UI thread.
			while(getHeight()==0){
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				Thread.sleep(600);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			while(running){
				if(lrc!=null){
					lrc.notifyTime(MusicService.getCurrentPosition());
					handler.sendEmptyMessage(0);
				}
				try {
					Thread.sleep(update_time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
