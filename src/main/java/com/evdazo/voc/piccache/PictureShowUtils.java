/*
 * Loads a bitmap from a URL or a local file and shrinks it so neither side exceeds size, keeping
 * the aspect ratio. Both paths end in ImageUtils.fixImage; only the local path also subsamples
 * while decoding.
 */
package com.evdazo.voc.piccache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evdazo.voc.utils.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片读取：按 size（最大边长）缩小
 */
public class PictureShowUtils {

	/**
	 * 下载网络图片，失败时为 null
	 */
	public static Bitmap getImageUrl(String url, int size) throws IOException {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
		// The whole body is decoded at full resolution; null means the bytes were not an image,
		// while network errors come out as IOException.
		Bitmap b = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
		return b == null ? null : ImageUtils.fixImage(b, size, size);
	}

	/**
	 * 读取本地图片，失败时为 null
	 */
	public static Bitmap getImage(String path, int size) {
		// Example with a 2000x1000 file and size 300: sampling stops at 2, so 1000x500 is decoded,
		// then fixImage scales by 0.3 to 300x150.
		Bitmap b = ImageUtils.decode(path, size, size);
		return b == null ? null : ImageUtils.fixImage(b, size, size);
	}
}
