/*
 * Keeps downloaded images as files named by the MD5 of their URL under a cache folder, and decodes
 * them into bitmaps. loadImage is the entry that does not block: it decodes a cached file scaled
 * with 480 and 800, or else hands the download to a three-thread pool and returns null, so callers
 * must ask again later. pendingPaths is shared by callers and pool threads. It stops a second
 * download of the same path, and it keeps a file that is still being written from being decoded.
 */
package com.evdazo.voc.module.cover;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evdazo.voc.Constants;
import com.evdazo.voc.utils.FileDownLoad;
import com.evdazo.voc.utils.ImageUtils;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.StringUtil;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	private static ExecutorService executorService = Executors.newFixedThreadPool(3);

	/** Cache paths whose background download has been submitted and has not finished yet. */
	private static final Set<String> pendingPaths = Collections
			.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	protected static Bitmap loadImageFromUrl(String imageUrl) {
		Bitmap result = null;
		try {
			String imgPath = Constants.TT_IMG_CACHE_FOLDE + StringUtil.toMD5(imageUrl);
			File f = new File(imgPath);
			// A file shorter than 2 bytes counts as missing, so an empty or truncated earlier
			// download is fetched again.
			if (!f.exists() || f.length() < 2) {
				FileDownLoad.downloadFile(imageUrl, imgPath, null);
			}

			if (f.exists()) {
				result = BitmapFactory.decodeFile(imgPath);
			}
		} catch (Exception e) {
			LogManager.logEx(e);
		}
		return result;
	}

	/**
	 * Downloads into the same cache path that loadImage reads, blocking the caller and decoding
	 * nothing.
	 */
	public static void getUrlImg(String imageUrl) {
		String imgPath = Constants.TT_IMG_CACHE_FOLDE + StringUtil.toMD5(imageUrl);
		File f = new File(imgPath);
		if (!f.exists() || f.length() < 2) {
			FileDownLoad.downloadFile(imageUrl, imgPath, null);
		}
	}

	public static Bitmap loadImage(final String imageUrl) {
		Bitmap reslut = null;
		if (StringUtil.isNullOrEmpty(imageUrl)) {
			return reslut;
		}

		final String imgPath = Constants.TT_IMG_CACHE_FOLDE + StringUtil.toMD5(imageUrl);
		File f = new File(imgPath);
		if (f.exists() && !pendingPaths.contains(imgPath)) {
			reslut = ImageUtils.decode(imgPath, 480, 800);
		} else if (pendingPaths.add(imgPath)) {
			// not cached yet: download in the background, nothing is returned this time
			executorService.submit(new Runnable() {

				@Override
				public void run() {
					try {
						loadImageFromUrl(imageUrl);
					} catch (Exception e) {
						LogManager.logEx(e);
					} finally {
						// Removed even when the download throws, so the next loadImage call for
						// this URL can decode the file or submit a new download.
						pendingPaths.remove(imgPath);
					}
				}
			});
		}
		return reslut;
	}
}
