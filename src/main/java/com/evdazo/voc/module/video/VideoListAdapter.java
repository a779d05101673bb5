/*
 * Binds a list of VideoListItem records to list rows, reusing row views through a ViewHolder tag,
 * and opens VideoPlayerUI when a row or its thumbnail area is tapped. The list must be given
 * through setVideoList before the view asks for rows, because getCount and getView read it
 * directly. Each row shows the title, the description, the add time cut to 16 characters, the
 * duration formatted by getTime and the play count, while loadImage fetches the thumbnail
 * asynchronously. Both click handlers write the chosen play URL into the shared static
 * Constants.INTERFACE_VIDEO_PLAYURL before starting the player.
 */
package com.evdazo.voc.module.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.utils.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<VideoListItem> videoList;
	private Context context;
	private int videoType = 0;
	protected int video_id;
	private AsyncImageLoader asyncImageLoader;

	public VideoListAdapter(Context context,int eidtDelVisibleFlag) {
		asyncImageLoader = new AsyncImageLoader(160,160);
		this.context = context;
		this.videoType = eidtDelVisibleFlag;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list reference as given and does not notify the adapter, so the caller
	 * has to trigger a refresh after replacing the list.
	 */
	public void setVideoList(List<VideoListItem> videoList) {
		this.videoList = videoList;
	}

	public List<VideoListItem> getVideoList() {
		return videoList;
	}

	@Override
	public int getCount() {
		// Throws NullPointerException if setVideoList has not been called yet.
		return videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated and its children are looked up once; a recycled row gets its
		// holder back from the tag instead of calling findViewById again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.module_video_list_item,
					null);
			
			holder.videoIcon = (ImageView) convertView.findViewById(R.id.video_jietu);
			holder.videoTitle = (TextView) convertView.findViewById(R.id.video_name);
			holder.videoAddTime = (TextView) convertView.findViewById(R.id.video_addTime);
			holder.videoDescription = (TextView) convertView.findViewById(R.id.video_description);
			holder.videoDuration = (TextView) convertView.findViewById(R.id.video_duration);
			holder.videoCount = (TextView) convertView.findViewById(R.id.video_playcount);
			holder.playBtn = (RelativeLayout) convertView.findViewById(R.id.jietu_bg);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.videoTitle.setText(videoList.get(position).getTitle());
		
		String timeStr = videoList.get(position).getAddTime();
		String desStr = videoList.get(position).getDescription();
		
		holder.videoDescription.setText(desStr);
		
		int duration = videoList.get(position).getDuration();
		holder.videoAddTime.setText(getShowTime(timeStr));
		holder.videoDuration.setText(getTime(duration));
		
		String count = videoList.get(position).getPalycount();
		holder.videoCount.setText(count);
		
		String imageUrl = videoList.get(position).getThumbNail();
		loadImage(imageUrl, holder.videoIcon);
		
		// Listeners are set again on every bind, so a recycled row opens the item at its current
		// position, not the one it was created for.
		holder.playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//在线播放，传入边下边播的地址
				Constants.INTERFACE_VIDEO_PLAYURL = videoList.get(position).getVodUrl();
				// The player gets a one-entry playlist holding the play URL with index 0 selected,
				// plus the duration, the title and the same URL as play_url.
				Intent intent = new Intent();
				ArrayList<String> playlist = new ArrayList<String>();
				playlist.add(Constants.INTERFACE_VIDEO_PLAYURL);
				intent.putExtra("selected", 0);
				intent.putExtra("playlist", playlist);
				intent.putExtra("duration", videoList.get(position).getDuration());
				intent.putExtra("title", videoList.get(position).getTitle());
				intent.putExtra("play_url", videoList.get(position).getVodUrl());
				intent.setClass(context, VideoPlayerUI.class);
				context.startActivity(intent);
				//统计该点击事件
				Engine.addStatisticsCount(videoList.get(position).getvId()+"",10);
			}
		});
		
		// Tapping elsewhere on the row opens the same player with the same extras plus the
		// thumbnail URL under url, but adds no statistics count.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Constants.INTERFACE_VIDEO_PLAYURL = videoList.get(position).getVodUrl();
				Intent intent = new Intent();
				ArrayList<String> playlist = new ArrayList<String>();
				playlist.add(Constants.INTERFACE_VIDEO_PLAYURL);
				intent.putExtra("selected", 0);
				intent.putExtra("playlist", playlist);
				intent.putExtra("duration", videoList.get(position).getDuration());
				intent.putExtra("title", videoList.get(position).getTitle());
				intent.putExtra("play_url", videoList.get(position).getVodUrl());
				intent.putExtra("url", videoList.get(position).getThumbNail());
				intent.setClass(context, VideoPlayerUI.class);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * The same loading drawable is passed for both resource arguments, and the callback puts the
	 * loaded bitmap into the ImageView it was given.
	 */
	private void loadImage(String url, final ImageView img) {
		asyncImageLoader.loadDrawable(img, R.drawable.framework_img_loading_430_330,R.drawable.framework_img_loading_430_330,url, true, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable) {
				img.setImageBitmap(imageDrawable);
			}
		});
	}

	static class ViewHolder {
		ImageView videoIcon;
		TextView videoTitle;
		TextView videoAddTime;
		TextView videoDescription;
		TextView videoDuration;
		TextView videoCount;
		TextView videoSize;
		ImageView deleteBtn;
		ImageView editBtn;
		RelativeLayout playBtn;
	}

	/**
	 * Under an hour gives mm:ss, otherwise hh:mm:ss; for example 125 gives "02:05", and 3725 gives
	 * hour 1, minute 2, second 5, "01:02:05".
	 */
	private String getTime(int second) {
		int minute = 0, hour = 0;
		String strtime = "";
		if (second < 3600) {
			second = second % 3600;
			minute = second / 60;
			second = second % 60;
			strtime = padTwoDigits(minute) + ":" + padTwoDigits(second);
		} else {
			hour = second / 3600;
			minute = second % 3600 / 60;
			second = second % 3600 % 60;
			strtime = padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":"
					+ padTwoDigits(second);
		}
		return strtime;
	}

	/**
	 * Prefixes a zero only below 10, so 7 becomes "07" and 42 stays "42".
	 */
	String padTwoDigits(int s) {
		if (s < 10) {
			return "0" + String.valueOf(s);
		} else {
			return String.valueOf(s);
		}
	}
	
	/**
	 * Keeps the first 16 characters; a shorter string makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	private String getShowTime(String originalTime){
		return originalTime.substring(0,16);
	}

}
