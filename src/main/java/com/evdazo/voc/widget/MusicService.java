/*
 * Streams one track at a time through a shared MediaPlayer and mirrors its state onto the
 * home-screen widget. Commands arrive as start intents carrying an action_type extra, sent by the
 * static helpers near the end of the class, and onStartCommand dispatches them. Track data comes
 * from a server request keyed by a works id. The parsed result becomes the static musicItem, is
 * saved as the last played item, and a handler message re-enters startPlay. A one-second thread
 * pushes progress while isPlaying holds, and a phone-state listener pauses playback during calls
 * and resumes it when they end.
 */
package com.evdazo.voc.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.module.rank.RankConstants;
import com.evdazo.voc.module.sing.WorkDBManager;
import com.evdazo.voc.module.sing.WorkInfoBean;
import com.evdazo.voc.utils.AsyncImageLoader;
import com.evdazo.voc.utils.DateTimeUtil;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;

import org.json.JSONObject;

public class MusicService extends Service {
	/**
	 * Values carried in the ACTION_NAME extra. onStartCommand acts only on PLAY, PAUSE, PRE and
	 * NEXT; any other value reaches the default branch and does nothing.
	 */
	public static final int ACTION_INVALID = 0;
	public static final int ACTION_PLAY = 1;
	public static final int ACTION_PAUSE = 2;
	public static final int ACTION_STOP = 3;
	public static final int ACTION_NEXT = 4;
	public static final int ACTION_PRE = 5;
	public static final int ACTION_GO_PLAY = 6;
	public static final int ACTION_DATA_CHANGE = 7;
	public static final String ACTION_NAME = "action_type";
	
	 /**
	  * Handler codes: MSG_PLAY_MUSIC re-runs startPlay once track data has loaded, and
	  * MSG_PLAY_PROGRESS refreshes the widget's time and progress bar.
	  */
	 private static final int MSG_PLAY_MUSIC = 0;
	    private static final int MSG_PLAY_PROGRESS = 1;

	/**
	 * Shared with AppWidgetReceiver. It is null until restored in onCreate or loaded from the
	 * server, and startPlay requests id "0" while it is null.
	 */
	public static WorkInfoBean musicItem = null;

