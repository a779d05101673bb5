/*
 * Backs a list of favorite works, where each row shows the work's icon, the work name, the
 * singer's nickname, a gender icon and a cancel button. Each row view is inflated once, and its
 * child views are cached in a ViewHolder kept in the view's tag. A cancel click posts
 * CANCLE_FAVORITES_WORKS to the owning Favorites screen's handler and stores the work id on that
 * screen. A row click opens PlayActivity with the favorite's account and work ids.
 */
package com.evdazo.voc.module.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.voc.R;
import com.evdazo.voc.module.sing.PlayActivity;
import com.evdazo.voc.utils.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FavoritesAdapter extends BaseAdapter {

	/**
	 * The owning screen serves as the Context for inflation and intents, and it receives the
	 * cancel message and the chosen work id.
	 */
	private Favorites mContext;

	private LayoutInflater inflater;

	// 收藏集合
	private List<FavoriteBean> favoritesList = new ArrayList<FavoriteBean>();

	/**
	 * One loader is shared by all rows.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public FavoritesAdapter(Favorites context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	public List<FavoriteBean> getFavoritesList() {
		return favoritesList;
	}

	/**
	 * Keeps the caller's list object itself, so later changes made through either reference show
	 * up in getCount and getView.
	 */
	public void setFavoritesList(List<FavoriteBean> favoritesList) {
		this.favoritesList = favoritesList;
	}

	@Override
	public int getCount() {
		return favoritesList.size();
	}

	@Override
	public Object getItem(int position) {
		return favoritesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a different favorite once the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final FavoriteBean bean = (FavoriteBean) getItem(position);
		// Child views are looked up only when a new row is inflated; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.module_user_myfavorites_item,
					null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.img_avatar);
			holder.musicName = (TextView) convertView
					.findViewById(R.id.tv_musicname);
			holder.userName = (TextView) convertView.findViewById(R.id.tv_singer);
			holder.gender = (ImageView) convertView.findViewById(R.id.img_gender);
			holder.cancelBtn = (ImageButton) convertView
					.findViewById(R.id.ib_cancelfavorites);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The default drawable shows until the loader delivers the bitmap for this URL.
		loadImage(bean.getIconUrl(),holder.icon);
		holder.musicName.setText(bean.getWorksName());
		holder.userName.setText(bean.getNickName());
		// Only the two exact gender strings set an image; any other value leaves the gender view
		// untouched.
		if (bean.getGender().equals("男")) {
			holder.gender.setImageResource(R.drawable.sex_male);
		} else if (bean.getGender().equals("女")) {
			holder.gender.setImageResource(R.drawable.sex_female);
		}
		// Listeners are set again on every bind so that a recycled row acts on its current bean,
		// not the one it showed before.
		holder.cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 发送消息 打开弹出框提示是否取消收藏
				mContext.getmHandle().sendEmptyMessage(UserConstants.CANCLE_FAVORITES_WORKS);
				// The work id goes onto the screen together with the message, so the handler for
				// CANCLE_FAVORITES_WORKS can read which work was chosen.
				mContext.setWorksId(bean.getWorksId());
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A failure while starting PlayActivity is printed and swallowed, so the click
				// then does nothing.
				try {
					Intent intent = new Intent(mContext, PlayActivity.class);
					intent.putExtra("accountId", bean.getAccountId());
					intent.putExtra("worksId", bean.getWorksId());
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}

	// 加载图片
	private void loadImage(String url, final ImageView img) {
		// When the loader reports a bitmap, the callback puts it on the ImageView that was passed
		// to this call.
		asyncImageLoader.loadDrawable(img,
				R.drawable.module_sing_list_default,R.drawable.module_sing_list_default , url, true, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable) {
						img.setImageBitmap(imageDrawable);
					}
				});
	}

	/**
	 * Caches the row's child views so getView can skip repeated findViewById calls.
	 */
	class ViewHolder {
		ImageView icon; // 图标

		TextView musicName; // 作品名

		TextView userName; // 用户名

		ImageView gender; // 性别

		ImageButton cancelBtn; // 取消收藏按钮

	}
}
