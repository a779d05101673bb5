/*
 * Binds CommentBean rows for CommentPage: name, time, floor label, content with an optional reply
 * prefix, and an avatar. Tapping the avatar opens HomePage for that commenter. Tapping the floor
 * sends FLOOR_ONCLICK to the page's handler and stores that floor and comment id on the page. Two
 * static helpers turn time values into display text.
 */
package com.evdazo.voc.module.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.voc.R;
import com.evdazo.voc.utils.AsyncImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommentAdapter extends BaseAdapter {
	private List<CommentBean> commentList = new ArrayList<CommentBean>();
	/**
	 * Typed as CommentPage rather than a plain Context because the floor click calls its handler
	 * and setters.
	 */
	private CommentPage mContext;
	private LayoutInflater inflater;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public CommentAdapter(CommentPage context) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	public List<CommentBean> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CommentBean> commentList) {
		this.commentList = commentList;
	}

	public int getCount() {
		return commentList.size();
	}

	public Object getItem(int position) {
		return commentList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.module_user_comment_item,
					null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.addTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.floor = (TextView) convertView.findViewById(R.id.tv_floor);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(holder);
			holder.icon.setTag(Integer.valueOf(position));
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Row content is bound only when the list has entries.
		if (commentList != null && commentList.size() > 0) {
			// Get data
			final CommentBean bean = (CommentBean) commentList.get(position);
			String name = bean.getNickName();
			holder.name.setText(name);
			holder.addTime.setText(bean.getAddTime());
			final String floor = bean.getFloor();
			// Shows the floor value followed by 楼, so "3" becomes "3楼".
			holder.floor.setText(floor + "楼");
			
			String replyTitle = bean.getReplyTitle();
			String comment = bean.getContent();
			// An empty reply title shows the comment alone. Otherwise the title is prepended and
			// coloured black over its own length: a 4-character title colours characters 0 to 4.
			if("".equals(replyTitle)) {
				holder.content.setText(comment);
			}else {
				Spannable wordtoSpan = new SpannableString(replyTitle + comment);
				wordtoSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, replyTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.content.setText(wordtoSpan);
			}
			loadImage(bean.getIconUrl(), holder.icon);
			
			// Listeners are set on every bind, so a reused row acts on its current bean, not on
			// the bean it was first built for.
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext,HomePage.class);
					intent.putExtra("accountId",bean.getAccountId());
					mContext.startActivity(intent);
				}
			});
			
			holder.floor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.getmHandle().sendEmptyMessage(CommentPage.FLOOR_ONCLICK);
					mContext.setFloor(floor);
					mContext.setCommentId(bean.getCommentId());
				}
			});
		}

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
	private void loadImage(String url, final ImageView img) {
		// Uses module_sing_list_default for both drawable arguments. The callback puts the
		// delivered bitmap on this row's icon.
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

	static class ViewHolder {
		TextView name;
		TextView addTime;
		TextView content;
		TextView floor;
		ImageView icon;
	}
	
	private static String getAddTime(String praiseTime) {
		// Returns the text between the first "(" and the first ")", so "x(12:30)" gives "12:30".
		// Null or empty input is returned unchanged.
		String addtime = praiseTime;
		int start = 0;
		int end = 0;
		try{
			if(addtime == null || "".equals(addtime)) {
				return addtime;
			}
			start = addtime.indexOf("(");
			end = addtime.indexOf(")");
		}catch(Exception ex){
			ex.printStackTrace();
		}
		addtime = addtime.substring(start+1,end);
		return addtime;
	}
	
	public static String getCommentTimeStr(Date publishTime) {
		// Elapsed milliseconds from publishTime to now decide the text. Under 24 hours the text is
		// relative, so 90,000 ms gives "1分前" and 7,200,000 ms gives "2小时前". Older comments get an
		// absolute date whose hour uses the kk pattern.
		String timeStr = "";
		Date now = new Date();
		long overTime = (now.getTime() - publishTime.getTime());
		now.setHours(23);
		now.setMinutes(59);
		now.setSeconds(59);
		// True when fewer than 24 full hours have passed, measured by integer division of the
		// elapsed time rather than by calendar day.
		boolean isToday = (overTime / (24 * 60 * 60 * 1000)) == 0L;
		if (isToday) {
			if (overTime < (60 * 1000)) {
				// 1分钟以内,xx秒前
				timeStr = (overTime / 1000) + "秒前";
			} else if (overTime < (60 * 60 * 1000)) {
				// 60分钟(1小时)以内,xx分前
				timeStr = (overTime / (60 * 1000)) + "分前";
			} else {
				// 大于1个小时,而且是今天的,xx小时前
				timeStr = (overTime / (60 * 60 * 1000)) + "小时前";
			}
		} else {
			// true when the comment is less than 30 days old
			boolean isMonthsAgo = (overTime / (30L * 24 * 60 * 60) / 1000) == 0L;
			if (isMonthsAgo) {
				// Under 30 days only month-day and time are shown. Older comments also get the
				// year.
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd kk:mm", Locale.ENGLISH);
				timeStr = dateFormat.format(publishTime);
			} else {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.ENGLISH);
				timeStr = dateFormat.format(publishTime);
			}
		}
		return timeStr;
	}
}
