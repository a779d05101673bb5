/*
 * Feeds a ListView with RankListBean rows, each showing the rank name, the entry count and an icon
 * loaded in the background. Rows are recycled through a ViewHolder kept in the view's tag. Every
 * bind attaches the click handler again, so a reused row opens the bean it now shows.
 */
package com.evdazo.voc.module.rank;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.voc.R;
import com.evdazo.voc.utils.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the rank lists. A row opens its RankDetailPage with rankId, rankName and desUrl.
 */
public class RankListAdapter extends BaseAdapter {
	private List<RankListBean> rankList = new ArrayList<RankListBean>();
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * One loader is shared by every row of this adapter.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public RankListAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the given list object itself. The ListView shows the new rows only after
	 * notifyDataSetChanged, which this setter does not call.
	 */
	public void setRankList(List<RankListBean> rankList) {
		this.rankList = rankList;
	}

	public int getCount() {
		return rankList.size();
	}

	public Object getItem(int position) {
		return rankList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when the ListView has no recycled view to offer. Otherwise the
		// holder stored in the tag spares the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.module_rank_homepage_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_rank_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_title);
			holder.count = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final RankListBean bean = rankList.get(position);
		holder.name.setText(bean.getRankName());
		// The count gets a fixed suffix, so an enterCount of 12 shows as "12人参加".
		holder.count.setText(bean.getEnterCount() + "人参加");
		final ImageView img = holder.icon;
		asyncImageLoader.loadDrawable(img, R.drawable.list_icon, R.drawable.list_icon, bean.getIconUrl(), true,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable) {
						img.setImageBitmap(imageDrawable);
					}
				});
		// Set on every bind, not only when the row is inflated, because a recycled row must open
		// the bean at its new position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RankDetailPage.class);
				intent.putExtra("rankId", bean.getRankId());
				intent.putExtra("rankName", bean.getRankName());
				intent.putExtra("desUrl", bean.getDesUrl());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView count;
	}
}
