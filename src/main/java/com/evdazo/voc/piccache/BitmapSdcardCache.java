/*
 * Persists bitmaps as JPEG files in the app cache directory and reads them back scaled through
 * PictureShowUtils. An LruCache keyed by file name tracks file lengths written by this instance,
 * and when their sum passes 20 MiB the least recently written files are deleted. Files present
 * before this instance was built are not counted toward that limit.
 */
package com.evdazo.voc.piccache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *  保存到缓存目录。根据url 或者文件名，hashcode等作为键
 */
public class BitmapSdcardCache {


	/** BitmapFactory Options */
	private static BitmapFactory.Options sBitmapOptions;
	private File mCacheDir;
	/** 最大缓存*/
	private final static int MAX_CACHE_SIZE = 20971520; // 20M存储空间
	
	/**
	 * 文件最近最少使用器
	 */
	private final LruCache<String,Long> sFileCache =new LruCache<String, Long>(MAX_CACHE_SIZE){
		@Override
		public int sizeOf(String key, Long value) {
			// Each entry is weighed by its file length in bytes, so the 20971520 limit bounds
			// total bytes.
			return value.intValue();
		}
		@Override
		protected void entryRemoved(boolean evicted,String key, Long oldValue, Long newValue) {
			// Eviction deletes the file; getFile returns null if it is already gone, so there is
			// nothing to delete.
			File file = getFile(key);
			if(file != null)
			file.delete(); //删除已经存在的文件
		}
		
		
	};
	
	static {
		sBitmapOptions = new BitmapFactory.Options();
		sBitmapOptions.inPurgeable = true;
	}
	
	
	public  BitmapSdcardCache(Context context) {
		mCacheDir = context.getCacheDir();
	}
	
	/**
	 * 
	 * @param  fileName 图片名称，例如 url，hashcode 等作为唯一标识
	 * @return  文件不存在时返回null
	 */
	private File getFile(String fileName) {
		File file = new File(mCacheDir, fileName); //判断文件存不存在
		if (!file.exists() || !file.isFile()) {
			file = null;
		}
		return file;
	}
	
	/**
	 * 
	 * @param key   唯一标识，例如url，hashcode等
	 * @param bitmap
	 * @return
	 */
	public boolean putBitmap(String key, Bitmap bitmap) {
		boolean success = false;
		try {
			File file = getFile(key);
			// An existing file is never rewritten, so the first bitmap stored under a key stays.
			if(file !=null ){
				Log.v("tag","文件已存在");
				return true;
			}
		    FileOutputStream fos = getOutputStream(key);
			if (fos == null) {
				return false;
			}
			// Quality 100 is passed to Bitmap.compress.
			success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			
			fos.flush();  //缓冲区中的内容 写入到 流中
            fos.close();
           
            if (success) {
            	
    	         // The length is read from the written file, so the LRU charges the compressed
    	         // size, not the bitmap's memory size.
    	         synchronized (sFileCache){
    	        	 //放入LRU 缓存中去
    	        	 if(sFileCache != null && getFile(key) !=null){
    	        		 sFileCache.put(key, getFile(key).length());
    	        	 }
    	        }
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	private FileOutputStream getOutputStream(String key) { 
		if (mCacheDir == null) { 
            return null; 
          } 
		FileOutputStream fos =null;
		try {
			// A missing directory or an unwritable path yields null and putBitmap returns false.
			fos = new FileOutputStream(mCacheDir.getAbsolutePath() + File.separator + key);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fos;
		
     } 


	/**
	 * 从缓存目录中获取图片。
	 * @param key   唯一标识 url，hashcode等
	 * @param size 图片大小
	 * @return
	 */
	public Bitmap getBitmap(String key,int size) {
		// Reads do not touch sFileCache, so a file's eviction order depends only on when it was
		// written.
		File file = getFile(key);
		Bitmap b=null;
	    if(file != null){
	    	b=PictureShowUtils.getImage(file.getPath(), size);
	    	
	    }
		return b;

	}
	
}
