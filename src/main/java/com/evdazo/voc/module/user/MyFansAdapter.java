/*
 * Binds a list of AttentionBean entries to list rows, each showing an avatar, nickname, city and
 * gender icon. setFansList replaces the whole list, and getCount, getItem and getView read
 * whatever list is current. getView reuses recycled rows through a ViewHolder kept in the row's
 * tag, then hands the avatar URL to AsyncImageLoader, whose callback sets the bitmap on that row's
 * ImageView.
 */
package com.evdazo.voc.module.user;

import android.content.Context;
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

public class MyFansAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Starts empty, so the count is zero before any list is set. The getter returns this same list
	 * object, and a null passed to setFansList makes getCount throw.
	 */
	private List<AttentionBean> fansList=new ArrayList<AttentionBean>();
	public MyFansAdapter(Context mContext) {
		this.mContext = mContext;
		inflater=LayoutInflater.from(mContext);
	}
	//异步加载图片
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	

	public List<AttentionBean> getFansList() {
		return fansList;
	}

	public void setFansList(List<AttentionBean> fansList) {
		this.fansList = fansList;
	}

	@Override
	public int getCount() {
		return fansList.size();
	}

	@Override
	public Object getItem(int position) {
		return fansList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id changes whenever entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and the child-view lookups happen only for a new row. A recycled row reuses
		// the holder stored in its tag.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.module_user_myfans_item, null);
			holder=new ViewHolder();
			holder.icon=(ImageView)convertView.findViewById(R.id.img_avatar);
			holder.cityName=(TextView)convertView.findViewById(R.id.tv_cityname);
			holder.userName=(TextView)convertView.findViewById(R.id.tv_singer);
			holder.gender=(ImageView)convertView.findViewById(R.id.img_gender);
			holder.rightBtn=(ImageView)convertView.findViewById(R.id.img_myfans_rightbtn);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		final AttentionBean bean = (AttentionBean)getItem(position);
		holder.cityName.setText(bean.getCity());
		holder.userName.setText(bean.getNickName());
		// The gender value is compared with the localized male label from resources. Any other
		// value, including null, shows the female icon.
		if (mContext.getResources().getString(R.string.sex_male).equals(bean.getGender())) {
			holder.gender.setImageResource(R.drawable.sex_male);
		} else {
			holder.gender.setImageResource(R.drawable.sex_female);
		}
		// Runs on every bind, recycled rows included, so the avatar is requested for whichever
		// entry the row now shows.
		loadImage(bean.getIconUrl(), holder.icon);
		return convertView;
	}
	
	private void loadImage(String url, final ImageView img) {
		// Both drawable arguments are the same default image. The callback writes the loaded
		// bitmap into the ImageView captured for this call.
		asyncImageLoader.loadDrawable(img, R.drawable.module_sing_list_default,
				R.drawable.module_sing_list_default, url, true, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable) {
						img.setImageBitmap(imageDrawable);
					}
				});
	}
	
	/**
	 * Holds a row's child views so that rebinding skips findViewById.
	 */
	class ViewHolder{
		ImageView icon;
		TextView userName;
		TextView cityName;
		ImageView gender;
		ImageView rightBtn;
	}
}
