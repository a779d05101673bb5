/*
 * Binds NotificationBean rows into the message list through a ViewHolder kept in each recycled
 * row's tag. It owns a list, empty at first, that Notification edits directly. The adapter never
 * signals changes itself, so edits appear only after notifyDataSetChanged is called.
 */
package com.evdazo.voc.module.user;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdazo.voc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the message list: title (bold while unread), text and time. Rows take no clicks of
 * their own, so the list's item clicks (open) and long-press menu (delete, clear) reach them.
 */
public class NotificationAdapter extends BaseAdapter {
	private List<NotificationBean> notificationList = new ArrayList<NotificationBean>();
	private LayoutInflater inflater;

	/**
	 * Only the inflater is kept; Notification serves as its Context.
	 */
	public NotificationAdapter(Notification context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The live list: Notification adds to and clears it in place.
	 */
	public List<NotificationBean> getNotificationList() {
		return notificationList;
	}

	/**
	 * Replaces the list object, so a reference taken earlier from getNotificationList no longer
	 * affects what is shown.
	 */
	public void setNotificationList(List<NotificationBean> notificationList) {
		this.notificationList = notificationList;
	}

	public int getCount() {
		return notificationList.size();
	}

	public Object getItem(int position) {
		return notificationList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.module_user_notification_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_notification_title);
			holder.message = (TextView) convertView.findViewById(R.id.tv_notification_message);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NotificationBean bean = notificationList.get(position);
		holder.title.setText(bean.getTitle());
		// unread messages stand out until the menu marks them read
		holder.title.setTypeface(Typeface.DEFAULT, bean.isRead() ? Typeface.NORMAL : Typeface.BOLD);
		holder.message.setText(bean.getMessage());
		holder.time.setText(bean.getAddTime());
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView message;
		TextView time;
	}
}
