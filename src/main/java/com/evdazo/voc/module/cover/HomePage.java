/*
 * Shows a splash cover that cycles through cover images already cached on disk, then hands off to
 * HomeUI. initUIResource reads the cached response, keeps only items whose image file exists, and
 * shows the first one. It then starts a worker thread that ticks the progress bar from 0 to 999
 * about every 3 ms and fades to the next image at the end of each cycle; with fewer than two
 * images, the screen leaves after 3 seconds. A live request meanwhile passes every listed file URL
 * to ImageLoader.getUrlImg on a background thread. Lifecycle and tap events set isPause to stall
 * the worker, and exitCover, guarded by isStop, runs its hand-off at most once.
 */
package com.evdazo.voc.module.cover;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.framework.HomeUI;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述：程序封面初始化画面
 */
public class HomePage extends BaseActivity implements GestureDetector.OnGestureListener {
	private GestureDetector detector;
	ImageView img;
	ProgressBar progress;
	TextView tvTitle, tvDescription;
	LayoutInflater inflater;
	/**
	 * Starts at -1 so the first getNextBitmap call advances it to 0.
	 */
	int currentIndex = -1;
	Bitmap currentBitmap = null;
	/**
	 * Holds the last result of getNextBitmap; it is copied into currentBitmap when that call
	 * succeeds.
	 */
	Bitmap temp = null;
	List<JSONObject> listImg = new ArrayList<JSONObject>();
	Thread autoPlayerThread;
	/**
	 * Both flags are written on the UI thread and polled by the worker thread; isStop also stops
	 * the worker loop once exitCover runs.
	 */
	boolean isPause = false;
	boolean isStop = false;
	View btnView;