	/**
	 * Also the loop condition of the progress thread, and read by PlayWidgetProvider to choose the
	 * play or pause icon.
	 */
	public static boolean isPlaying = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Used only as a started service, so binding returns no interface.
		return null;
	}

	@Override
	public void onCreate() {
		registerTelListener();
		// Restores the last saved track so the widget can show it before any server request.
		musicItem = WorkDBManager.getLastPlayMusci(this);
		if (musicItem != null) {
			printLog("musicItem is not null");
			updateWidget();
		}else {
			printLog("musicItem is null");
		}
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int ret;
		// The system restarts a sticky service with a null intent, and in that case no command
		// runs.
		if (intent == null) {
			ret = super.onStartCommand(intent, flags, startId);
		} else {
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				ret = super.onStartCommand(intent, flags, startId);
			} else {
				if (bundle.containsKey(ACTION_NAME)) {
					// A missing or non-int value falls back to 0, which is ACTION_INVALID.
					int action = bundle.getInt(ACTION_NAME, 0);
					switch (action) {
					case ACTION_PLAY:
						startPlay();
						break;
					case ACTION_PAUSE:
						pauseMusicPlay();
						break;
					case ACTION_PRE:
						playPreMusic();
						break;
					case ACTION_NEXT:
						playNextMusic();
						break;

					default:
						break;
					}
					// START_STICKY is returned only when a command extra was present. It asks the
					// system to recreate the service if it is killed.
					ret = START_STICKY;
				}else {
					ret = super.onStartCommand(intent, flags, startId);
				}
			}
		}
		return ret;
	}

	@Override
	public void onDestroy() {
		stopMusicPlay();
		super.onDestroy();
	}

	/**
	 * Releases the player and nulls it, so the next startPlay builds a fresh one with its
	 * listeners. It also clears isTelPlaying so an ending call does not resume playback.
	 */
	private void stopMusicPlay() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		isTelPlaying = false;
	}

	/**
	 * Cached widget handles, reused by the loading, progress and icon updates. updateWidget
	 * replaces views on every call.
	 */
	AppWidgetManager awm;
	RemoteViews views;

	/**
	 * True while playback should come back after a phone call. pauseMusicPlay clears it, and the
	 * call listener sets it again.
	 */
	private boolean isTelPlaying = false;
	/**
	 * Set once a ringing or off-hook state has been seen. The listener resumes on IDLE only when
	 * this is true.
	 */
	private boolean isFirstTelPlaying = false;
	/**
	 * The most recent progress thread, interrupted by pauseMusicPlay.
	 */
	Thread threadProgreThreadss = null;

	private static MediaPlayer player;

	/**
	 * Returns at once, with a toast, when offline. Otherwise it marks the track as playing,
	 * refreshes the widget and does one of two things. If there is no musicItem, it requests one,
	 * and the response re-enters here through MSG_PLAY_MUSIC. If there is a musicItem, it plays
	 * that item's file URL: the same URL as currentDataSource resumes with start(), while a new
	 * URL resets the player and prepares it asynchronously.
	 */
	private void startPlay() {
		try {
			if (!checkNet()) {
				return;
			}
			Engine.pauseOtherMusic(getApplicationContext());
			isPlaying = true;
			isTelPlaying = true;
			
			updateWidget();
			if (musicItem == null) {
				getWorkInfoFromServer("0");
			} else {
				// The player and its listeners are created once and kept until stopMusicPlay nulls
				// the player.
				if (player == null) {
					player = new MediaPlayer();
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							try {
								printLog("onCompletion");
								// Clearing the source forces the next startPlay to reset and
								// re-prepare instead of calling start() on a finished player.
								currentDataSource = "";
								isPlaying = false;
								updateWidget();
								// Ending with less than 100 percent buffered is treated as a
								// dropped connection. Example: if buffering stopped at 80, the
								// no-network toast shows and the next track is not fetched.
								if (bufferProgress < 100) {
									showToast(getApplicationContext()
											.getResources().getString(
													R.string.msg_no_network));
								} else {
									Thread.sleep(300);

									boolean hasInternet = Engine
											.hasInternet(getApplicationContext());
									if (hasInternet) {
										playNextMusic();
									} else {
										showToast(getApplicationContext()
												.getResources()
												.getString(
														R.string.msg_no_network));
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
					player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							printLog("onError:what=" + what + " extra=" + extra);
							// what 1 is MediaPlayer.MEDIA_ERROR_UNKNOWN. Together with a negative
							// extra, such as an I/O error code, it is reported to the user as no
							// network.
							if (what == 1) {
								if (extra < 0) {
									showToast(getApplication().getResources()
											.getString(R.string.msg_no_network));
								}
							}
							// Returning false lets MediaPlayer go on to call the completion
							// listener above.
							return false;
						}
					});
					player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

						@Override
						public void onBufferingUpdate(MediaPlayer mp,
								int percent) {
							// Percent from 0 to 100, read by onCompletion and reset to 0 before
							// each previous or next request.
							bufferProgress = percent;
						}
					});
					player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							// Playback starts only once preparation is done, and the progress
							// thread starts with it.
							player.start();
							startTimeer();
						}
					});
				}
				// currentDataSource starts empty, so the first play of any URL always goes through
				// prepareAsync.
				if (currentDataSource
						.equalsIgnoreCase(musicItem.getFileUrl())) {
					player.start();
					startTimeer();
				} else {
					player.reset();
					currentDataSource = musicItem.getFileUrl();
					player.setDataSource(musicItem.getFileUrl());
					printLog(currentDataSource);
					player.prepareAsync();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false and shows the no-network toast when Engine reports no connection.
	 */
	public boolean checkNet() {
		boolean hasInternet = Engine.hasInternet(getApplicationContext());
		boolean ret = true;

		if (!hasInternet) {
			showToast(getResources().getString(R.string.msg_no_network));
			ret = false;
		}
		return ret;
	}

	/**
	 * 
	 * 启动时间器
	 * 
	 */
	private void startTimeer() {
		// Ticks once a second while isPlaying is true, posting progress only while the player
		// reports that it is playing. The loop ends when isPlaying turns false, or when an
		// interrupt breaks the sleep and the exception is caught.
		threadProgreThreadss = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (isPlaying) {
						Thread.sleep(1000);
						if (player != null && player.isPlaying()) {
							mHandler.sendEmptyMessage(MSG_PLAY_PROGRESS);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		threadProgreThreadss.start();

	}

	/**
	 * Set by showLoading in the request's onStart and cleared by hideLoading in onFinish. A
	 * request made while another is running is dropped and only logged.
	 */
	private boolean isLoading = false;

	private void getWorkInfoFromServer(String worksId) {
		if (isLoading) {
			printLog("is loading");
		} else {
			ContentValues cv = new ContentValues();
			cv.put("accountid", Constants.userId);
			// A null or empty id is sent as "0". Example: if getPreviousworksid returns null, the
			// request asks for mid "0".
			cv.put("mid",
					StringUtil.isNullOrEmpty(worksId) ? "0" : worksId);
			cv.put("type", 1);
			ResponseJsonClient.post(RankConstants.INTERFACE_GET_MUSIC, cv,
					false, new JsonHttpResponseHandler() {

						@Override
						public void onStart() {
							showLoading();
							super.onStart();
						}

						@Override
						public void onFinish() {
							hideLoading();
							super.onFinish();

						}

						@Override
						public void onSuccess(JSONObject object) {
							super.onSuccess(object);
							parseToGetWorkInfo(object);
						}

						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							super.onFailure(e, errorResponse);
							boolean result;
							try {
								// A null errorResponse throws here and is caught below, so no
								// toast shows.
								result = errorResponse.getBoolean("result");
								String errorString = errorResponse
										.getString("notice");
								if (errorResponse != null && !result) {
									showToast(errorString);
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}

						}

					});
		}
	}

	/**
	 * 解析服务器返回的歌曲信息，worksid为0表示歌曲不存在
	 * 
	 * @param object
	 */
	protected void parseToGetWorkInfo(JSONObject object) {
		try {
			String worksId = object.getString("worksid");
			if (worksId.equals("0")) {
				showToast("歌曲不存在或已被删除");
			} else {
				// The new item is saved as the last played track for the next onCreate. Playback
				// then starts through the handler rather than by a direct call.
				musicItem = new WorkInfoBean(object, true);
				WorkDBManager.saveLastPlayMusci(this, musicItem);
				mHandler.sendEmptyMessage(MSG_PLAY_MUSIC);
			}
		} catch (Exception e) {
			// A response without "worksid" throws, is logged, and leaves the current track
			// unchanged.
			LogUtil.ex(e);
		}
	}

	/**
	 * The URL last set on the player. startPlay compares it with the track's URL to choose between
	 * resuming and re-preparing.
	 */
	private String currentDataSource = "";

	/**
	 * Created while the service is constructed on the main thread. Messages from the progress
	 * thread and from the HTTP callbacks therefore run startPlay and the widget updates on that
	 * thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_PLAY_MUSIC:
				startPlay();
				break;
			case MSG_PLAY_PROGRESS:
				updateWidgetProgress();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Pauses current playback and asks the server for the previous track. Playback restarts only
	 * when parseToGetWorkInfo posts MSG_PLAY_MUSIC. Setting isTelPlaying marks playback for
	 * resumption if a call interrupts the wait.
	 */
	private void playPreMusic() {
		try {

			if (player != null && player.isPlaying()) {
				player.pause();
				isPlaying = false;
			}
			bufferProgress = 0;
			String currentId = "0";
			if (musicItem != null) {
				currentId = musicItem.getPreviousworksid();
			}
			isTelPlaying = true;
			getWorkInfoFromServer(currentId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same flow as playPreMusic, but requests the next works id. onCompletion also calls it to
	 * advance automatically.
	 */
	private void playNextMusic()  {
		try {
		
			bufferProgress = 0;
			printLog("playNextMusic");
			if (player != null && player.isPlaying()) {
				player.pause();
				isPlaying = false;
			}
			String currentId = "0";
			if (musicItem != null) {
				currentId = musicItem.getNextworksid();
			}
			isTelPlaying = true;
			getWorkInfoFromServer(currentId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Icon URL of the bitmap last drawn on the widget. While it differs from the current track's
	 * icon, updateWidget shows the placeholder.
	 */
	private String currentIconurl = "";

	public void updateWidget() {
		try {
			if (views == null) {
				// Views are rebuilt from the layout on every push, so only the name, play icon and
				// placeholder are set here. If musicItem is null, the exception is caught and
				// nothing is pushed. Every push is partial: merged into the provider's views, it
				// keeps their buttons' PendingIntents, which a full update would drop.
				views = new RemoteViews(getPackageName(),
						R.layout.appwidget);
			}
				if (views != null) {
				awm = AppWidgetManager.getInstance(this);
				views = new RemoteViews(getPackageName(),
						R.layout.appwidget);
				views.setTextViewText(
						R.id.appwidget_tv_songname,
						musicItem.getWorksname()
								+ " - " + musicItem.getNickName());
			
				if (isPlaying) {
					views.setImageViewResource(
							R.id.appwidget_play, R.drawable.widget_pause_n);
				} else {
					views.setImageViewResource(
							R.id.appwidget_play, R.drawable.widget_play_n);
				}
				
				// When the icon URL is unchanged, the icon view is left out of the partial push,
				// so the bitmap already shown stays.
				if (!currentIconurl
						.equalsIgnoreCase(musicItem.getIconurl())) {
					views.setImageViewResource(R.id.appwidget_img_icon, R.drawable.none);
				}
				
				awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(this,
						PlayWidgetProvider.class)), views);
				// The bitmap loads asynchronously and is pushed separately once it arrives.
				loadImage(musicItem.getIconurl());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Can run before updateWidget has created anything, so it creates the manager and views
	 * itself.
	 */
	public void showLoading() {
		isLoading = true;
		if (awm == null) {
			awm = AppWidgetManager.getInstance(this);
		}
		if (views == null) {
			views = new RemoteViews(getPackageName(),
					R.layout.appwidget);
		}
		views.setViewVisibility(R.id.appwidget_loading, View.VISIBLE);
		awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(this,
				PlayWidgetProvider.class)), views);
	}

	/**
	 * Relies on the awm and views that showLoading set up; the request's onStart runs it before
	 * onFinish runs this.
	 */
	public void hideLoading() {
		isLoading = false;
		views.setViewVisibility(R.id.appwidget_loading, View.INVISIBLE);
		awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(this,
				PlayWidgetProvider.class)), views);
	}

	public void setButtonStatus(boolean buttonStatus) {
	}

	/**
	 * Converts milliseconds to whole seconds. Example: a position of 65000 ms and a duration of
	 * 200000 ms give 65 of 200 on the bar. duration defaults to 1 so the bar's maximum is not zero
	 * when there is no player.
	 */
	public void updateWidgetProgress() {
		int current = 0;
		int duration = 1;
		try {
			if (player != null) {
				current = player.getCurrentPosition()
						/ 1000;
				duration = player.getDuration()
						/ 1000;
			}
			if (awm == null) {
				awm = AppWidgetManager.getInstance(this);
			}
			if (views == null) {
				views = new RemoteViews(getPackageName(),
						R.layout.appwidget);
			}

			if (views != null) {
				String currentStr = DateTimeUtil.getTime(current);
				String durationStr = DateTimeUtil.getTime(duration);
				
				views.setTextViewText(R.id.appwidget_current, currentStr);
				views.setTextViewText(R.id.appwidget_duration, durationStr);
				
				views.setProgressBar(R.id.appwidget_progress, duration,
						current, false);
				awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(this,
						PlayWidgetProvider.class)), views);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing isPlaying ends the progress loop, and clearing isTelPlaying stops a call from
	 * resuming playback. The interrupt wakes the thread from its sleep. If no thread has started
	 * yet, the resulting exception is caught, after the widget has already been updated.
	 */
	private void pauseMusicPlay() {
		try {

			isPlaying = false;
			isTelPlaying = false;
			if (player != null && player.isPlaying()) {
				player.pause();
			}
			updateWidget();
			threadProgreThreadss.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A single Toast is reused, so each new message replaces the one on screen instead of
	 * queueing.
	 */
	Toast mCommonToast;

	public void showToast(final String msgStr) {
		if (mCommonToast == null) {
			mCommonToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		}
		mCommonToast.setText(msgStr);
		mCommonToast.show();
	}

	/**
	 * Each helper starts the service with its action code. If the service is not running, onCreate
	 * runs before onStartCommand.
	 */
	public static void playMusic(Context context) {
		Intent intent = new Intent(context, MusicService.class);
		intent.putExtra(ACTION_NAME, ACTION_PLAY);
		context.startService(intent);
	}

	public static void pauseMusic(Context context) {
		Intent intent = new Intent(context, MusicService.class);
		intent.putExtra(ACTION_NAME, ACTION_PAUSE);
		context.startService(intent);
	}
	
	public static void playPre(Context context) {
		Intent intent = new Intent(context, MusicService.class);
		intent.putExtra(ACTION_NAME, ACTION_PRE);
		context.startService(intent);
	}
	
	public static void playNext(Context context) {
		Intent intent = new Intent(context, MusicService.class);
		intent.putExtra(ACTION_NAME, ACTION_NEXT);
		context.startService(intent);
	}

	private int bufferProgress = 0;

	AsyncImageLoader imageloader = new AsyncImageLoader();

	/**
	 * 加载图标
	 * 
	 * @param imageUrl
	 */
	private void loadImage(final String imageUrl) {
		// The callback checks that the URL still matches the current track, so a late bitmap for
		// an earlier track is discarded.
		if (StringUtil.isNullOrEmpty(imageUrl)) {
			printLog("icon is empty");
		} else {
			imageloader.loadDrawable(imageUrl, false,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable) {
							if (imageUrl.equalsIgnoreCase(musicItem
									.getIconurl())) {
								currentIconurl = imageUrl;
								views.setImageViewBitmap(
										R.id.appwidget_img_icon, imageDrawable);
								awm.partiallyUpdateAppWidget(awm.getAppWidgetIds(new ComponentName(
										MusicService.this,
										PlayWidgetProvider.class)), views);
							}
						}
					});
		}
	}
	
	private TelephonyManager telManager;
	
	protected void printLog(String s){
		LogManager.d("muscicservice:"+s);
	}

	/**
     * Listens for call state changes to pause and resume playback.
     */
    private void registerTelListener() {
    	telManager  = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
    	TelListener listener = new TelListener();
    	telManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    
    /**
     * On ringing or off-hook, it marks that a call was seen and pauses active playback.
     * pauseMusicPlay clears isTelPlaying, so it is set back to remember the pause. On IDLE, it
     * resumes only if a player exists, playback was interrupted, and a call was seen. Example:
     * playing, then RINGING pauses, then IDLE calls startPlay. Before any call, IDLE does nothing.
     */
    class TelListener extends PhoneStateListener{
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if (player != null) {
					if (isTelPlaying) {
						if (isFirstTelPlaying) {
							startPlay();
							isFirstTelPlaying = true;
						} 
					}
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				isFirstTelPlaying = true;
				if (isTelPlaying) {
					
					pauseMusicPlay();
					isTelPlaying = true;
				}
				break;
			default:
				break;
			}

		}
    }
}
