/*
 * Shows a list of users as avatars with shortened nicknames; tapping one opens that user's
 * HomePage by account id. Each cell inflates module_sing_play_bottom_img once and caches its views
 * in a ViewHolder tag. getView then binds the name, avatar and click listener on every call. The
 * list can be given to the constructor or replaced with setWorksList; the adapter keeps the
 * caller's list object itself rather than a copy.
 */
package com.evdazo.voc.module.sing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.voc.R;
import com.evdazo.voc.module.user.HomePage;

import java.util.ArrayList;
import java.util.List;

public class PlayBottomImgAdapter extends BaseAdapter {
	private Context mContext;

	private List<VotedUserBean> worksList = new ArrayList<VotedUserBean>();

	private LayoutInflater inflater;

	private int position;

	public PlayBottomImgAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	public PlayBottomImgAdapter(Context context, List<VotedUserBean> list) {
		mContext = context;
		worksList = list;
		inflater = LayoutInflater.from(mContext);
	}

	public List<VotedUserBean> getWorksList() {
		return worksList;
	}

	public void setWorksList(List<VotedUserBean> worksList) {
		this.worksList = worksList;
	}

	public int getCount() {
		return worksList.size();
	}

	public Object getItem(int position) {
		return worksList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only for a newly inflated cell; recycled cells take them from the
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.module_sing_play_bottom_img,
					null);
			holder = new ViewHolder();

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.gallery_img);
			holder.textView = (TextView) convertView.findViewById(R.id.tv_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String nickeName = worksList.get(position).getNickName();
		// Names of up to five characters are shown whole. Longer ones keep the first three
		// characters plus "...", so "abcdef" becomes "abc...".
		if (nickeName.length() <= 5) {
			holder.textView.setText(nickeName);
		} else {
			holder.textView.setText(nickeName.substring(0, 3) + "...");
		}
		// list_icon serves as both the loading stub and the empty-URL image, with memory and disk
		// caching on.
		DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
		b.cacheInMemory().cacheOnDisc().build();
		b.showStubImage(R.drawable.list_icon);
		b.showImageForEmptyUri(R.drawable.list_icon);
		DisplayImageOptions imageOptions = b.build();
		ImageLoader.getInstance().displayImage(
				worksList.get(position).getIconUrl(), holder.imageView,
				imageOptions);
		// The listener is set on each bind, so a recycled cell opens the account of the row it now
		// shows, not the one it was created for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HomePage.start(mContext, worksList.get(position)
						.getAccountId());
			}
		});
		return convertView;
	}

	/**
	 * Holds the cell's name and avatar views so they are found only once per inflated cell.
	 */
	class ViewHolder {
		TextView textView;
		ImageView imageView;
	}
}
