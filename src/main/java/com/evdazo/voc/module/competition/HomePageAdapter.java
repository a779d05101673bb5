/*
 * Feeds a list widget with HomePageBean rows, each drawn as a square cell a quarter of the screen
 * wide. getView inflates the item layout only for fresh views and caches the children in a
 * ViewHolder kept in the view's tag. The two-argument constructor turns on icon mode, where each
 * icon is fetched through AsyncImageLoader and the work name is hidden. Callers fill the data with
 * setWorksList or addMoreData and then call notifyDataSetChanged themselves.
 */
package com.evdazo.voc.module.competition;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.R;
import com.evdazo.voc.module.sing.PlayActivity;
import com.evdazo.voc.utils.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomePageAdapter extends BaseAdapter {
	private Handler mHandler = new Handler();
	/**
	 * Kept only for callers through the getter and setter; nothing in this adapter reads index or
	 * num.
	 */
	private int index = 0;
	private int num;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	private BaseActivity mContext;
	private List<HomePageBean> works = new ArrayList<HomePageBean>();
	private int screenWidth;
	/**
	 * Only the two-argument constructor sets this true, and nothing changes it afterwards.
	 */
	private boolean isShowImg = false;
	
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(480, 240);
	
	public HomePageAdapter(BaseActivity context, int screenWidth) {
		this.mContext = context;
		this.screenWidth = screenWidth;
		isShowImg = true;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Stores index and leaves isShowImg false, so getView neither loads icons nor hides the
	 * work-name text.
	 */
	public HomePageAdapter(BaseActivity context, int screenWidth, int index) {
		this.mContext = context;
		this.screenWidth = screenWidth;
		this.index = index;
		inflater = LayoutInflater.from(context);
	}

	
	public List<HomePageBean> getWorksList() {
		return works;
	}

	/**
	 * Keeps the given list itself rather than a copy, so later addMoreData calls append into the
	 * caller's list; a null list makes getCount throw.
	 */
	public void setWorksList(List<HomePageBean> works) {
		this.works = works;
	}
	
	/**
	 * Appends in order to the current list; the list is not redrawn until the caller calls
	 * notifyDataSetChanged.
	 */
	public void addMoreData(List<HomePageBean> beans) {
		for (HomePageBean b : beans) {
			works.add(b);
		}
	}
	
	@Override
	public int getCount() {
		return works.size();
	}

	@Override
	public Object getItem(int position) {
		return works.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	LayoutInflater inflater;
	static class ViewHolder {
		LinearLayout llReverse;
		TextView tvUserName;
		TextView tvContent;
		
		LinearLayout mContainer;
		FrameLayout flContent;
		ImageView icon;
		TextView tvWorkName;
		LinearLayout llContent;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			// A fresh view is inflated once and its children cached in a ViewHolder stored as its
			// tag; a recycled view gets that holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.module_competition_homepage_item, null);
				holder.mContainer = (LinearLayout) convertView.findViewById(R.id.container);
				holder.flContent = (FrameLayout) convertView.findViewById(R.id.fl_content);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_icon);
				holder.tvWorkName = (TextView) convertView.findViewById(R.id.tv_item_workname);
				holder.llReverse = (LinearLayout) convertView.findViewById(R.id.reverse_ll);
				holder.tvUserName = (TextView) convertView.findViewById(R.id.reverse_tv_username);
				holder.tvContent = (TextView) convertView.findViewById(R.id.reverse_tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Tags the container with the row's position on every bind, so a recycled view always
			// carries its current position.
			holder.mContainer.setTag(Integer.valueOf(position));
			
			if (works != null && works.size() > 0) {
				holder.flContent.setVisibility(View.VISIBLE);
				holder.llReverse.setVisibility(View.GONE);
				
				// Cells are square at a quarter of the screen width, e.g. a 720 px wide screen
				// gives 180 by 180.
				int imgWidth = screenWidth / 4;
				ViewGroup.LayoutParams paraLL = holder.mContainer.getLayoutParams();
				paraLL.height = imgWidth;
				paraLL.width = imgWidth;
                holder.mContainer.setLayoutParams(paraLL);
				
				HomePageBean bean = works.get(position);

				if (isShowImg) {
					holder.icon.setPadding(5, 2, 5, 2);
					loadImage(bean.getIconUrl(), holder.icon);
					holder.tvWorkName.setVisibility(View.GONE);
				}
				// Set on every bind, even while hidden, so a recycled cell never keeps an earlier
				// item's name.
				holder.tvWorkName.setText(bean.getWorksName());
				
				
				
				holder.tvUserName.setText(bean.getNickName());
				holder.tvContent.setText(bean.getSignature());
			}
		} catch (Exception e) {
			// A failure while binding is only printed, and the view is returned as far as it got
			// bound.
			e.printStackTrace();
		}
		return convertView;
	}
	
	private void startPlayPage(int position){
		Intent intent=new Intent(mContext,PlayActivity.class);
		intent.putExtra("accountId", works.get(position).getAccountId());
		intent.putExtra("worksId", works.get(position).getWorksId());
		mContext.startActivity(intent);
	}

	private void loadImage(String url, final ImageView img) {
		asyncImageLoader.loadDrawable(img, R.drawable.none, R.drawable.none, url, true, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Bitmap imageDrawable) {
				img.setImageBitmap(imageDrawable);
			}
		});
	}
	
}
