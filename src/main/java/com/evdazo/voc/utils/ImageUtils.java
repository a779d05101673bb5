/*
 * Bitmap helpers for sampled decoding, aspect-preserving shrinking, exact scaling, rounded corners
 * and saving a JPEG. The decode path first reads bounds to pick a power-of-two sample, and
 * fixImage then trims the result to the exact limits.
 */
package com.evdazo.voc.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evdazo.voc.Constants;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class ImageUtils {

	/**
	 * 按最大宽高（<=0 为不限）算出采样率的解码参数：解码后的图不小于给定宽高
	 */
	public static BitmapFactory.Options getOptions(String path, int maxW, int maxH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		if (maxW > 0 || maxH > 0) {
			// The sample doubles while the next step still meets every positive limit. For
			// 4000x3000 with limits 500x500 it stops at 4: 8 would make the height 375, under 500.
			// That decodes 1000x750.
			while ((maxW <= 0 || opts.outWidth / (sample * 2) >= maxW)
					&& (maxH <= 0 || opts.outHeight / (sample * 2) >= maxH)) {
				sample *= 2;
			}
		}
		opts.inSampleSize = sample;
		// Reset so the returned options decode real pixels.
		opts.inJustDecodeBounds = false;
		return opts;
	}

	/**
	 * 按最大宽高采样解码图片文件，失败时为 null
	 */
	public static Bitmap decode(String path, int maxW, int maxH) {
		return BitmapFactory.decodeFile(path, getOptions(path, maxW, maxH));
	}

	/**
	 * 把图片文件缩放为 w x h
	 */
	public static Bitmap zoomImage(String path, int w, int h) {
		Bitmap bmp = decode(path, w, h);
		// The sampled bitmap is stretched to exactly w x h, ignoring aspect ratio.
		return bmp == null ? null : Bitmap.createScaledBitmap(bmp, w, h, true);
	}

	/**
	 * 等比缩小，使宽不超过 maxW、高不超过 maxH（<=0 为不限）
	 */
	public static Bitmap fixImage(Bitmap bmp, int maxW, int maxH) {
		float scale = 1f;
		if (maxW > 0 && bmp.getWidth() > maxW) {
			scale = (float) maxW / bmp.getWidth();
		}
		// Height is tested at the width-derived scale. 800x600 in 400x400 gives 0.5 and 400x300;
		// 300x900 gives 400/900, then 133x400.
		if (maxH > 0 && bmp.getHeight() * scale > maxH) {
			scale = (float) maxH / bmp.getHeight();
		}
		// Never enlarges; a bitmap that already fits is returned as is.
		if (scale >= 1f) {
			return bmp;
		}
		// Math.max keeps very thin images from rounding a side down to 0.
		return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
				Math.max(1, Math.round(bmp.getHeight() * scale)), true);
	}

	/**
	 * 圆角图片
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bmp, float radius) {
		Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		// The rounded rectangle is drawn first as a mask; SRC_IN then keeps the bitmap's pixels
		// only where the mask is.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, rect, rect, paint);
		return output;
	}

	/**
	 * 把图片存为临时目录下的 jpg 文件
	 * @return 文件路径
	 */
	public static String saveBitMap2Pic(Bitmap bmp) {
		// The name comes from the current time in milliseconds; the JPEG is written at quality 80.
		String path = Constants.STORE_TEMP + System.currentTimeMillis() + ".jpg";
		FileUtils.createDirs(path, false);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			LogManager.logEx(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogManager.logEx(e);
				}
			}
		}
		return path;
	}
}
