/*
 * Plays a list of songs passed in the intent extras and controls it through the static
 * MusicService calls, showing the title, a cover image, scrolling lyrics, elapsed and total time
 * and a seek bar, plus favourite, download and share buttons. onCreate calls init first, because
 * every later step needs its views and list, then wires the listeners, starts playback and posts
 * UpdateUiRunnable, which polls the service every 500 ms while the top and bottom bars are shown.
 * MusicService.getWhichMusic() is the shared index into list; the song-change callback re-runs
 * musicSwitch and getLrc from it. Song, lyric and share network work runs on plain threads, and
 * results reach the views through handler.
 */
package com.evdazo.voc.module.audio;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.utils.AsyncImageLoader;
import com.evdazo.voc.utils.DBTools;
import com.evdazo.voc.utils.MobileUtil;
import com.evdazo.voc.utils.authentication.sinaweibo.SinaWeiboManager;
import com.evdazo.voc.utils.authentication.tencentweibo.TencentWeiboManager;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;

public class MusicPlay extends BaseActivity {
	private Button btn_back;
	private TextView tv_title;
	private Button btn_fav;
	private Button btn_down;
	private Button btn_up;
	private Button btn_play;
	private Button btn_play1;
	private Button btn_next;
	private SeekBar seek_bar;
	private View v_top;
	private View v_bottom;
	private TextView tv_time;
	private TextView tv_all_time;
	private ImageSwitcher image_switcher;
	private LrcView lrc_view;
	/**
	 * Holds the last chain started by onCreate or showMenu; each pass of the chain posts a fresh
	 * instance rather than this one.
	 */
	private UpdateUiRunnable updateUiRunnable;

	/**
	 * Pixel sizes converted from 20 dip and 30 dip in init, for example 30 px and 45 px at density
	 * 1.5, and handed to lrc_view.init.
	 */
	private float text_size;
	private int rom_height;
	private Toast toast;

	/**
	 * The list and the starting index come from the extras; after playMusic the service's current
	 * index, not which, says what is playing.
	 */
	private ArrayList<Music> list;
	private int which;
	private int star_id;

	private final int frames = 30;
	private final int text_color = Color.GRAY;
	private final int current_text_color = 0xfffe0103;

	private final int bind_sina = 0;
	private final int bind_qq = 1;
	/**
	 * -1 means no account is bound; menuContorl sets it once, and share reads it on every tap.
	 */
	private int bind_type = -1;

	private String str_share_start = "[音乐] 分享：  ";
	private String str_share_end = " 一起听听，真心不错～ （分享自@示例音乐客户端，http://share.example/app.html ）";
	private String[] img_str;

	/**
	 * Set on the first download tap and cleared by musicSwitch, so each song can start one
	 * download from this screen.
	 */
	private boolean is_download;// 是否已开始下载音乐 也可以通过查询数据库返回结果来判断

	/**
	 * Besides bar visibility, this decides whether UpdateUiRunnable schedules its next pass; once
	 * the bars are hidden, the polling stops until showMenu posts a new chain.
	 */
	private boolean menuIsShow = true;

	/**
	 * True while the user drags the seek bar, so UpdateUiRunnable does not pull the thumb back to
	 * the playing position mid-drag.
	 */
	private boolean isSeek = false;
	/**
	 * SeekBar拖动的进度
	 */
	private int progress = 0;

	/**
	 * @see image_switcher 的更新频率
	 */
	private int update_img_time = 5000; // 单位亳秒 5000 = 5秒
	private int which_img; // img url[] 的 index，也就是目前展示的图片在数组里的下标

	/**
	 * Created with the activity on the main thread, so share results, lyric updates and UI polling
	 * all run there. The message codes are compile-time constants, which lets them serve as case
	 * labels.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_WEIBO_SUSESS:
				toast.setText("发送微博成功");
				toast.show();
				break;
			case SEND_WEIBO_FAIL:
				toast.setText("发送微博失败");
				toast.show();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 发送微博成功
	 */
	private final int SEND_WEIBO_SUSESS = 10;

	/**
	 * 微博发送失败
	 */
	private final int SEND_WEIBO_FAIL = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFrameContentView(R.layout.music_player);
		// Must come first: the methods below read the views, list and which that it sets.
		init();
		playerControl();
		menuContorl();