	@Override
	public void initUIResource() {
		setContentView(R.layout.module_covera_home);
		super.initUIResource();
		tvTitle = (TextView) findViewById(R.id.cover_txt_title);
		tvDescription = (TextView) findViewById(R.id.cover_txt_description);
		inflater = LayoutInflater.from(this);

		img = (ImageView) findViewById(R.id.cover_img);
		// The activity itself is the gesture listener; onTouchEvent feeds it every touch.
		detector = new GestureDetector(this);
		progress = (ProgressBar) findViewById(R.id.cover_probar);

		getData();
		img.setImageBitmap(currentBitmap);
		findViewById(R.id.cover_enter).setOnClickListener(this);
		btnView = findViewById(R.id.cover_view);
		btnView.setOnClickListener(this);

		autoPlayerThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The list size is checked once, which works because getData has already
					// filled listImg before the thread starts.
					if (listImg.size() > 1) {
						int i = 0;
						// Each tick sleeps 3 ms, so one image stays about 3 seconds (999 ticks)
						// before the next fade.
						while (i < 1000 && !isStop) {
							if (isPause) {
								// While paused, i does not advance, so the progress bar freezes on
								// its current tick.
								Thread.sleep(3);
								continue;
							}
							if (i == 999) {
								i = 0;
								if (getNextBitmap() != null) {
									// The new bitmap is stored before the fade-out starts; the
									// fade-out's end listener then displays it.
									currentBitmap = temp;
									handler.post(new Runnable() {

										@Override
										public void run() {
											try {
												img.startAnimation(getOutAnimation());
											} catch (Exception e) {
												e.printStackTrace();
											}

										}
									});
								} else {
									// If no image in the list can be loaded any more, the cover is
									// left.
									exitCover();
								}
							} else {
								Thread.sleep(3);
							}
							handler.sendEmptyMessage(i);
							i++;
						}
					} else {
						// With zero or one image there is no rotation; the single image (if any)
						// stays 3 seconds unless the activity is already finishing.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								try {
									if (!HomePage.this.isFinishing()) {
										exitCover();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 3000);

					}
				} catch (InterruptedException e) {

				}

			}
		});
		autoPlayerThread.start();
	}

	@Override
	protected void onPause() {
		LogManager.d("onPause");
		isPause = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		LogManager.d("onResume");
		isPause = false;
		super.onResume();
	}

	private void getData() {
		String api = "cover/GetCoverMessage";
		String url = Constants.getModuleInterfaceServer(getApplicationContext()) + api;
		ContentValues values = new ContentValues();
		String jsonData = "";
		try {
			// Only the cached copy of the last response is read here; the live response below
			// never changes this launch's list.
			jsonData = ResponseJsonClient.getCache(url, values);
			if (!StringUtil.isNullOrEmpty(jsonData)) {
				JSONObject json = new JSONObject(jsonData);
				setItem(json);
				// getNextBitmap moves currentIndex from -1 to the first item whose image loads.
				if (getNextBitmap() != null) {
					currentBitmap = temp;
					tvTitle.setText(listImg.get(currentIndex).optString("title"));
					tvDescription.setText(listImg.get(currentIndex).optString("description"));
				}
			}
			// The progress bar is hidden when the worker will not rotate images.
			if (listImg.size() < 2) {
				progress.setVisibility(View.GONE);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		ResponseJsonClient.post(url, values, true, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					LogManager.d("onSuccess:" + response.toString());
					// A response without "info" throws here and is only logged; the images are
					// then not fetched.
					final JSONArray jsonData = response.getJSONArray("info");
					final Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								if (jsonData != null && jsonData.length() > 0) {
									for (int i = 0; i < jsonData.length(); i++) {
										String urlImg = jsonData.getJSONObject(i).getString("fileurl");
										ImageLoader.getUrlImg(urlImg);
									}
								}
							} catch (Exception e) {
								LogManager.logEx(e);
							}

						}
					});
					t.start();
				} catch (Exception e) {
					LogManager.logEx(e);
				}
				super.onSuccess(response);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onCache(String jsonString) {
				LogManager.d("on save Cache:" + jsonString);
				super.onCache(jsonString);
			}
		});

		// With no cached response there is nothing to show, so the cover is left at once.
		if (StringUtil.isNullOrEmpty(jsonData)) {
			exitCover();
		}
	}

	/**
	 * listImg is cleared only when a non-empty "info" array arrives, and an item is kept only if
	 * its image file, named by the MD5 of its URL inside the cache folder, exists; listImg may
	 * therefore end empty.
	 */
	private void setItem(JSONObject json) {
		try {
			JSONArray jsonData = null;
			if (json != null && json.has("info")) {
				jsonData = json.getJSONArray("info");
			}
			if (jsonData != null && jsonData.length() > 0) {
				listImg.clear();
				for (int i = 0; i < jsonData.length(); i++) {
					String fileName = jsonData.getJSONObject(i).optString("fileurl");
					if (!StringUtil.isNullOrEmpty(fileName)) {
						fileName = Constants.TT_IMG_CACHE_FOLDE + StringUtil.toMD5(fileName);
						File file = new File(fileName);
						if (file != null && file.exists()) {
							listImg.add(jsonData.getJSONObject(i));
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.cover_img:
				isPause = isPause ? false : true;
				break;
			case R.id.cover_view:
				isPause = true;
				// If no image was ever shown, currentIndex is still -1, get throws, and the catch
				// below swallows it.
				String url = listImg.get(currentIndex).optString("linkurl");
				if (!StringUtil.isNullOrEmpty(url)) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				}
				break;
			case R.id.cover_enter:
				exitCover();
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The isStop guard makes repeated calls from the back key, swipes, button and worker a no-op.
	 * CLEAR_TOP removes activities above an existing HomeUI, and the zero transition suppresses
	 * the switch animation.
	 */
	private void exitCover() {
		if (!isStop) {
			isStop = true;
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(getApplicationContext(), HomeUI.class);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Fades to 30% over 300 ms and holds that level. On the end it swaps in the new image and
	 * texts, fades back in, and hides the link button for items without a "linkurl".
	 */
	private Animation getOutAnimation() {
		Animation anim = new AlphaAnimation(1.0f, 0.3f);
		anim.setDuration(300);
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				img.setImageBitmap(currentBitmap);
				tvTitle.setText(listImg.get(currentIndex).optString("title"));
				tvDescription.setText(listImg.get(currentIndex).optString("description"));
				img.startAnimation(getInAnimation());
				if (StringUtil.isNullOrEmpty(listImg.get(currentIndex).optString("linkurl"))) {
					btnView.setVisibility(View.GONE);
				} else {
					btnView.setVisibility(View.VISIBLE);
				}
			}
		});
		return anim;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitCover();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 获取当前的轮转图片
	 */
	private Bitmap getNextBitmap() {
		// Tries each item at most once, wrapping around; with 3 items, currentIndex 2, item 0
		// failing and item 1 loading, it ends at 1. If every item fails, temp is null.
		try {
			if (listImg != null && listImg.size() > 0) {
				for (int i = 0; i < listImg.size(); i++) {
					currentIndex++;
					if (currentIndex >= listImg.size()) {
						currentIndex = 0;
					}
					temp = ImageLoader.loadImage(listImg.get(currentIndex).getString("fileurl"));
					if (temp != null) {
						break;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return temp;
	}

	private Animation getInAnimation() {
		Animation anim = new AlphaAnimation(0.3f, 1.0f);
		anim.setDuration(1000);
		anim.setFillAfter(true);
		return anim;
	}

	/**
	 * 事件处理
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			// msg.what is the worker's tick, 0 to 999, used directly as the progress value.
			progress.setProgress(msg.what);
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		try {
			if (autoPlayerThread != null) {
				// Interrupting wakes the worker from sleep so it exits instead of posting to a
				// destroyed activity.
				autoPlayerThread.interrupt();
			}
			if (temp != null) {
				temp.recycle();
			}
			if (currentBitmap != null) {
				currentBitmap.recycle();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A single tap toggles the pause flag the worker polls.
		isPause = isPause ? false : true;
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// A leftward drag over 30 px leaves; for example, from x 400 to 360 the difference is 40
		// and exitCover runs.
		if ((e1.getX() - e2.getX()) > 30) {
			exitCover();
			return true;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if ((e1.getX() - e2.getX()) > 30) {
			exitCover();
		}
		return false;
	}

}
