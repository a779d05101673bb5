/*
 * Feeds the search result ListView. The activity fills mUserList through getUserList and then
 * calls notifyDataSetChanged. getView recycles rows through a ViewHolder, loads each avatar
 * asynchronously and picks a gender icon from the gender text. A click on a row reads the position
 * stored in its holder and opens HomePage with that user's accountId.
 */
package com.evdazo.voc.module.user;

import android.app.Activity;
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

public class UserSearchAdapter extends BaseAdapter {
	private Activity mContext;
	/**
	 * The live backing list: it is changed from outside through getUserList, so every change must
	 * be followed by notifyDataSetChanged on the UI thread.
	 */
	private List<UserSearchListBean> mUserList = new ArrayList<UserSearchListBean>();
	private LayoutInflater inflater;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	public UserSearchAdapter(Activity context){  
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}
	
	public List<UserSearchListBean> getUserList() {
		return mUserList;
	}
	
	@Override
	public int getCount() {
		return mUserList.size();
	}

	@Override
	public UserSearchListBean getItem(int position) {
		return mUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable across searches.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserSearchListBean bean = getItem(position);
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.module_user_search_item,
					null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.img_avatar);
			holder.userNameTextView = (TextView) convertView.findViewById(R.id.username_textView);
			holder.signatureTextView = (TextView) convertView
					.findViewById(R.id.signature_textView);
			holder.gender = (ImageView) convertView.findViewById(R.id.img_gender);
			convertView.setTag(holder);
			// The listener is attached once, when a row is first inflated. Recycled rows keep it,
			// which is why it reads holder.position, reset on every bind, instead of capturing a
			// position.
			convertView.setOnClickListener(mOnItemClickListener);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		loadImage(bean.getIconUrl(), holder.icon);
		holder.userNameTextView.setText(bean.getNickname());
		holder.signatureTextView.setText(bean.getSignature());
		// Only the exact texts 男 and 女 get an icon; any other value clears the icon, so a recycled
		// row never keeps the previous user's symbol.
		if ("男".equals(bean.getGender())) {
			holder.gender.setImageResource(R.drawable.sex_male);
		} else if ("女".equals(bean.getGender())) {
			holder.gender.setImageResource(R.drawable.sex_female);
		} else {
			holder.gender.setImageBitmap(null);
		}
		
		holder.position = position;
		return convertView;
	}
	
	private void loadImage(String url,final ImageView img){
		// The same default drawable is passed for both placeholder arguments, and the callback
		// puts the loaded bitmap on the row's ImageView.
		asyncImageLoader.loadDrawable(img,
				R.drawable.module_sing_list_default,
				R.drawable.module_sing_list_default, url, true,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable) {
						img.setImageBitmap(imageDrawable);
					}
				});
	}
	
	class ViewHolder{
		ImageView icon,gender;
		TextView userNameTextView;
		TextView signatureTextView;
		int position;
	}
	
	private View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			// getItem throws IndexOutOfBoundsException if the list shrank after this row was bound
			// and the adapter was not notified.
			selectUser(getItem(viewHolder.position));
		}
	};
	/**
	 * 选择用户，打开其个人主页
	 */
	public void selectUser(UserSearchListBean user) {
		Intent intent = new Intent(mContext, HomePage.class);
		// The account id is turned into text with String.valueOf before it goes into the extra
		// HomePage reads as accountId.
		intent.putExtra("accountId", String.valueOf(user.getAccountId()));
		mContext.startActivity(intent);
	}
}
