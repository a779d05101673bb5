/*
 * Binds a list of ArticleListBean items to list rows, reusing row views through ViewHolder and
 * loading each icon with AsyncImageLoader. Tapping a row opens ArticleDetailUI with the tapped
 * position and id, plus arrays of every id and version in list order. setArticleList must be
 * called before the list asks for its count, because getCount reads newsList directly.
 */
package com.evdazo.voc.module.news;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.R;
import com.evdazo.voc.utils.AsyncImageLoader;
import com.evdazo.voc.utils.StringUtil;

import java.util.List;

public class ArticleListAdapter extends BaseAdapter {
	private List<ArticleListBean> newsList;
	private LayoutInflater inflater;
	private BaseActivity context;
	private String detailTitle = "";

	/**
	 * One loader shared by all rows of this adapter.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(150, 100);

	public ArticleListAdapter(BaseActivity context, String title) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.detailTitle = title;
	}

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged.
	 */
	public void setArticleList(List<ArticleListBean> newsList) {
		this.newsList = newsList;
	}
	
	public List<ArticleListBean> getArticleList(){
		return newsList;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try{
			ViewHolder holder;
			// Inflates and looks up the child views only for new rows; recycled rows get their
			// holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.module_articleb_listitem, null);
				holder.newsIcon = (ImageView)convertView.findViewById(R.id.module_articleb_listitem_icon);
				
				holder.tvTitle = (TextView)convertView.findViewById(R.id.module_articleb_listitem_title);
				holder.tvSummary = (TextView)convertView.findViewById(R.id.module_articleb_listitem_summary);
				holder.tvTime = (TextView)convertView.findViewById(R.id.module_articleb_listitem_time);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
	
			String title = newsList.get(position).getTitle();
			holder.tvTitle.setText(title);
			holder.tvTime.setText(newsList.get(position).getAddTime());
			holder.tvSummary.setText(newsList.get(position).getSummary());
	
			String imageUrl = newsList.get(position).getIconUrl();
			
			loadImage(imageUrl, holder.newsIcon);
			
			// Set again on every bind, so the listener uses the position of the row's current
			// item.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context.getApplicationContext(), ArticleDetailUI.class);
					intent.putExtra("position", position);
					intent.putExtra("msgID", newsList.get(position).getMsgID());
	
					// Both arrays follow list order, so index i in each refers to the same
					// article; this lets the detail screen step through the list.
					String[] articleIdArray = new String[newsList.size()];
					String[] versionArray = new String[newsList.size()];
					
					for (int i = 0; i < newsList.size(); i++) {
						articleIdArray[i] = String.valueOf(newsList.get(i).getMsgID());
						versionArray[i] = String.valueOf(newsList.get(i).getVersionId());
					}
	
					intent.putExtra("articleIdArray", articleIdArray);
					intent.putExtra("versionArray", versionArray);
					
					// The title extra is added only when the adapter was given a non-empty title.
					if (!StringUtil.isNullOrEmpty(detailTitle))
						intent.putExtra("title", detailTitle);
					
					context.startActivity(intent);
				}
			});
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	private void loadImage(String url, final ImageView img) {
		// Shows a loading image while the bitmap loads; the callback then sets the bitmap on the
		// given view.
		asyncImageLoader.loadDrawable(img, R.drawable.none, R.drawable.framework_img_loading_90_90, url, true, 
                new AsyncImageLoader.ImageCallback() {  
                    public void imageLoaded(Bitmap imageDrawable) { 
                        img.setImageBitmap(imageDrawable);
                    }  
                });  
	}

	/**
	 * Holds the row's child views so that binding skips findViewById.
	 */
	static class ViewHolder {
		TextView tvTitle;
		TextView tvSummary;
		ImageView newsIcon;
		TextView tvTime;
	}
}
