/*
 * Keeps decoded bitmaps in two tiers: a per-instance LruCache of hard references bounded by total
 * pixel bytes, and a static access-ordered map of soft references shared by every instance. When
 * the LRU tier drops an entry, it is moved into the soft tier, and getBitmap looks in the hard
 * tier first and then the soft tier.
 */
package com.evdazo.voc.piccache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

/***
 *  内存缓存：最近最少使用的缓存之内，它采用硬引用来缓存 Bitmap。
 *    Bitmap 被删除时，它的引用被转入到软缓存中。
 */
public class BitmapMemoryCache {

	/**
	 * 软引用缓存初始容量
	 */
	private static final  int SOFT_CACHE_CAPACITY = 40;
	  private final int hardCachedSize;
	/**
	 * 硬引用缓存 ,    **最近最少使用的缓存 **
	 */
	private final LruCache<String, Bitmap> sHardBitmapCache;
	/**
	 * //软引用缓存
	 */
	private final static LinkedHashMap<String,SoftReference<Bitmap>> sSoftBitmapCache = 
		 new LinkedHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_CAPACITY, 0.75f, true);

    public BitmapMemoryCache(){
		
		hardCachedSize = 4194304; // 4M存储空间
		// The limit is in bytes, e.g. a 128x128 ARGB_8888 bitmap has 512 row bytes and costs
		// 65536, so about 64 such images fit in 4194304.
		sHardBitmapCache = new LruCache<String, Bitmap>(hardCachedSize) {
			/*
			 * (non-Javadoc) @see
			 * android.support.v4.util.LruCache#sizeOf(java.lang.Object,
			 * java.lang.Object)
			 */
			@Override
			public int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
			/*
			 * (non-Javadoc) @see android.support.v4.util.LruCache#entryRemoved(boolean, java.lang.Object, java.lang.Object, java.lang.Object)
			 */
			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				// LruCache also calls this when put replaces a key or remove is used, so a
				// replaced bitmap moves into the soft tier too.
				Log.v("tag", "hard cache is full , push to soft cache");
				synchronized (sSoftBitmapCache) {
					sSoftBitmapCache.put(key, new SoftReference<Bitmap>(oldValue)); //写入软引用缓存
				}
			}
		};
	}
    public boolean putBitmap(String key, Bitmap bitmap) {
    	
		boolean success = false;
		if (bitmap != null) {
			synchronized (sHardBitmapCache) {
				sHardBitmapCache.put(key, bitmap);
				success = true;
			}
		}
		
		return success;
	}

	public Bitmap getBitmap(String key) {

		synchronized (sHardBitmapCache) {
			final Bitmap bitmap = sHardBitmapCache.get(key);
			if (bitmap != null) {
				return bitmap;
			}
		}

		// Soft hits are not promoted back to the hard tier; a cleared reference is removed so the
		// caller falls back to reloading.
		synchronized (sSoftBitmapCache) {
			SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(key);
			if (bitmapReference != null) {
				final Bitmap bitmap = bitmapReference.get();
				if (bitmap != null) {
					return bitmap;
				} else {
					Log.v("tag", "soft reference ");
					sSoftBitmapCache.remove(key);
					return null;
				}
			}
		}

		return null;
	}
}
