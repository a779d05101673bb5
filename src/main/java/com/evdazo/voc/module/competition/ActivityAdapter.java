/*
 * Shows each ActivityBean's name in a list row. The list is replaced as a whole by
 * setActivityList, and each row's id is its position.
 */
package com.evdazo.voc.module.competition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdazo.voc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the activity picker: the activity name.
 */
public class ActivityAdapter extends BaseAdapter {
	/**
	 * Empty at first, so getCount is 0 until a list is set.
	 */
	private List<ActivityBean> activityList = new ArrayList<ActivityBean>();
	private LayoutInflater inflater;

	public ActivityAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list; the page's click listener reads positions from the same list.
	 */
	public void setActivityList(List<ActivityBean> activityList) {
		// Does not notify the list view; callers must call notifyDataSetChanged after setting.
		this.activityList = activityList;
	}

	public int getCount() {
		return activityList.size();
	}

	public Object getItem(int position) {
		return activityList.get(position);
	}

	public long getItemId(int position) {
		// The id is the row position, not the activity id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their inflated layout; the name is set on every call so old text
		// never shows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.module_competition_activity_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_activityname)).setText(activityList.get(position).getActivityName());
		return convertView;
	}
}
