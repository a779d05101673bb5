/*
 * Fills a list with SongItem rows, each showing a picture, the song name, the singer name with a
 * gender icon, and a button. Row views are reused through a ViewHolder stored as the view's tag,
 * and pictures load asynchronously. Tapping the button starts RecordActivity from the HomePage for
 * a result, with the song passed in a Bundle. The list is held by reference, so rows change only
 * when the caller edits that list and notifies the adapter.
 */
package com.evdazo.voc.module.sing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.voc.R;
import com.evdazo.voc.utils.AsyncImageLoader;

import java.util.List;

/**
 * 自定义适配器---亿点
 */
public class YidianAdapter extends BaseAdapter {

	private  HomePage context;

	/** 数据源 */
	private List<SongItem> beanList;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public YidianAdapter(HomePage context, List<SongItem> beanList) {
		this.context = context;
		this.beanList = beanList;
	}

	@Override
	public int getCount() {
		return beanList.size();
	}

	@Override
	public Object getItem(int position) {
		return beanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SongItem bean = beanList.get(position);

		ViewHolder viewHolder = null;
		// 将listview_item布局转换成View对象（相当于实例化）
		if (convertView == null) {
			// A row is inflated only when no recycled view is supplied; otherwise the stored
			// holder spares repeated findViewById lookups.
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);

			convertView = inflater.inflate(
					R.layout.module_sing_yidian_listitem, null);
			
			viewHolder.iv_songPic = (ImageView) convertView
					.findViewById(R.id.songimage);
			viewHolder.tv_songName = (TextView) convertView
					.findViewById(R.id.songName);
			viewHolder.tv_singerName = (TextView) convertView
					.findViewById(R.id.singerName);
			viewHolder.downloadBtn = (Button) convertView
					.findViewById(R.id.download);

			convertView.setTag(viewHolder); // 将ViewHolder存储在View中
		} else {
			viewHolder = (ViewHolder) convertView.getTag(); // 重获取ViewHolder
		}

		viewHolder.tv_songName.setText(bean.getSongName());
		viewHolder.tv_singerName.setText(bean.getSingerName());
		// Only the exact value "男" selects the male icon; any other value, including an empty
		// string, gets the female icon. setBounds is needed because setCompoundDrawables draws a
		// drawable at its current bounds, which start empty.
		if(bean.getGender().equals("男")){
			Drawable d = context.getResources().getDrawable(R.drawable.module_sing_gender_male);  
			d.setBounds(0,0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			viewHolder.tv_singerName.setCompoundDrawables(null, null, d, null);
		}else{
			Drawable d = context.getResources().getDrawable(R.drawable.module_sing_gender_female);  
			d.setBounds(0,0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			viewHolder.tv_singerName.setCompoundDrawables(null, null, d, null);
		}
		
		// The listener is replaced on every bind, so a recycled row's button opens the song it now
		// shows, not the one it was first built for.
		viewHolder.downloadBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoRecordActivity(bean);
			}
		});
		// Registration is repeated on every bind, recycled views included.
		context.registerForContextMenu(convertView);
		loadImage(bean.getSongPicUrlStr(), viewHolder.iv_songPic);

		return convertView;
	}

	class ViewHolder {
		TextView tv_songName;
		TextView tv_singerName;
		Button downloadBtn;
		ImageView iv_songPic;
	}

	private void loadImage(String imgurl, final ImageView img) {
		// Hands the URL and two drawable resources to AsyncImageLoader; the callback sets the
		// loaded bitmap on the ImageView passed in.
		asyncImageLoader.loadDrawable(img,R.drawable.list_icon,R.drawable.framework_img_loading_110_110,imgurl,true,new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable) {
				img.setImageBitmap(imageDrawable);
			}
		});
	}


	/**
	 * 跳转到录制页面
	 */
	
	protected void gotoRecordActivity(final SongItem item){
		// The song goes in as a Serializable under the key "song", and the activity is started for
		// a result with request code 0.
		Intent intent = new Intent();
		intent.setClass(context, RecordActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("song", item);
		intent.putExtras(b);
		context.startActivityForResult(intent, 0);
		
	}
}
