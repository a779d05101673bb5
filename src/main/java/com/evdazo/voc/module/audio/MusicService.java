/*
 * Plays a list of tracks in the background with MediaPlayer, driven by intents that the static
 * helpers build and onStartCommand dispatches by action code. The player, track list, current
 * index and artist id are static, so screens read progress and position directly while the service
 * changes them. Starting a track runs playMusicUri on a worker thread; completion and errors
 * advance the index with wraparound and start the next track. The main-thread handler notifies the
 * single registered change listener and shows failure toasts. A partial wake lock is taken on
 * playback and released on destroy, and a phone-state listener pauses for calls and resumes
 * afterwards.
 */
package com.evdazo.voc.module.audio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.evdazo.voc.Constants;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.utils.LogManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class MusicService extends Service {

	/**
	 * Extra key holding the int action code that onStartCommand switches on.
	 */
	public static final String ACTION_NAME = "action_type";

	public static final String ACTION_MUSIC_SWITCH = "action_music_switch";

	/**
	 * Handler message codes: delayed playback start, change notification and failure toast.
	 */
	private static final int PLAY_MUSIC = 0;
	private static final int PLAY_MUSIC_CHANGE = 1;
	private static final int PLAY_MUSIC_FAIL = 2;

	private Toast toast;

	/**
	 * Static so the static accessors below can query position and state; it is replaced by a fresh
	 * instance for every track.
	 */
	private static MediaPlayer player;
	private PowerManager.WakeLock mWakeLock;
	private TelephonyManager telManager;
	private TelListener telListener;
	/**
	 * isTelPlaying is set when playback starts and cleared by a user pause, so a call only resumes
	 * music that was playing; isFirstTelPlaying marks that a call has begun.
	 */
	private boolean isTelPlaying = false;
	private boolean isFirstTelPlaying = false;

	private static ArrayList<Music> list = new ArrayList<Music>();
	/**
	 * Index into list of the current track; -1 until a track is chosen.
	 */
	private static int which;
	/**
	 * Artist id of the current list; -12 selects locally downloaded files, and onCreate sets it to
	 * -100.
	 */
	private static int star_id;

	private static MusicChangeListener music_chage_l;

	public static final int ACTION_INVALID = 0;
	public static final int ACTION_PLAY = 1;
	public static final int ACTION_PAUSE = 2;
	public static final int ACTION_STOP = 3;
	public static final int ACTION_NEXT = 4;
	public static final int ACTION_UP = 5;
	public static final int ACTION_GO_PLAY = 6;
	public static final int ACTION_DATA_CHANGE = 7;

	/**
	 * Created on the main thread, so listener callbacks and toasts run there; PLAY_MUSIC hands the
	 * blocking prepare to a worker thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLAY_MUSIC:
				new Thread() {
					@Override
					public void run() {
						playMusicUri();
					}
				}.start();
				break;
			case PLAY_MUSIC_CHANGE:
				if (music_chage_l != null) {
					music_chage_l.onMusicChange();
				}
				break;
			case PLAY_MUSIC_FAIL:
				toast.setText("播放失败，请检查你的网络");
				toast.show();
				break;
			}
		}

	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Statics outlive a service instance, so each creation resets them before any command
		// arrives.
		player = null;
		which = -1;
		star_id = -100;
		toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MusicPlayer");
		// Not reference-counted, so the acquire made on every track needs only the single release
		// in onDestroy.
		mWakeLock.setReferenceCounted(false);
		registerTelListener();
	}

	@Override
	public void onDestroy() {
		handler.removeMessages(PLAY_MUSIC);
		if (telManager != null && telListener != null) {
			telManager.listen(telListener, PhoneStateListener.LISTEN_NONE);
		}
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		} else {
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return super.onStartCommand(intent, flags, startId);
			} else {
				// Any intent carrying an action code, even an unknown one, returns START_STICKY;
				// an intent without one falls back to the default result.
				if (bundle != null && bundle.containsKey(ACTION_NAME)) {
					int action_type = bundle.getInt(ACTION_NAME, ACTION_INVALID);
					switch (action_type) {
					case ACTION_PLAY:
						startPlay(bundle);
						break;
					case ACTION_STOP:
						stopMusicPlay();
						break;
					case ACTION_PAUSE:
						pauseMusicPlay();
						break;
					case ACTION_NEXT:
						playNextMusic();
						break;
					case ACTION_UP:
						playUpMusic();
						break;
					case ACTION_DATA_CHANGE:
						list = (ArrayList<Music>) bundle.get("music_list");
						break;
					case ACTION_GO_PLAY:
						playGo();
						break;
					}
					return START_STICKY;
				} else {
					return super.onStartCommand(intent, flags, startId);
				}
			}
		}
	}

	/**
	 * Resumes the current player without reloading; does nothing before the first track.
	 */
	private void playGo() {
		if (player != null) {
			player.start();
		}
	}

	/**
	 * Steps back with wraparound (which 0 in a list of 3 becomes 2), notifies at once and starts
	 * playback after one second; removing the pending message first means several quick presses
	 * load only the last index.
	 */
	private void playUpMusic() {

		if (list != null) {
			which--;
			if (which < 0) {
				which = list.size() - 1;
			}
			if (player != null && player.isPlaying()) {
				player.stop();
			}
			handler.sendEmptyMessage(PLAY_MUSIC_CHANGE);
			handler.removeMessages(PLAY_MUSIC);
			handler.sendEmptyMessageDelayed(PLAY_MUSIC, 1000);
		}

	}

	/**
	 * Mirror of playUpMusic: index 2 in a list of 3 wraps to 0.
	 */
	private void playNextMusic() {
		if (list != null) {
			which++;
			if (which >= list.size()) {
				which = 0;
			}
			if (player != null && player.isPlaying()) {
				player.stop();
			}
			handler.sendEmptyMessage(PLAY_MUSIC_CHANGE);
			handler.removeMessages(PLAY_MUSIC);
			handler.sendEmptyMessageDelayed(PLAY_MUSIC, 1000);
		}
	}

	/**
	 * Drops any pending delayed start so a stopped service does not begin playing again.
	 */
	private void stopMusicPlay() {
		handler.removeMessages(PLAY_MUSIC);
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		this.stopSelf();
	}

	private void pauseMusicPlay() {
		if (player != null) {
			player.pause();
		}
		isTelPlaying = false;
	}

	/**
	 * A request for the same artist and index while a player exists is ignored, leaving it playing
	 * or paused; otherwise list, index and artist are replaced and loading starts off the main
	 * thread.
	 */
	private void startPlay(Bundle bundle) {

		Engine.pauseOtherMusic(getApplicationContext());

		if (star_id != bundle.getInt("star_id") || which != bundle.getInt("which_music") || player == null) {
			list = (ArrayList<Music>) bundle.get("music_list");
			which = bundle.getInt("which_music");
			star_id = bundle.getInt("star_id");
			handler.sendEmptyMessage(PLAY_MUSIC_CHANGE);
			new Thread() {
				@Override
				public void run() {
					playMusicUri();
				}
			}.start();
		}

	}

	/**
	 * Synchronized because the handler, startPlay and both player callbacks each start their own
	 * thread calling this; it serializes releasing and rebuilding the player.
	 */
	private synchronized void playMusicUri() {
		Engine.pauseOtherMusic(getApplicationContext());
		// Marks music as playing for the call listener before any early return.
		isTelPlaying = true;
		if (list == null || list.size() == 0) {
			return;
		}
		Uri uri;
		String path;
		if (star_id == -12) {
			// downloaded music is stored locally, named by the hash of its url
			path = Constants.STORE_MUSIC + String.valueOf(list.get(which).getMurl().hashCode()) + ".mp3";
			File temp = new File(path);
			// A missing file skips ahead through playNextMusic, which retries after one second, so
			// a list with no downloaded files keeps stepping through its indexes.
			if (!temp.exists()) {
				playNextMusic();
				return;
			}
		} else {
			path = list.get(which).getMurl();
		}
		uri = Uri.parse(path);

		final int mid = list.get(which).getMid();

		// Reports the play to the server in the background; its outcome never affects playback.
		new Thread() {
			@Override
			public void run() {
				try {
					new ServerAPI(MusicService.this).getMusicCount(mid);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
		if (uri != null) {
			try {
				if (player != null) {
					// Each track gets a new player, so the listeners below are attached to every
					// instance.
					player.reset();
					player.release();
					player = null;
				}
				if (player == null) {
					player = new MediaPlayer();
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer m) {
							if (list != null) {
								which++;
								if (which >= list.size()) {
									which = 0;
								}
								handler.sendEmptyMessage(PLAY_MUSIC_CHANGE);
								new Thread() {
									@Override
									public void run() {
										playMusicUri();
									}
								}.start();
							}
						}
					});
					// Returning true marks the error handled so onCompletion is not also called;
					// with no list it returns false.
					player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							if (list != null) {
								which++;
								if (which >= list.size()) {
									which = 0;
								}
								handler.sendEmptyMessage(PLAY_MUSIC_CHANGE);
								new Thread() {
									@Override
									public void run() {
										playMusicUri();
									}
								}.start();
								return true;
							}
							return false;
						}
					});
				}
				player.setDataSource(MusicService.this, uri);
				player.prepare();
				player.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(PLAY_MUSIC_FAIL);
			} catch (SecurityException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(PLAY_MUSIC_FAIL);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(PLAY_MUSIC_FAIL);
			}
			// Acquired whether or not preparation succeeded.
			mWakeLock.acquire();
		}
	}

	public static boolean isPlay() {

		boolean s = false;

		if (player != null) {
			try {
				// Calls on a released player throw IllegalStateException; any exception counts as
				// not playing.
				s = player.isLooping() || player.isPlaying();
			} catch (Exception e) {
			}
		}

		return s;
	}

	public static int getWhichMusic() {
		return which;
	}

	public static int getStarID() {
		return star_id;
	}

	public static ArrayList<Music> getMusicList() {
		return list;
	}

	public static void setWhichMusic(int which) {
		MusicService.which = which;
	}

	public static void setStarID(int star_id) {
		MusicService.star_id = star_id;
	}

	/**
	 * Milliseconds; 0 with no player or when the query throws.
	 */
	public static int getCurrentPosition() {
		int duration = 0;
		if (player != null) {
			try {
				duration = player.getCurrentPosition();
			} catch (Exception e) {
			}
		}
		return duration;
	}

	public static int getDuration() {
		int duration = 0;
		if (player != null) {
			try {
				duration = player.getDuration();
			} catch (Exception e) {
			}
		}
		return duration;
	}

	/**
	 * Resumes playback after seeking, even if it was paused.
	 */
	public static void seekTo(int msec) {
		player.pause();
		player.seekTo(msec);
		player.start();
	}

	/**
	 * Only one listener is kept; a later call replaces it, and null stops notification.
	 */
	public static void setMusicChange(MusicChangeListener l) {
		music_chage_l = l;
	}

	/**
	 * Each helper below sends one action to onStartCommand; startService creates the service first
	 * if it is not running.
	 */
	public static void playMusic(Context context, ArrayList<Music> list, int which, int star_id) {
		Intent intent = new Intent(context, MusicService.class);
		intent.putExtra("music_list", list);
		intent.putExtra("which_music", which);
		intent.putExtra(ACTION_NAME, ACTION_PLAY);
		intent.putExtra("star_id", star_id);
		context.startService(intent);
	}

	public static void pauseMusic(Context context) {
		Intent intent = new Intent(context, MusicService.class);
		intent.putExtra(ACTION_NAME, ACTION_PAUSE);
		context.startService(intent);
	}

	public static void stopMusic(Context context) {
		Intent intent = new Intent(context, MusicService.class);
		intent.putExtra(ACTION_NAME, ACTION_STOP);
		context.startService(intent);
	}

	public static void playUp(Context context) {
		Intent intent = new Intent(context, MusicService.class);
		intent.putExtra(ACTION_NAME, ACTION_UP);
		context.startService(intent);
	}

	public static void playNext(Context context) {
		Intent intent = new Intent(context, MusicService.class);
		intent.putExtra(ACTION_NAME, ACTION_NEXT);
		context.startService(intent);
	}

	public static void goPlay(Context context) {
		Intent intent = new Intent(context, MusicService.class);
		intent.putExtra(ACTION_NAME, ACTION_GO_PLAY);
		context.startService(intent);
	}

	/**
	 * Replaces the list without touching which or the player, so the index now points into the new
	 * list.
	 */
	public static void musicDataChange(Context context, ArrayList<Music> list) {
		Intent intent = new Intent(context, MusicService.class);
		intent.putExtra("music_list", list);
		intent.putExtra(ACTION_NAME, ACTION_DATA_CHANGE);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	interface MusicChangeListener {
		public void onMusicChange();
	}

	protected void printLog(String str) {
		LogManager.d("muscicservice:" + str);
	}

	private void registerTelListener() {
		telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telListener = new TelListener();
		telManager.listen(telListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * On ringing or off-hook it pauses only if music was playing, then restores isTelPlaying,
	 * which pauseMusicPlay clears; on idle it resumes if that flag survived.
	 */
	class TelListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				isFirstTelPlaying = true;
				if (isTelPlaying) {
					pauseMusicPlay();
					isTelPlaying = true;
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if (player != null && isTelPlaying && isFirstTelPlaying) {
					playGo();
					isFirstTelPlaying = true;
				}
				break;
			}
		}
	}

}
