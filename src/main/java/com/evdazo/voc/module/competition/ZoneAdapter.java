/*
 * Shows each zone's name in a list row for any list of ZoneBean or its subclasses; each row's id
 * is its position.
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
 * Rows of the zone pickers, contest and rank: the zone name.
 */
public class ZoneAdapter extends BaseAdapter {
	/**
	 * The wildcard accepts lists of ZoneBean subclasses as well; empty until setZoneList.
	 */
	private List<? extends ZoneBean> zoneList = new ArrayList<ZoneBean>();
	private LayoutInflater inflater;

	public ZoneAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list; the page's click listener reads positions from the same list.
	 */
	public void setZoneList(List<? extends ZoneBean> zoneList) {
		// Does not notify the list view; callers must call notifyDataSetChanged after setting.
		this.zoneList = zoneList;
	}

	public int getCount() {
		return zoneList.size();
	}

	public Object getItem(int position) {
		return zoneList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The name is set on every call, so recycled rows never keep old text.
			convertView = inflater.inflate(R.layout.module_competition_zone_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_zonename)).setText(zoneList.get(position).getZoneName());
		return convertView;
	}
}
