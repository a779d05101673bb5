/*
 * Feeds a user's home page list with one row per music work. Each row shows the owner's avatar,
 * the work name, the time, listen and vote counts, a contest mark with a recommend button, and up
 * to three comment previews. Rows reuse a ViewHolder kept in the view's tag. The adapter casts its
 * context to HomePage when a flagged entry and user info are present, so the host must be a
 * HomePage in that case. The comments field is shared: getView sets it to the current row's
 * comments just before the showComment helpers read it.
 */
package com.evdazo.voc.module.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.module.sing.PlayActivity;
import com.evdazo.voc.utils.AsyncImageLoader;
import com.evdazo.voc.utils.DateTimeUtil;
import com.evdazo.voc.utils.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomePageAdapter extends BaseAdapter {
	/**
	 * This account id is sent to PlayActivity for every row, whatever the row's work.
	 */
	private String accountid;
	//音乐作品
	private List<MusicItem> items = new ArrayList<MusicItem>();
	//评论
	private List<MusicItem.Comments> comments = new ArrayList<MusicItem.Comments>();
	//用户信息
	private UserInfoItem userInfo = new UserInfoItem();
	private Context mContext;
	private LayoutInflater infalter;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader(480, 240);

	
	public HomePageAdapter(Context context,String accountid) {
		this.accountid = accountid;
		mContext = context;
		infalter = LayoutInflater.from(mContext);
	}

	/**
	 * Appends the given items in order without removing duplicates, and returns the adapter's own
	 * backing list.
	 */
	List<MusicItem> addMoreItems(List<MusicItem> beans) {
		for (MusicItem bean : beans) {
			items.add(bean);
		}
		return items;
	}

	/**
	 * Returns its argument unchanged and stores nothing.
	 */
	@SuppressWarnings("unused")
	private UserInfoItem addMoreUserInfoItem(UserInfoItem userInfo) {
		return userInfo;
	}

	public List<MusicItem> getItems() {
		return items;
	}

	/**
	 * Keeps the caller's list object, so the caller and the adapter share it from then on.
	 */
	public void setItems(List<MusicItem> items) {
		this.items = items;
	}

	public List<MusicItem.Comments> getComments() {
		return comments;
	}

	public void setComments(List<MusicItem.Comments> comments) {
		this.comments = comments;
	}

	public UserInfoItem getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoItem userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Any exception during binding is printed, and the partly bound view is returned as it is.
		try {
			// The row click and the comment click both fill this one Intent, so extras put on it
			// by one click are still there for the other.
			final Intent intent = new Intent();
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = infalter.inflate(
						R.layout.module_user_homepage_musics, null);
				holder.musicIcon = (ImageView) convertView
						.findViewById(R.id.img_music_icon);
				holder.joinIcon = (ImageView) convertView
						.findViewById(R.id.img_join_icon);

				holder.rlworks = (RelativeLayout) convertView
						.findViewById(R.id.rl_music_msg);
				holder.musicName = (TextView) convertView
						.findViewById(R.id.tv_music_name);

				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.listened = (TextView) convertView
						.findViewById(R.id.tv_user_listened);
				holder.supported = (TextView) convertView
						.findViewById(R.id.tv_user_surport);
				holder.llcmts = (LinearLayout) convertView
						.findViewById(R.id.ll_comments);

				holder.ll_c1 = (LinearLayout) convertView
						.findViewById(R.id.ll_c1);
				holder.cName1 = (TextView) convertView
						.findViewById(R.id.tv_cmter_name1);
				holder.cContent1 = (TextView) convertView
						.findViewById(R.id.tv_comment1);

				holder.ll_c2 = (LinearLayout) convertView
						.findViewById(R.id.ll_c2);
				holder.cName2 = (TextView) convertView
						.findViewById(R.id.tv_cmter_name2);
				holder.cContent2 = (TextView) convertView
						.findViewById(R.id.tv_comment2);

				holder.ll_c3 = (LinearLayout) convertView
						.findViewById(R.id.ll_c3);
				holder.cName3 = (TextView) convertView
						.findViewById(R.id.tv_cmter_name3);
				holder.cContent3 = (TextView) convertView
						.findViewById(R.id.tv_comment3);

				holder.ll_more = (LinearLayout) convertView
						.findViewById(R.id.ll_more);
				holder.cNum = (TextView) convertView.findViewById(R.id.tv_num);
				holder.btnRecommend = (Button) convertView.findViewById(R.id.btn_recommend);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MusicItem musicItem = items.get(position);
			// The avatar is the profile owner's icon, the same for every row, not a per-work
			// image.
			if (userInfo != null) {
				loadImage(userInfo.getIconUrl(), holder.musicIcon);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					intent.setClass(mContext, PlayActivity.class);
					intent.putExtra("worksId",
							String.valueOf(musicItem.getWorksid()));
					intent.putExtra("accountId", accountid);
					mContext.startActivity(intent);
				}

			});
			// Returning false leaves the long press unconsumed.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
			holder.musicName.setText(items.get(position).getworksName());
			// Parses the stored time and formats it again without the year.
			Date date = DateTimeUtil.getDataBydateStr("yyyy-MM-dd HH:mm", musicItem.getTime());
			String time = DateTimeUtil.dateToString("MM-dd HH:mm", date);
			holder.time.setText(time);
			holder.listened.setText("" + musicItem.getListenedcount());
			holder.supported.setText("" + musicItem.getVoted());
			// The entry flag controls both the contest icon and the recommend button; with no user
			// info, the button is hidden.
			if (items.get(position).isEntryflag()) {
				holder.joinIcon.setVisibility(View.VISIBLE);
				if(userInfo != null){
					holder.btnRecommend.setVisibility(View.VISIBLE);
					String imgUrl = userInfo.getIconUrl();
					// With an avatar URL, the button's label is also passed to HomePage.setType
					// and a click opens the tip dialog for this work and account. Without one, a
					// click posts RECOMMEND_ON_CLICK and sets the prompt text.
					if(!StringUtil.isNullOrEmpty(imgUrl)){
						// The wording for the user's own profile is chosen when Constants.userId
						// equals the profile's account id.
						if(Constants.userId.equals(userInfo.getAccountId())){
							holder.btnRecommend.setText(mContext.getString(R.string.self_recommend));
							((HomePage)mContext).setType(mContext.getString(R.string.self_recommend));
						}else{
							holder.btnRecommend.setText(mContext.getString(R.string.user_recommend));
							((HomePage)mContext).setType(mContext.getString(R.string.user_recommend));
						}
						
						holder.btnRecommend.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								((HomePage)mContext).showTipDialog(musicItem.getWorksid()+"",userInfo.getAccountId());
							}
						});
					}else{
						holder.btnRecommend.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								((HomePage)mContext).getmHandle().sendEmptyMessage(UserConstants.RECOMMEND_ON_CLICK);
								// The self or other prompt is chosen when the click happens, using
								// the user info current at that moment.
								if(Constants.userId.equals(userInfo.getAccountId())){
									((HomePage)mContext).setContent(mContext.getString(R.string.self_recommend_prompt));
								}else{
									((HomePage)mContext).setContent(mContext.getString(R.string.user_recommend_prompt));
								}
							}
						});
						if(Constants.userId.equals(userInfo.getAccountId())){
							holder.btnRecommend.setText(mContext.getString(R.string.self_recommend));
						}else{
							holder.btnRecommend.setText(mContext.getString(R.string.user_recommend));
						}
						
					}
					
				}else{
					holder.btnRecommend.setVisibility(View.GONE);
				}
			} else {
				holder.joinIcon.setVisibility(View.GONE);
				holder.btnRecommend.setVisibility(View.GONE);
			}

			// Must run before the showComment helpers, which index this field rather than the
			// row's item.
			comments = items.get(position).getCommentsList();
			if (comments != null && comments.size() > 0) {
				holder.llcmts.setVisibility(View.VISIBLE);				
				// The number of previews follows the item's comment count, not the list size. For
				// example, a count of 2 runs helpers 1 and 2, which show rows 1 and 2 and hide row
				// 3 and the "more" row. A count of 5 shows all three rows and the "more" row with
				// the number 5.
				int length = musicItem.getCommentcount();
				if (length == 1) {
					showComment1(holder);
				} else if (length == 2) {
					showComment1(holder);
					showComment2(holder);
				} else if (length == 3) {
					showComment1(holder);
					showComment2(holder);
					showComment3(holder);
				} else if (length > 3) {
					showComment1(holder);
					showComment2(holder);
					showComment3(holder);
					// Set after showComment3, which hides the "more" row.
					holder.ll_more.setVisibility(View.VISIBLE);
					holder.cNum.setText("查看全部" + length + "条评论");
				}
				// Clicking the comment block opens CommentPage for this row's work.
				holder.llcmts.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						intent.putExtra("worksId", String.valueOf(items
								.get(position).getWorksid()));
						intent.setClass(mContext, CommentPage.class);
						mContext.startActivity(intent);
					}

				});
			} else {
				// With no comments, the whole block and the "more" row are hidden.
				holder.llcmts.setVisibility(View.GONE);
				holder.ll_more.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Shows the third preview from comments index 2 and hides the "more" row; getView shows that
	 * row again afterwards when needed.
	 */
	private void showComment3(ViewHolder holder) {
		try {
			holder.ll_c3.setVisibility(View.VISIBLE);

			holder.ll_more.setVisibility(View.GONE);
			String nickName = comments.get(2).getNickName();
			// Names of 8 or more characters are cut to their first 7 plus "..." (a 10-character
			// name shows 7 characters and the dots), while shorter names show in full.
			if (nickName.length() < 8) {
				holder.cName3.setText(nickName);
			} else {
				holder.cName3.setText(nickName.substring(0, 7) + "...");
			}
			holder.cContent3.setText(comments.get(2).getContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the second preview from index 1 and hides everything after it, so it must run after
	 * showComment1 and before showComment3.
	 */
	private void showComment2(ViewHolder holder) {
		try {
			holder.ll_c2.setVisibility(View.VISIBLE);

			holder.ll_c3.setVisibility(View.GONE);
			holder.ll_more.setVisibility(View.GONE);
			String nickName = comments.get(1).getNickName();
			if (nickName.length() < 8) {
				holder.cName2.setText(nickName);
			} else {
				holder.cName2.setText(nickName.substring(0, 7) + "...");
			}
			holder.cContent2.setText(comments.get(1).getContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the first preview and resets rows 2, 3 and "more" to hidden, clearing whatever a
	 * recycled view showed before; later helpers turn rows back on.
	 */
	private void showComment1(ViewHolder holder) {
		try {
			holder.ll_c1.setVisibility(View.VISIBLE);
			holder.ll_c2.setVisibility(View.GONE);
			holder.ll_c3.setVisibility(View.GONE);
			holder.ll_more.setVisibility(View.GONE);
			String nickName = comments.get(0).getNickName();
			if (nickName.length() < 8) {
				holder.cName1.setText(nickName);
			} else {
				holder.cName1.setText(nickName.substring(0, 7) + "...");
			}
			holder.cContent1.setText(comments.get(0).getContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 加载图片
	private void loadImage(String url, final ImageView img) {
		asyncImageLoader.loadDrawable(img,
				R.drawable.singer,R.drawable.singer, url, true, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable) {
						img.setImageBitmap(imageDrawable);
					}
				});
	}

	/**
	 * Holds the row's child views, looked up once when the row is inflated.
	 */
	class ViewHolder {
		ImageView musicIcon; // 音乐图标
		ImageView joinIcon; // 参赛
		RelativeLayout rlworks;
		TextView listened; // 听过人
		TextView supported; // 支持人
		TextView works; // 我的作品
		TextView musicName; // 音乐名
		TextView time; // 时间
		TextView userName;
		TextView address;
		TextView age;
		TextView level;
		TextView noJoinListened; // 没参赛听
		TextView noJoinVoted; // 没参赛赞
		TextView Constellation; // 星座
		ImageView gender; // 性别
		LinearLayout llcmts; // 评论
		LinearLayout ll_c1;
		LinearLayout ll_c2;
		LinearLayout ll_c3;
		TextView cName1; // 评论人1
		TextView cContent1; // 评论1
		TextView cName2; // 评论人2
		TextView cContent2; // 评论2
		TextView cName3; // 评论人3
		TextView cContent3; // 评论3
		LinearLayout ll_more;
		TextView cNum; // 评论总数
		Button btnRecommend; //推荐按钮
	}
}