		imageSwitcher();
		download();
		goBack();
		// Playback starts here; only after this does MusicService.getWhichMusic() point into list,
		// which getLrc and the buttons rely on.
		MusicService.playMusic(this, list, which, star_id);
		if (updateUiRunnable != null)
			updateUiRunnable = null;
		// Posted at once rather than delayed, so time and play state show on the first frame.
		updateUiRunnable = new UpdateUiRunnable();
		handler.post(updateUiRunnable);
		getLrc();
		// music_fav first runs musicSwitch, which sets the title and the favourite and download
		// icons for the song now playing.
		music_fav();
		musicChangeListener();
		share();

	}

	private void init() {
		text_size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics());
		rom_height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
						.getDisplayMetrics());
		Bundle bundle = this.getIntent().getExtras();
		// The caller must supply extras holding an ArrayList<Music> under "music_list" plus both
		// int indexes; a null bundle or another type here ends onCreate with an exception.
		list = (ArrayList<Music>) bundle.get("music_list");
		which = bundle.getInt("which_music");
		star_id = bundle.getInt("star_id");
		btn_back = (Button) findViewById(R.id.music_player_back);
		tv_title = (TextView) findViewById(R.id.music_player_title);
		btn_fav = (Button) findViewById(R.id.music_player_fav);
		btn_down = (Button) findViewById(R.id.music_player_down);
		btn_up = (Button) findViewById(R.id.music_player_up);
		btn_play = (Button) findViewById(R.id.music_player_play);
		btn_play1 = (Button) findViewById(R.id.music_player_play1);
		btn_next = (Button) findViewById(R.id.music_player_next);
		seek_bar = (SeekBar) findViewById(R.id.music_player_seekbar);
		v_top = findViewById(R.id.music_player_head);
		v_bottom = findViewById(R.id.music_player_bottom);
		image_switcher = (ImageSwitcher) findViewById(R.id.music_player_img_switcher);
		tv_time = (TextView) findViewById(R.id.music_player_time);
		tv_all_time = (TextView) findViewById(R.id.music_player_all_time);
		lrc_view = (LrcView) findViewById(R.id.music_player_lrc);
		// Lyric data starts as null; getLrc hands the parsed lyrics over later through dataChange.
		lrc_view.init(null, frames, text_size, rom_height, text_color, current_text_color);
		is_download = false;
		toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
	}

	private void imageSwitcher() {
		// Each view the switcher creates is a full-size, centre-cropped ImageView, so images of
		// any size fill the screen.
		image_switcher.setFactory(new ViewSwitcher.ViewFactory() {
			public View makeView() {
				ImageView image = new ImageView(MusicPlay.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT));
				return image;
			}
		});
		setImageSwitcherAnim(0);
		// A default background shows until the remote image arrives; a null bitmap from the loader
		// leaves it in place.
		image_switcher.setImageResource(R.drawable.music_player_bg);
		img_str = new String[1];
		// The cover is taken from the song at the starting index and is not reloaded when the
		// service changes song.
		img_str[0] = list.get(which).getImg01();
		AsyncImageLoader imageLoader = new AsyncImageLoader(600, 600);
		imageLoader.loadDrawable(img_str[0], false, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Bitmap imageDrawable) {
				if (imageDrawable != null)
					image_switcher.setImageDrawable(new BitmapDrawable(
							imageDrawable));
			}
		});

	}

	/**
	 * 设置 image_switcher 的 动画
	 * 
	 * @param anim_type
	 */
	private void setImageSwitcherAnim(int anim_type) {
		/*
		 * 0 淡入淡出，1、2 左右移动，3 hyperspace
		 */
		switch (anim_type) {
		// Values other than 0 to 3 fall through the switch and leave the current animations
		// unchanged.
		case 0:
			image_switcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.fadein));
			image_switcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.fadeout));
			break;
		case 1:
			image_switcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.left_in_4_musicplayer));
			image_switcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.right_out_4_musicplayer));
			break;
		case 2:
			image_switcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.right_in_4_musicplayer));
			image_switcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.left_out_4_musicplayer));
			break;

		case 3:
			image_switcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.hyperspace_in));
			image_switcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.hyperspace_out));
			break;
		}
	}

	/**
	 * 分享当前歌曲到绑定的微博（menuContorl 选定的 bind_type），结果由 handler 提示
	 */
	private void share() {
		findViewById(R.id.music_player_share).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Built at tap time from the service index, so the post names the song playing
				// now, not the one the screen opened with.
				final String text = str_share_start + list.get(MusicService.getWhichMusic()).getMname() + str_share_end;
				new Thread() {
					public void run() {
						boolean sent = false;
						// Sina reports asynchronously through the listener, so the method returns;
						// without it the shared message below would also fire and show a failure
						// toast.
						if (bind_type == bind_sina) {
							// the reply, which comes later, tells whether the status went out
							SinaWeiboManager.sendWeibo(MusicPlay.this, text, new RequestListener() {
								public void onComplete(String response) {
									handler.sendEmptyMessage(SEND_WEIBO_SUSESS);
								}

								public void onIOException(IOException e) {
									handler.sendEmptyMessage(SEND_WEIBO_FAIL);
								}

								public void onError(WeiboException e) {
									handler.sendEmptyMessage(SEND_WEIBO_FAIL);
								}
							});
							return;
						} else if (bind_type == bind_qq) {
							// The Tencent call is synchronous; only a response whose text contains
							// "ret":0 counts as sent, and null or any other reply is treated as
							// failure.
							String result = TencentWeiboManager.sendWeibo(MusicPlay.this,
									TencentWeiboManager.readTokenFromFile(MusicPlay.this), text, "json", MobileUtil.getHostIp());
							sent = result != null && result.contains("\"ret\":0");
						}
						// With bind_type still -1 neither branch runs, and the failure message is
						// sent.
						handler.sendEmptyMessage(sent ? SEND_WEIBO_SUSESS : SEND_WEIBO_FAIL);
					}
				}.start();
			}
		});
	}

	/**
	 * 音乐收藏
	 */
	private void music_fav() {
		musicSwitch();
		btn_fav.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				DBTools db = DBTools.getObj(MusicPlay.this);
				Music m = list.get(MusicService.getWhichMusic());
				int id = m.getMid();
				// 如果该音乐已被收藏
				if (db.checkMusic(id, 1)) {
					btn_fav.setBackgroundResource(R.drawable.music_player_fav);
					db.deleteMusic(id, 1);// 删除收藏
				} else {// 如果未被收藏
					btn_fav.setBackgroundResource(R.drawable.music_player_fav_selected);// 设置为已收藏
					db.insertMusic(list.get(MusicService.getWhichMusic()),
							1);// 加入收藏列表
				}
			}
		});
	}

	private void download() {
		btn_down.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				DBTools db = DBTools.getObj(MusicPlay.this);
				Music m = list.get(MusicService.getWhichMusic());
				int id = m.getMid();
				// Type 2 rows mark downloads; downLoadFile inserts the row before the transfer, so
				// a song whose download is still running or has failed also reports as downloaded
				// here.
				if (db.checkMusic(id, 2)) {// 查询是有音乐下载
					Toast.makeText(MusicPlay.this, "音乐已下载",
							Toast.LENGTH_LONG).show();
				} else {
					if (!is_download) {
						// The transfer blocks on the network, so it runs off the main thread, and
						// the song is looked up again when the thread starts.
						new Thread() {
							public void run() {
								downLoadFile(list.get(
										MusicService.getWhichMusic()).getMurl());
							}
						}.start();
						// Cleared again when the song changes; until then later taps only show "已下载".
						is_download = true;
						Toast.makeText(MusicPlay.this, "开始下载",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MusicPlay.this, "已下载",
								Toast.LENGTH_SHORT).show();
					}
				}
				// All three branches leave the button showing the selected icon.
				v.setBackgroundResource(R.drawable.music_player_down_selected);
			}
		});
	}

	private File downLoadFile(final String url) {
		// Names the file after the URL's hash, e.g. "-123456.mp3"; two URLs with the same hash map
		// to the same file.
		final String fileName = url.hashCode() + ".mp3";
		File temp_file = new File(Constants.STORE_MUSIC);
		if (!temp_file.exists()) {
			temp_file.mkdirs();
		}
		String file_path = Constants.STORE_MUSIC + fileName;
		// Data is written to a ".tmp" file and only renamed to the final name after the whole body
		// has been read, so a complete ".mp3" means a finished transfer.
		final File file = new File(file_path + ".tmp");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				;
			}
		}
		Music m = list.get(MusicService.getWhichMusic());
		m.setType(2);
		m.setDown_status(0);
		// Recorded with down_status 0 before any byte is fetched; the status is later set to 1 on
		// success or 2 on failure.
		DBTools.getObj(this).insertMusic(m, 2);
		final int BUFFER = 4096;
		final int mid = m.getMid();

		HttpClient httpClient = new HttpClient();
		GetMethod httpGet = new GetMethod(url);
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// an error status (the file gone from the server) is a failed download, not the song
			if (httpClient.executeMethod(httpGet) != 200) {
				throw new HttpException(httpGet.getStatusLine().toString());
			}
			in = httpGet.getResponseBodyAsStream();
			out = new FileOutputStream(file);
			byte[] b = new byte[BUFFER];
			int len = 0;
			while ((len = in.read(b)) != -1) {
				out.write(b, 0, len);
			}
			// Rename first, then mark status 1, so the database never reports done for a file
			// still under its temporary name.
			file.renameTo(new File(file_path));
			// 1：下载完成
			DBTools.getObj(this).updateDownMusic(mid, 1);
			in.close();
			out.close();
			return file;
		} catch (HttpException e) {
			// Both failure paths keep the partial data under a ".x" suffix and mark status 2.
			file.renameTo(new File(file_path + ".x"));
			// 2：下载失败
			DBTools.getObj(this).updateDownMusic(mid, 2);
			e.printStackTrace();
		} catch (IOException e) {
			file.renameTo(new File(file_path + ".x"));
			DBTools.getObj(this).updateDownMusic(mid, 2);
			e.printStackTrace();
		} finally {
			// Runs on every path, returning the connection whether the transfer succeeded or
			// threw.
			httpGet.releaseConnection();
		}
		return file;
	}

	private void goBack() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MusicService.stopMusic(MusicPlay.this);
				MusicPlay.this.finish();
			}
		});
	}

	/**
	 * 当前歌曲的歌词：没有时先下载到 STORE_LRC，读出后交给 lrc_view 按播放时间显示
	 */
	private void getLrc() {
		// Guards against being called before playback has a valid index, or with an index past the
		// end of the list.
		if (list == null || MusicService.getWhichMusic() == -1 || MusicService.getWhichMusic() >= list.size())
			return;
		final String url = list.get(MusicService.getWhichMusic()).getMlrc();
		// Lyrics are cached by URL hash, so a song's lyrics are fetched at most once while the
		// file exists.
		final String file_path = Constants.STORE_LRC + url.hashCode() + ".lrc";
		new Thread() {
			public void run() {
				final LyricAdapter lrc;
				// one download at a time, so that no thread reads a file that another is still writing
				synchronized (MusicPlay.class) {
					if (!new File(file_path).exists()) {
						new File(Constants.STORE_LRC).mkdirs();
						downLrc(url, file_path);
					}
					lrc = new LyricAdapter(file_path);
				}
				// lrc_view is a view, so the parsed lyrics are handed over on the main thread.
				handler.post(new Runnable() {
					public void run() {
						lrc_view.dataChange(lrc);
					}
				});
			}
		}.start();
	}

	/**
	 * 下载歌词
	 * 
	 * @param url
	 * @param file_path
	 */
	private void downLrc(String url, String file_path) {
		int BUFFER = 4096;

		HttpClient httpClient = new HttpClient();
		GetMethod httpGet = new GetMethod(url);
		File file = new File(file_path);
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// The response status is not checked here; whatever body comes back is written to the
			// file.
			httpClient.executeMethod(httpGet);
			in = httpGet.getResponseBodyAsStream();
			out = new FileOutputStream(file);
			byte[] b = new byte[BUFFER];
			int len = 0;
			while ((len = in.read(b)) != -1) {
				out.write(b, 0, len);
			}
			in.close();
			out.close();
		} catch (HttpException e) {
			// Deleting on HttpException or IOException leaves no file, so the next getLrc tries
			// the download again; other exceptions keep whatever was written.
			file.delete();
			e.printStackTrace();
		} catch (IOException e) {
			file.delete();
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpGet.releaseConnection();
		}
	}

	private void musicSwitch() {
		// Resets per-song state before the guard, so both hold even when the index is invalid.
		seek_bar.setProgress(0);
		// each song can be downloaded from this screen, not only the first one
		is_download = false;
		if (list == null || list.size() == 0
				|| MusicService.getWhichMusic() == -1
				|| MusicService.getWhichMusic() >= list.size())
			return;
		DBTools db = DBTools.getObj(this);
		Music music = list.get(MusicService.getWhichMusic());
		// Icons and title come from the database and the list at the service's current index, so
		// they match the song actually playing after a change.
		if (db
				.checkMusic(music.getMid(), 1)) {
			btn_fav.setBackgroundResource(R.drawable.music_player_fav_selected);
		} else {
			btn_fav.setBackgroundResource(R.drawable.music_player_fav);
		}
		tv_title.setText(music.getMname());
		if (db
				.checkMusic(music.getMid(), 2)) {
			btn_down
					.setBackgroundResource(R.drawable.music_player_down_selected);
		} else {
			btn_down.setBackgroundResource(R.drawable.music_player_down);
		}
	}

	/**
	 * 更新UI
	 */
	class UpdateUiRunnable implements Runnable {
		public void run() {
			if (MusicService.isPlay()) {
				btn_play1.setVisibility(View.GONE);
				btn_play.setVisibility(View.VISIBLE);
				btn_play
						.setBackgroundResource(R.drawable.music_player_pause_button_bg);
				tv_time.setText(getTime(MusicService.getCurrentPosition()));
				tv_all_time.setText(getTime(MusicService.getDuration()));
				// setMax runs only when the duration differs, so progress is measured in
				// milliseconds on the same scale as getCurrentPosition.
				if (seek_bar.getMax() != MusicService.getDuration())
					seek_bar.setMax(MusicService.getDuration());
				if (!isSeek)
					seek_bar.setProgress(MusicService.getCurrentPosition());
			}
			if (menuIsShow) {
				// A new instance every 500 ms keeps the chain alive; onDestroy removes the pending
				// one with removeCallbacksAndMessages.
				handler.postDelayed(new UpdateUiRunnable(), 500);
			}
		}
	}

	/**
	 * Turns milliseconds into "mm:ss": 125000 gives 125 s, m = 2, s = 5, and "02:05". Minutes do
	 * not roll into hours, so 3725000 gives "62:05".
	 */
	private String getTime(int time) {
		time = time / 1000;
		int m = time / 60;
		int s = time - m * 60;
		StringBuffer str = new StringBuffer();
		if (m < 10)
			str.append('0').append(m).append(':');
		else
			str.append(m).append(':');
		if (s < 10) {
			str.append('0').append(s);
		} else {
			str.append(s);
		}
		return str.toString();
	}

	private void playerControl() {
		btn_play.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The icon is set to the new state before the service call, so it flips even
				// before the next poll.
				if (MusicService.isPlay()) {
					btn_play
							.setBackgroundResource(R.drawable.music_player_play_button_bg);
					MusicService.pauseMusic(MusicPlay.this);
				} else {
					btn_play
							.setBackgroundResource(R.drawable.music_player_pause_button_bg);
					MusicService.goPlay(MusicPlay.this);
				}
			}
		});

		btn_up.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Shows the btn_play1 placeholder until a later UpdateUiRunnable pass sees
				// playback of the new track and swaps btn_play back in.
				btn_play1.setVisibility(View.VISIBLE);
				btn_play.setVisibility(View.GONE);
				btn_play
						.setBackgroundResource(R.drawable.music_player_play_button_bg);
				MusicService.playUp(MusicPlay.this);
			}
		});

		btn_next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn_play1.setVisibility(View.VISIBLE);
				btn_play.setVisibility(View.GONE);
				btn_play
						.setBackgroundResource(R.drawable.music_player_play_button_bg);
				MusicService.playNext(MusicPlay.this);
			}
		});

		seek_bar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					// Seeks once on release to the last value the user dragged to, not on every
					// change, then lets polling move the thumb again.
					public void onStopTrackingTouch(SeekBar seekBar) {
						isSeek = false;
						MusicService.seekTo(progress);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Changes made by setProgress during polling have fromUser false and are
						// ignored here.
						if (fromUser) {
							isSeek = true;
							MusicPlay.this.progress = progress;
						}
					}
				});
	}

	private void musicChangeListener() {
		MusicService
				.setMusicChange(new MusicService.MusicChangeListener() {
					public void onMusicChange() {
						musicSwitch();
						getLrc();
					}
				});
	}

	/**
	 * 分享菜单：选定绑定的微博（新浪优先，其次腾讯），都未绑定时不显示分享
	 */
	private void menuContorl() {
		// Sina is preferred when logged in; Tencent counts as bound only when the stored access
		// token is non-empty. This runs once in onCreate, so a binding made later is not seen by
		// this screen.
		if (SinaWeiboManager.hasLogin(this)) {
			bind_type = bind_sina;
		} else if (TencentWeiboManager.readTokenFromFile(this).getAccessToken().length() > 0) {
			bind_type = bind_qq;
		}
		findViewById(R.id.music_player_share).setVisibility(bind_type == -1 ? View.GONE : View.VISIBLE);
	}

	/**
	 * 显示上下导航栏
	 */
	private void showMenu() {
		Animation anim = AnimationUtils.loadAnimation(MusicPlay.this,
				R.anim.top_in);
		v_top.startAnimation(anim);
		v_bottom.startAnimation(AnimationUtils.loadAnimation(MusicPlay.this,
				R.anim.bottom_in));
		// Bars are made visible at once so the slide-in can be seen, and polling restarts because
		// the chain stopped once the bars were hidden.
		v_top.setVisibility(View.VISIBLE);
		v_bottom.setVisibility(View.VISIBLE);
		menuIsShow = true;
		if (updateUiRunnable != null)
			updateUiRunnable = null;
		updateUiRunnable = new UpdateUiRunnable();
		handler.post(updateUiRunnable);
	}

	/**
	 * 隐藏上下导航栏
	 */
	private void dissmissMenu() {
		Animation anim = AnimationUtils.loadAnimation(MusicPlay.this,
				R.anim.top_out);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			// Visibility and the flag change only when the slide-out ends, so polling continues
			// during the animation.
			public void onAnimationEnd(Animation animation) {
				v_top.setVisibility(View.INVISIBLE);
				v_bottom.setVisibility(View.INVISIBLE);
				menuIsShow = false;
			}
		});
		v_top.startAnimation(anim);
		v_bottom.startAnimation(AnimationUtils.loadAnimation(MusicPlay.this,
				R.anim.bottom_out));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending UI poll and any queued share or lyric posts so none touch views after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		lrc_view.stop();
		if (image_switcher != null) {
			image_switcher.setImageDrawable(null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("info", "keyCode " + keyCode);
		switch (keyCode) {
		// Home and Back both stop playback; every key still goes on to super, so Back also closes
		// the screen as usual.
		case KeyEvent.KEYCODE_HOME: {
			MusicService.stopMusic(this);
		}
			break;
		case KeyEvent.KEYCODE_BACK: {
			MusicService.stopMusic(this);
		}
			break;
		// The headset button toggles play and pause exactly as btn_play does.
		case KeyEvent.KEYCODE_HEADSETHOOK: {
			if (MusicService.isPlay()) {
				btn_play
						.setBackgroundResource(R.drawable.music_player_play_button_bg);
				MusicService.pauseMusic(this);
			} else {
				btn_play
						.setBackgroundResource(R.drawable.music_player_pause_button_bg);
				MusicService.goPlay(this);
			}
		}
			break;
		// Media next and previous keys mirror btn_next and btn_up, including the placeholder swap.
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			btn_play1.setVisibility(View.VISIBLE);
			btn_play.setVisibility(View.GONE);
			btn_play
					.setBackgroundResource(R.drawable.music_player_play_button_bg);
			MusicService.playNext(this);
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			btn_play1.setVisibility(View.VISIBLE);
			btn_play.setVisibility(View.GONE);
			btn_play
					.setBackgroundResource(R.drawable.music_player_play_button_bg);
			MusicService.playUp(this);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Only touches not consumed by child views reach here; each finger lift toggles the bars.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (menuIsShow) {
				dissmissMenu();
			} else
				showMenu();
		}
		return super.onTouchEvent(event);
	}
}
