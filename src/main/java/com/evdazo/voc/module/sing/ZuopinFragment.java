/*
 * Shows the works stored through WorkDBManager in a ListView built in code, and keeps that list
 * current from two broadcasts and a context-menu delete. The receiver lives from onCreate to
 * onDestroy, longer than the view, so it first checks that the adapter exists. workList is the
 * object handed to ZuopinAdapter and is only changed in place. showLoading and hideLoading raise
 * and dismiss one shared progress dialog.
 */
package com.evdazo.voc.module.sing;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

/**
 * 作品: the saved works, newest first. A row uploads the work, enters it in a contest or plays it
 * back (ZuopinAdapter); a long press deletes it. The list reloads when a recording is saved
 * (uploadlist) and marks a row entered when EntryPage reports it (takepartin).
 */
public final class ZuopinFragment extends Fragment {
	/** YidianFragment's menu item is 1, and every fragment of the page sees each menu click. */
	private static final int MENU_DELETE = 2;
	private List<UploadInfoModel> workList;
	private ZuopinAdapter adapter;
	private ProgressDialog dialog;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast can arrive after onCreate but before onCreateView has built the list,
			// when there is nothing yet to update.
			if (adapter == null) {
				return;
			}
			int position = intent.getIntExtra("position", -1);
			// Only an entry report with a valid row index updates that single row. Any other
			// broadcast, including an entry report with a missing or out-of-range position,
			// rebuilds the whole list from the database.
			if ("com.shidian.voiceofchina.takepartin".equals(intent.getAction()) && position >= 0
					&& position < workList.size()) {
				workList.get(position).setWorkStatus(UploadInfoModel.STATUS_CANSAI);
				adapter.notifyDataSetChanged();
			} else {
				initWorkList();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.shidian.voiceofchina.uploadlist");
		filter.addAction("com.shidian.voiceofchina.takepartin");
		// Unregistered in onDestroy.
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		// The rows register themselves for the menu; the list builds it and gives its position.
		listView.setOnCreateContextMenuListener(this);
		workList = WorkDBManager.getAllWorkInDB(getActivity());
		adapter = new ZuopinAdapter(this, workList);
		listView.setAdapter(adapter);
		return listView;
	}

	private void initWorkList() {
		// Refilled in place rather than replaced, so the list given to ZuopinAdapter is the one
		// that changes.
		workList.clear();
		workList.addAll(WorkDBManager.getAllWorkInDB(getActivity()));
		adapter.notifyDataSetChanged();
	}

	public void showLoading(String msg) {
		// The dialog is built once and reused; later calls only change its message.
		if (dialog == null) {
			dialog = new ProgressDialog(getActivity());
			dialog.setIndeterminate(true);
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setMessage(msg);
		dialog.show();
	}

	public void hideLoading() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("删除");
		menu.add(0, MENU_DELETE, 0, "删除作品");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Returning false for other ids, or for menus not raised by a list row, lets the click go
		// on to other handlers.
		if (item.getItemId() != MENU_DELETE
				|| !(item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo)) {
			return false;
		}
		int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		// The row is removed only after the database delete reports success. On failure nothing
		// changes, yet the click is still consumed.
		if (WorkDBManager.DeleteWorkByWorkPath(getActivity(), workList.get(position).getWorkPath())) {
			workList.remove(position);
			adapter.notifyDataSetChanged();
			Toast.makeText(getActivity(), "删除作品成功", Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hideLoading();
		getActivity().unregisterReceiver(receiver);
	}
}
