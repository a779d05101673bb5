/*
 * Loads bitmaps for image views by two routes: the loadDrawable overloads hand the work to the
 * Universal Image Loader singleton, while loadDrawableCostom uses its own pipeline. That pipeline
 * checks the static soft-reference map imageCache, shows a placeholder resource, then runs
 * loadImageFromUrl on a five-thread pool and posts the bitmap to the callback through a Handler.
 * loadImageFromUrl stores each download as a file named by the MD5 of its URL. A static list of
 * in-flight URLs makes concurrent requests for one URL wait for the first download instead of
 * repeating it. Build the loader on a thread with a Looper, because the Handler binds to that
 * thread.
 */
package com.evdazo.voc.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.evdazo.voc.Constants;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步图片加载工具类
 */
public class AsyncImageLoader {

	/**
	 * 非强引用，缓存
	 */
	public static Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	/**
	 * Each loadDrawableCostom miss submits one task here, so at most five downloads run at once
	 * and the rest queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Created with the constructing thread's Looper, so callbacks posted through it run on that
	 * thread, normally the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Static, so it is shared by every loader instance; it holds URLs whose download is in
	 * progress.
	 */
	private static List<String> dowloadUrlList = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Both limits are passed to ImageUtils.decode to bound the decoded bitmap size.
	 */
	private int maxWidth = 128;// 默认最大宽
	private int maxHeight = 128;// 默认最大高

	public AsyncImageLoader() {
	}

	public AsyncImageLoader(int maxWidth, int maxHeight) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	/**
	 * 异步加载图片，加载完成后回调
	 *
	 * @param imageUrl
	 *            - 图片URL
	 * @param isCache
	 *            - 是否使用缓存
	 * @param callback
	 *            - CALLBACK
	 * @return
	 */
	public Bitmap loadDrawable(String imageUrl,
							   boolean isCache, final ImageCallback callback) {
		// The bitmap reaches the caller only through callback on successful completion; failures
		// and cancellations end without any call.
		ImageLoader.getInstance().loadImage(imageUrl,new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				callback.imageLoaded(bitmap);
			}

			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		});
		// Always null; the result arrives only via the callback.
		return null;
	}

	/**
	 * 异步加载图片，注意：图片和Cell不要产生映射关系
	 *
	 * @param imageUrl
	 *            - 图片URL
	 * @param defalutResourceId
	 *            - 图片为空时默认图片ID
	 * @param loadingResourceId
	 *            - 图片下载中的默认图片ID
	 * @param isCache
	 *            - 是否使用缓存
	 * @param callback
	 *            - CALLBACK
	 * @return
	 */
	public Bitmap loadDrawableCostom(final ImageView imageView,final int defalutResourceId,final int loadingResourceId, final String imageUrl, final boolean isCache, final ImageCallback callback) {

		// Cache hit: the bitmap is set and returned at once, no task is submitted, and callback is
		// not called.
		if (isCache && imageCache.containsKey(imageUrl)
				&& imageCache.get(imageUrl).get() != null) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			// Rechecked because the soft reference can be cleared between the test above and this
			// read.
			if (softReference.get() != null) {
				Bitmap bitmap = softReference.get();
				imageView.setImageBitmap(bitmap);
				return bitmap;
			}
		}
		// 没有取到缓存、原始放到UI线程
		if(imageUrl == null || "".equalsIgnoreCase(imageUrl)){
			// Null or empty URL: shows the default image, but only when its id is positive.
			if(defalutResourceId>0){
				imageView.setImageResource(defalutResourceId);
			}
		}else{
			// A real URL shows the loading image while the task runs; an id of zero or less leaves
			// the view unchanged.
			if(loadingResourceId>0){
				imageView.setImageResource(loadingResourceId);
			}
		}
		// The result is handed to callback, not to imageView, so the caller must display it.
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					final Bitmap drawable = loadImageFromUrl(imageUrl);
					if (isCache) {
						// A null result is cached as a reference to null; later lookups then fail
						// the get() != null test and download again.
						imageCache.put(imageUrl, new SoftReference<Bitmap>(drawable));
					}
					// A failed load yields null and skips the callback, so the caller hears
					// nothing.
					if (drawable != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.imageLoaded(drawable);
							}
						});
					}
				} catch (Exception e) {
					// submit captures this exception in the returned Future, which is not kept, so
					// it never reaches the caller.
					throw new RuntimeException(e);
				}
			};
		});
		return null;
	}
	public Bitmap loadDrawable( ImageView imageView,final int defalutResourceId,final int loadingResourceId, String imageUrl, final boolean isCache, final ImageCallback callback) {

		DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();

		b.cacheInMemory().cacheOnDisc().build();

		// Placeholder ids are applied only when positive; the library handles caching, downloading
		// and setting the view.
		if(loadingResourceId>0){
			b.showStubImage(loadingResourceId);
		}
		if(defalutResourceId>0){
			b.showImageForEmptyUri(defalutResourceId);
		}
		DisplayImageOptions options = b.build();
		ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
		return null;
	}

	/**
	 * 从网络加载图片
	 * @param imageUrl
	 * @return
	 */
	public Bitmap loadImageFromUrl(String imageUrl) {
		Bitmap result = null;
		try {
			// Same URL always maps to the same cache file, whatever instance asks.
			String imgPath = Constants.TT_IMG_CACHE_FOLDE + StringUtil.toMD5(imageUrl);
			//加入没有下载判断，解决重复下载问题
			boolean downloading;
			// Check and add happen under one lock, so exactly one thread per URL becomes the
			// downloader and others become waiters.
			synchronized (dowloadUrlList) {
				downloading = dowloadUrlList.contains(imageUrl);
				if (!downloading) {
					dowloadUrlList.add(imageUrl);
				}
			}
			if (downloading) {
				File f = new File(imgPath);
				// Waiters poll 40 times at 500 ms, up to 20 s, stopping at the first memory hit or
				// existing file; after that result stays null.
				for(int i=0;i<40;i++){
					LogManager.d("重复图片，不再下载");
					Thread.sleep(500);//最多等待20s
					if(imageCache.containsKey(imageUrl)
							&& imageCache.get(imageUrl).get() != null){
						result = imageCache.get(imageUrl).get();
						LogManager.d("取到缓存图片，结束等待");
						break;
					}else if(f!=null&&f.exists()){
						result = ImageUtils.decode(imgPath, maxWidth, maxHeight);
						LogManager.d("取到本地图片，结束等待");
						break;
					}
				}
			}else{
				File f = new File(imgPath);
				// Downloads only when the file is missing or under 2 bytes, so a 1-byte file
				// counts as absent and is fetched again.
				if(!f.exists() || f.length()<2){
					FileDownLoad.downloadFile(imageUrl, imgPath, null);
				}
				// Cleared after the download so later requests for this URL take this path and
				// reuse the file on disk.
				dowloadUrlList.remove(imageUrl);
				if(f!=null&&f.exists()){
					result = ImageUtils.decode(imgPath, maxWidth, maxHeight);
				}
			}
		} catch (Exception e) {
			// Any failure is logged and null is returned.
			LogManager.logEx(e);
		}
		return result;
	}

	/**
	 * 异步加载图片结果回调接口
	 *
	 */
	public interface ImageCallback {
		/**
		 * In loadDrawableCostom this runs on the Handler's thread; in loadDrawable(String, ...) it
		 * runs from the library's completion listener.
		 */
		public void imageLoaded(Bitmap bitmap);
	}
}
