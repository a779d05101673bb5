/*
 * Binds article comments to rows showing a masked phone number, time, floor label, content and
 * user icon. getView reuses row views through ViewHolder, colours a reply-title prefix black and
 * loads icons through AsyncImageLoader. A tap on the floor label tells ArticleCommentUI which
 * floor and comment a reply answers. getPhone, getAddTime and getCommentTimeStr are static
 * formatting helpers, and of these getView calls only getPhone.
 */
package com.evdazo.voc.module.news;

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
import com.evdazo.voc.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ArticleCommentAdapter extends BaseAdapter {
	private ArticleCommentUI context;
	/**
	 * One loader per adapter, shared by all of its rows.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private List<ArticleCommentBean> comments;
	private LayoutInflater inflater;

	/**
	 * This constructor leaves comments null, so setComments must run before the list asks for
	 * getCount or getItem.
	 */
	public ArticleCommentAdapter(ArticleCommentUI context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public ArticleCommentAdapter(ArticleCommentUI context,
			List<ArticleCommentBean> comments) {
		this.context = context;
		this.comments = comments;
		inflater = LayoutInflater.from(context);
	}

	public List<ArticleCommentBean> getComments() {
		return comments;
	}

	public void setComments(List<ArticleCommentBean> comments) {
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return this.comments.size();
	}

	@Override
	public Object getItem(int position) {
		return this.comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled row carries its holder in the view tag, so findViewById runs once per
		// inflated row rather than on every bind.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.module_articleb_comment_item, null);
			holder.phone = (TextView) convertView
					.findViewById(R.id.comment_phone);
			holder.addTime = (TextView) convertView
					.findViewById(R.id.comment_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.comment_content);
			holder.floor = (TextView) convertView
					.findViewById(R.id.comment_floor);
			holder.phoneIcon = (ImageView) convertView
					.findViewById(R.id.comment_userIcon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String phone = this.comments.get(position).getMsisdn();
		holder.phone.setText(getPhone(phone));
		holder.addTime.setText(this.comments.get(position).getAddTime());

		final String floor = this.comments.get(position).getFloor();
		final String commentId = this.comments.get(position).getCommentId();
		holder.floor.setText(floor + "楼");
		String replyTitle = this.comments.get(position).getRepleTitle();
		String comment = this.comments.get(position).getContent();
		// An empty reply title shows the comment plain. Otherwise the title is prepended and only
		// its own characters are coloured black: for example, title "Re A:" with comment "ok"
		// colours the first 5 of 7 characters.
		if ("".equals(replyTitle)) {
			holder.content.setText(comment);
		} else {
			Spannable wordtoSpan = new SpannableString(replyTitle + comment);
			wordtoSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
					replyTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.content.setText(wordtoSpan);
		}
		String imageUrl = this.comments.get(position).getUserIcon();
		// Both branches set the image, so a recycled row is not simply left with the previous
		// row's icon; without a URL the bitmap is cleared and the loading drawable becomes the
		// background.
		if ((null != imageUrl) && (!"".equals(imageUrl))) {
			loadImage(imageUrl, holder.phoneIcon);
		} else {
			holder.phoneIcon.setImageBitmap(null);
			holder.phoneIcon
					.setBackgroundResource(R.drawable.framework_img_loading_90_90);
		}

		// The listener is set again on every bind so a reused view replies to its current floor.
		// Message 6 goes to the comment screen, then the floor and its comment (the reply's parent) are stored.
		holder.floor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 回复该楼层
				context.getmHandle().sendEmptyMessage(ArticleCommentUI.FLOOR_ONCLICK);
				context.setFloor(floor);
				context.setParentID(commentId);
			}
		});

		return convertView;
	}

	private void loadImage(String url, final ImageView img) {
		asyncImageLoader.loadDrawable(img,
				R.drawable.module_articleb_comment_head,
				R.drawable.module_articleb_comment_head, url, true,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable) {
						// Writes the loaded bitmap into the same ImageView that was handed to
						// loadImage.
						img.setImageBitmap(imageDrawable);
					}
				});
	}

	private static String getPhone(String phone) {
		String startNum = null;
		String centereNum = null;
		String endNum = null;
		try {
			if (null == phone || "".equals(phone))
				return phone;
			// For a number StringUtil.IsUserNumber accepts, characters 3 to 6 become four
			// asterisks, so "12345678901" gives "123" + "****" + "8901". Other numbers, null and
			// empty strings come back unchanged.
			if (StringUtil.IsUserNumber(phone)) {
				startNum = phone.substring(0, 3);
				String cCode = phone.substring(3, 6);
				endNum = phone.substring(7, phone.length());
				centereNum = cCode.replace(cCode, "****");
				phone = startNum + centereNum + endNum;
				return phone;
			}
			return phone;
		} catch (Exception e) {
			e.printStackTrace();
		}

		phone = startNum + centereNum + endNum;
		return phone;

	}

	private static String getAddTime(String time) {
		int star = 0;
		int end = 0;
		try {
			if (null == time && "".equals(time))
				return time;
			// Yields the text between the first "(" and the first ")": "x(abc)y" gives "abc".
			star = time.indexOf("(");
			end = time.indexOf(")");

		} catch (Exception e) {
			e.printStackTrace();
		}

		time = time.substring(star + 1, end);
		return time;
	}

	public static String getCommentTimeStr(Date date) {
		String timeStr;
		Date curDate = new Date();
		// Elapsed milliseconds from date to now. Under one whole day it is shown as seconds,
		// minutes or hours ago, each rounded down: 90 minutes is 5,400,000 ms, which is at least
		// 3,600,000, and 5,400,000 / 3,600,000 = 1, giving "1小时前".
		long time = (curDate.getTime() - date.getTime());

		curDate.setHours(23);
		curDate.setMinutes(59);
		curDate.setSeconds(59);
		boolean isToDay = time / (1000 * 60 * 60 * 24) == 0;
		if (isToDay) {
			if (time < 1000 * 60) {
				timeStr = time / 1000 + "秒前";
			} else if (time < 1000 * 60 * 60) {
				timeStr = time / (1000 * 60) + "分前";
			} else {
				timeStr = time / (1000 * 60 * 60) + "小时前";
			}
		} else {
			// "This month" here means under 30 days elapsed, not the calendar month. Such dates
			// omit the year, older ones include it, and kk prints hours 1 to 24.
			boolean isInThisMonth = time / 1000 / 30 / 24 / 60 / 60 == 0;
			if (isInThisMonth)
				timeStr = new SimpleDateFormat("MM-dd kk:mm", Locale.ENGLISH)
						.format(date);
			else
				timeStr = new SimpleDateFormat("yyyy-MM-dd kk:mm",
						Locale.ENGLISH).format(date);
		}
		return timeStr;
	}

	/**
	 * Caches the child views of one inflated row.
	 */
	static class ViewHolder {
		TextView phone;
		TextView addTime;
		TextView content;
		TextView floor;
		ImageView phoneIcon;
	}
}
