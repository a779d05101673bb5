/*
 * Shows a URL's image in an ImageView through the Universal Image Loader singleton, with memory
 * and disc caching, a stub image while loading and a fallback for an empty URI, each placeholder
 * used only when its resource id is positive; the method always returns null.
 */
package com.evdazo.voc.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AsyncImageLoaderNew {
    public Bitmap loadImageAsync( ImageView imageView,final int defalutResourceId,final int loadingResourceId, String imageUrl, final boolean isCache, final AsyncImageLoader.ImageCallback callback) {

        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();

        b.cacheInMemory().cacheOnDisc().build();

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
}
