/*
 * Feeds a looping image carousel. It reports an effectively endless count and maps each position
 * onto the article list by remainder, so scrolling wraps around. Each page loads its article's
 * icon asynchronously. Tapping it opens ArticleDetailUI with the tapped index plus the ids and
 * versions of every listed article. setList must be called before getView runs.
 */
package com.evdazo.voc.module.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdazo.voc.R;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.utils.AsyncImageLoader;

import java.util.List;

/**
 * 图片轮换
 *
 */
public class ImageAdapter extends BaseAdapter {
	private List<ArticleListBean> list;
	private Context context;
	private LayoutInflater mInflater;

	// 添加一个异步下载图片的类的对象
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(480, 240);

	public ImageAdapter(Context context) {
		this.context = context;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// Effectively unbounded count; getView folds every position back into the list with a
		// remainder.
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView imageview;
		final int currentPosition;
		if (list.size() != 0) {
			// Example: with 5 articles, position 12 shows article 2.
			currentPosition = position % list.size();
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.module_articleb_ad_item, null);
			}
			imageview = (ImageView)convertView.findViewById(R.id.imgView);
			// Items whose message id is 0 show the loading placeholder and get no click listener.
			if (list.get(currentPosition).getMsgID()==0) {
				imageview.setImageResource(R.drawable.framework_img_loading_430_330);
			} else {
				String imageUrl = list.get(currentPosition).getIconUrl();
				loadImage(imageUrl, imageview);		
				imageview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 把新闻ID发给详细页面的Activity
						Intent intent = new Intent(context.getApplicationContext(),ArticleDetailUI.class);
						intent.putExtra("position", currentPosition);
						intent.putExtra("msgID", list.get(currentPosition).getMsgID());
						
						// The arrays are built at click time from the current list, in list order,
						// so the detail screen can page through all items.
						String[] articleIdArray = new String[list.size()];
						String[] versionArray = new String[list.size()];
				
						for (int i = 0; i < list.size(); i++) {
							articleIdArray[i] = String.valueOf(list.get(i).getMsgID());
							versionArray[i] = String.valueOf(list.get(i).getVersionId());
						}
						intent.putExtra("articleIdArray", articleIdArray);
						intent.putExtra("versionArray", versionArray);
						Engine.startSecondActivity(context, intent);
					}
				});
			}
		}
		return convertView;
	}

	public List<ArticleListBean> getList() {
		return list;
	}

	public void setList(List<ArticleListBean> list) {
		this.list = list;
	}

	/**
	 * Passes the placeholder drawable for both resource arguments and sets the bitmap on the view
	 * when the loader's callback fires.
	 */
	private void loadImage(String url, final ImageView img) {
			asyncImageLoader.loadDrawable(img,
					R.drawable.framework_img_loading_430_330,
					R.drawable.framework_img_loading_430_330, url, true,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable) {
							img.setImageBitmap(imageDrawable);
						}
					});
	}
}
