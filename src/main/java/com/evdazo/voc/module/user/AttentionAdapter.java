/*
 * Binds AttentionBean rows for the followed-accounts list: each row shows nickname, city, a gender
 * icon and an asynchronously loaded avatar. After setAttentionList it reads the list object the
 * caller passed, so changes to that list show after notifyDataSetChanged.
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

/**
 * 我的关注页面 AttentionAdapter 
 */
public class AttentionAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount is 0 before any data is set.
	 */
	private List<AttentionBean> attentionList = new ArrayList<AttentionBean>();
	private Context mContext;
	private LayoutInflater inflater;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public AttentionAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	public List<AttentionBean> getAttentionList() {
		return attentionList;
	}

	public void setAttentionList(List<AttentionBean> attentionList) {
		this.attentionList = attentionList;
	}

	public int getCount() {
		return attentionList.size();
	}

	public Object getItem(int position) {
		return attentionList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are inflated once and reused through the ViewHolder stored in the tag. Nickname, city
	 * and gender icon are set on every call, so a reused row shows the current bean.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.module_user_attention_item,
					null);

			holder = new ViewHolder();

			holder.singer = (TextView) convertView.findViewById(R.id.tv_singer);
			holder.address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.gender = (ImageView) convertView.findViewById(R.id.iv_gender);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_avatar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AttentionBean bean = (AttentionBean) getItem(position);
		holder.singer.setText(bean.getNickName());
		holder.address.setText(bean.getCity());
		String gender = bean.getGender();
		// Only a gender equal to the sex_male string resource shows the male icon. Any other
		// value, including null, shows the female icon.
		if(mContext.getResources().getString(R.string.sex_male).equals(gender)) {
			holder.gender.setImageResource(R.drawable.sex_male);
		}else {
			holder.gender.setImageResource(R.drawable.sex_female);
		}
		this.loadImage(bean.getIconUrl(),holder.icon);
		
		return convertView;
	}
	
	/**
	 * 加载图片
	 * 
	 * @param url
	 *            图片URL
	 * @param img
	 *            配置显示图片的对象
	 */
	private void loadImage(String url,final ImageView img) {
		// Passes list_icon for both drawable arguments. The callback sets the delivered bitmap on
		// this row's image view.
		asyncImageLoader.loadDrawable(img,R.drawable.list_icon,R.drawable.list_icon, url, true,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable) {
						img.setImageBitmap(imageDrawable);
					}
		});
	}
	
    class ViewHolder {
    	TextView singer;
    	TextView address;
    	ImageView gender;
    	ImageView icon;
    }
}
