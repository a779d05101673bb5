/*
 * Shows a city list with letter header rows mixed in. Two view types keep header and city layouts
 * apart when rows are recycled, and getPositionForSection finds a letter's header for the side
 * index.
 */
package com.evdazo.voc.module.competition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evdazo.voc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the city picker. A CityBean coded "-1" is a letter header and takes the header row;
 * SideBar jumps to the header of a letter through getPositionForSection.
 */
public class CityAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Empty at first; setCityList replaces it without notifying the list view.
	 */
	private List<CityBean> cityList = new ArrayList<CityBean>();
	private LayoutInflater inflater;

	public CityAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list; CityPage's click listener reads positions from the same list.
	 */
	public void setCityList(List<CityBean> cityList) {
		this.cityList = cityList;
	}

	public int getCount() {
		return cityList.size();
	}

	public Object getItem(int position) {
		return cityList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is a city row and type 1 a header; getItemViewType must stay within 0..1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The header test on code "-1" must match the one in getPositionForSection.
		return "-1".equals(cityList.get(position).getCityCode()) ? 1 : 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A view is inflated only when none is recycled; the list hands back a view of the same
		// type, so the layout always matches.
		if (convertView == null) {
			convertView = inflater.inflate(getItemViewType(position) == 1 ? R.layout.module_competition_city_type
					: R.layout.module_competition_city_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_cityname)).setText(cityList.get(position).getCityName());
		return convertView;
	}

	public int getPositionForSection(int section) {
		for (int i = 0; i < cityList.size(); i++) {
			CityBean bean = cityList.get(i);
			// The section is compared as a character code: section 'B' (66) matches a header named
			// "B…". Returns the first match from the top, or -1 when the letter has no header.
			if ("-1".equals(bean.getCityCode()) && bean.getCityName().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	public int getSectionForPosition(int position) {
		return 0;
	}

	public Object[] getSections() {
		return null;
	}
}
