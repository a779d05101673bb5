/*
 * Shows the user's works as a single-choice check list for WorksPage and reports each change of
 * choice back to it. Each check-button click updates chosenPosition and chosenRowUnchecked, sends
 * GET_WORKS_CHECK_MSG through WorksPage's handler, pushes the chosen name and id, or an empty name
 * when unchecked, into WorksPage, and redraws every row from that state.
 */
package com.evdazo.voc.module.competition;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evdazo.voc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list: chosenPosition is the chosen position, with -1 meaning none. chosenRowUnchecked true means that row was
 * clicked again and is now unchecked.
 */
public class WorksAdapter extends BaseAdapter {

	private WorksPage mContext;
	private List<WorksBean> worksList = new ArrayList<WorksBean>();
	private boolean isChecked;
	private int chosenPosition=-1;
	private boolean chosenRowUnchecked=false;
	/**
	 * Clears the choice but leaves chosenRowUnchecked as it was.
	 */
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
		chosenPosition = -1;
	}

	public WorksAdapter(WorksPage context) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}
	
	public List<WorksBean> getWorksList() {
		return worksList;
	}

	/**
	 * Keeps the given list itself; a null list makes getCount throw.
	 */
	public void setWorksList(List<WorksBean> worksList) {
		this.worksList = worksList;
	}
	
	/**
	 * Appends in order without redrawing; the caller must call notifyDataSetChanged.
	 */
	public void addMoreData(List<WorksBean> beans) {
		for (WorksBean b : beans) {
			worksList.add(b);
		}
	}

	@Override
	public int getCount() {
		return worksList.size();
	}

	@Override
	public Object getItem(int position) {
		return worksList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	LayoutInflater inflater;

	static class ViewHolder {
		TextView name;
		TextView time;
		ImageButton iv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated once with its children cached in the tag; a recycled row reuses
		// that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.module_competition_works_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_works_name);
			holder.time = (TextView) convertView.findViewById(R.id.tv_works_time);
			holder.iv = (ImageButton) convertView.findViewById(R.id.ib_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(worksList.get(position).getWorksName());
		holder.time.setText(worksList.get(position).getAddTime());
		
		if (!isChecked) {
			holder.iv.setBackgroundResource(R.drawable.check_select);
		}
		// Only the chosen row shows as checked, and only while chosenRowUnchecked is false.
		if (chosenPosition == position){
			if (!chosenRowUnchecked) {
				holder.iv.setBackgroundResource(R.drawable.check_select);
			}else{
				holder.iv.setBackgroundResource(R.drawable.check_unselect);
			}
		}else {
			holder.iv.setBackgroundResource(R.drawable.check_unselect);
		}
		
		
		// Final copy of the position for the click listener; a recycled row gets a new listener on
		// each bind, so it always names the row now shown.
		final int id = position;
		holder.iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			// Clicking a new row selects it. Clicking the chosen row flips chosenRowUnchecked, e.g. row 2 gives
			// checked, again gives unchecked, and a third click checks it again.
			if(-1!=chosenPosition){
					if(chosenPosition == id){
						if(!chosenRowUnchecked){
							chosenRowUnchecked = true;
						}else{
							chosenRowUnchecked = false;
						}
					}else{
						chosenRowUnchecked = false;
						chosenPosition = id;
					}
				}else{
					chosenPosition = id;
					chosenRowUnchecked = false;
					
				}
				// Sent on every click, whether the row ended checked or unchecked.
				mContext.getmHandle().sendEmptyMessage(CompetitionConstants.GET_WORKS_CHECK_MSG);
				
				if (!chosenRowUnchecked) {
					mContext.setWorksName(worksList.get(id).getWorksName());
					mContext.setWorksId(worksList.get(id).getWorksId());
				} else {
					// Unchecking clears only the name; the works id last set stays in WorksPage.
					mContext.setWorksName("");
				}
				// Redraws all rows so the previously chosen row drops its check icon.
				notifyDataSetChanged();
			}
		});

		return convertView;
	}
}
