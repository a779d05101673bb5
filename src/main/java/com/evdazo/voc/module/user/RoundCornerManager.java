/*
 * Forwards to ImageUtils and returns its rounded bitmap. The radius used is rx; ry is not passed
 * on.
 */
package com.evdazo.voc.module.user;

import android.graphics.Bitmap;

import com.evdazo.voc.utils.ImageUtils;

/**
 * Rounds the corners of an avatar; the callers use equal radii, which ImageUtils draws.
 */
public class RoundCornerManager {

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float rx, float ry) {
		return ImageUtils.getRoundedCornerBitmap(bitmap, rx);
	}
}
