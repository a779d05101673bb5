/*
 * Backs a gallery-style list of photos: each row inflates module_sing_photo_item and shows the
 * PhotoItem's URL through the shared ImageLoader, with a loading stub and a default image. The
 * photo list is a static field, so all adapter instances share one list, and setmPhotoList on any
 * of them replaces it for all.
 */
package com.evdazo.voc.module.sing;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.voc.R;
import com.evdazo.voc.module.user.PhotoItem;
import com.evdazo.voc.utils.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {
	private Context mContext;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public static List<PhotoItem> mPhotoList = new ArrayList<PhotoItem>();

	private LayoutInflater inflater;

	public PhotoAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	public void setmPhotoList(List<PhotoItem> mPhotoList) {
		PhotoAdapter.mPhotoList = mPhotoList;
	}

	public int getCount() {
		return mPhotoList.size();
	}

	public Object getItem(int position) {
		// getCount equals the list size, so for any position the list calls with, the modulo
		// leaves it unchanged.
		return mPhotoList.get(position % mPhotoList.size());
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// A recycled row is reused as it is; only a null convertView is inflated.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.module_sing_photo_item,
					null);

		}

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.gallery_image);

		// The options are rebuilt on every bind: memory and disk caching, the loading drawable
		// while the image downloads, and the default drawable when the URL is empty.
		DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
		b.cacheInMemory().cacheOnDisc().build();
		b.showStubImage(R.drawable.module_user_photo_loading);
		b.showImageForEmptyUri(R.drawable.module_sing_default);
		DisplayImageOptions imageOptions = b.build();
		ImageLoader.getInstance().displayImage(
				mPhotoList.get(position % mPhotoList.size()).getPhotoUrl(),
				imageView, imageOptions);
		return convertView;
	}

	/**
	 * Loads imageUrl through AsyncImageLoader, passing the default and loading drawables, and sets
	 * the delivered bitmap on img in the callback.
	 */
	private void loadImage(String imageUrl, final ImageView img) {

		asyncImageLoader.loadDrawable(img, R.drawable.module_sing_default,
				R.drawable.module_user_photo_loading, imageUrl, true,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap imageDrawable) {
						img.setImageBitmap(imageDrawable);
					}
				});
	}
}
