/*
 * Wraps one MediaPlayer at a time in a SurfaceView and hides the asynchronous prepare from
 * callers. setVideoPath builds a fresh player and starts preparing it. start and seekTo calls made
 * before onPrepared are stored in mStartWhenPrepared and mSeekWhenPrepared and replayed there. The
 * surface callbacks attach or detach the display as the surface comes and goes, so the player may
 * exist before the surface and outlive it.
 */
package com.evdazo.voc.module.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.evdazo.voc.utils.LogManager;

/**
 * 视频播放视图：MediaPlayer 在 setVideoPath 时即异步准备，画面在 Surface 建好后接上。
 * 准备好之前 start / seekTo 先记下，准备好后执行；getDuration 在准备好之前为 -1。
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback, OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnBufferingUpdateListener {

	/** 得到视频尺寸时回调 */
	public interface MySizeChangeLinstener {
		void doMyThings();
	}

	private MediaPlayer mPlayer;
	private boolean mPrepared = false;
	private boolean mStartWhenPrepared = false;
	private int mSeekWhenPrepared = 0;
	private int mBufferPercentage = 0;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	private OnPreparedListener mOnPreparedListener;
	private OnErrorListener mOnErrorListener;
	private OnInfoListener mOnInfoListener;
	private MySizeChangeLinstener mMySizeChangeLinstener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/** 打开视频，准备好后从 startMs 处开始 */
	public void setVideoPath(String path, int startMs) {
		// stopPlayback clears the prepared and start flags but leaves mSeekWhenPrepared alone,
		// which is why the start position is set after it.
		stopPlayback();
		mSeekWhenPrepared = startMs;
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnVideoSizeChangedListener(this);
		mPlayer.setOnBufferingUpdateListener(this);
		// Listeners given before this call live in the fields and are copied onto each new player
		// here.
		mPlayer.setOnErrorListener(mOnErrorListener);
		mPlayer.setOnInfoListener(mOnInfoListener);
		// An invalid surface is skipped; surfaceCreated attaches the display once the surface
		// exists.
		if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
			mPlayer.setDisplay(getHolder());
		}
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			LogManager.d("视频打开失败: " + path);
			// 监听器在本方法之后才设置，所以出错稍后再通知
			post(new Runnable() {
				public void run() {
					if (mOnErrorListener != null) {
						mOnErrorListener.onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					}
				}
			});
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		mVideoWidth = mp.getVideoWidth();
		mVideoHeight = mp.getVideoHeight();
		// A seek to 0 is skipped, since a freshly prepared player already starts at the beginning.
		if (mSeekWhenPrepared > 0) {
			mp.seekTo(mSeekWhenPrepared);
		}
		// The seek runs before start, so playback begins at the requested point; the outside
		// listener is told last, after both.
		if (mStartWhenPrepared) {
			mp.start();
		}
		if (mOnPreparedListener != null) {
			mOnPreparedListener.onPrepared(mp);
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
		if (mMySizeChangeLinstener != null) {
			mMySizeChangeLinstener.doMyThings();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		mBufferPercentage = percent;
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		mOnErrorListener = l;
		if (mPlayer != null) {
			mPlayer.setOnErrorListener(l);
		}
	}

	public void setOnInfoListener(OnInfoListener l) {
		mOnInfoListener = l;
		if (mPlayer != null) {
			mPlayer.setOnInfoListener(l);
		}
	}

	public void setMySizeChangeLinstener(MySizeChangeLinstener l) {
		mMySizeChangeLinstener = l;
	}

	public void start() {
		// Recorded first, so a call made before preparation is replayed by onPrepared; pause
		// clears the flag again.
		mStartWhenPrepared = true;
		if (mPrepared) {
			mPlayer.start();
		}
	}

	public void pause() {
		mStartWhenPrepared = false;
		if (mPrepared) {
			mPlayer.pause();
		}
	}

	public boolean isPlaying() {
		// Checking mPrepared first keeps the player from being queried while it is null or still
		// preparing.
		return mPrepared && mPlayer.isPlaying();
	}

	public void seekTo(int ms) {
		if (mPrepared) {
			mPlayer.seekTo(ms);
		} else {
			// Before preparation only the latest target is kept.
			mSeekWhenPrepared = ms;
		}
	}

	public void stopPlayback() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
		mStartWhenPrepared = false;
	}

	public int getDuration() {
		// -1 means not yet known, unlike getCurrentPosition, which gives 0 before preparation.
		return mPrepared ? mPlayer.getDuration() : -1;
	}

	public int getCurrentPosition() {
		return mPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	public int getBufferPercentage() {
		return mBufferPercentage;
	}

	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	/** 把视图设成 width x height */
	public void setVideoScale(int width, int height) {
		// lp is null until the view has been given layout params, so call this only after the view
		// is added to a layout.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}

	/** 毫秒转为 "分:秒"，如 75000 为 "01:15" */
	public String getTime(int ms) {
		// Minutes are not wrapped into hours: 3725000 ms is 62 minutes and 5 seconds, giving
		// "62:05".
		return String.format("%02d:%02d", ms / 60000, ms / 1000 % 60);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mPlayer != null) {
			mPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player is kept and only unhooked from the dying surface; surfaceCreated hooks the
		// next surface back up.
		if (mPlayer != null) {
			mPlayer.setDisplay(null);
		}
	}
}
