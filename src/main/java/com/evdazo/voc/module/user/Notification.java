/*
 * Shows stored notifications for tab "0" in a paged list backed by NDataBase, ten rows at a time.
 * Each query asks for PAGESIZE + 1 rows, and an eleventh row only signals that more exist. When it
 * does, the footer is shown, and clicking it appends the next page below the smallest msgId on
 * screen. A context menu deletes one message and then reloads the first page, or clears all. A
 * registered receiver reloads the list or marks messages read when the matching broadcasts arrive;
 * notificationList holds the last query result, while the adapter holds what is shown.
 */
package com.evdazo.voc.module.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.R;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class Notification extends BaseActivity {
	private ListView mListView;
	private NotificationAdapter adapter;
	private List<NotificationBean> notificationList = null;
	private List<NotificationBean> notifications = null;
	private static int PAGESIZE = 10;
	/**
	 * Smallest msgId among the rows shown, recomputed on each footer click; it keeps its earlier
	 * value (0 at first) when the shown list is empty.
	 */
	private int currentMinMsgId;
	private View footerLayout;
	/**
	 * Set each time the context menu opens, so onContextItemSelected acts on the row most recently
	 * long-pressed.
	 */
	private AdapterView.AdapterContextMenuInfo info;
	private View loadProgressBar;
	private RelativeLayout tvNoMsg;
	private NDataBase db;
	BroadcastReceiver bReceiver;
	public String messageType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.module_user_notification);
		super.onCreate(savedInstanceState);
		db = new NDataBase(this);
		// Order matters: initWidget finds the views and creates the lists that initUiResource then
		// fills, and db must already exist for its first query.
		initWidget();
		initUiResource();
		setBroadCast();
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException if the receiver was never registered,
		// for example when onCreate failed before setBroadCast, so the error is caught here.
		try {
			unregisterReceiver(bReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		printLog("onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		printLog("onPause");
		super.onPause();
	}

	private void initWidget() {
		mListView = (ListView) findViewById(R.id.lv_notification);
		tvNoMsg = (RelativeLayout) findViewById(R.id.tv_no_msg);
		notificationList = new ArrayList<NotificationBean>();
		notifications = new ArrayList<NotificationBean>();
	}

	private void initUiResource() {
		View footerView = LayoutInflater.from(this).inflate(
				R.layout.module_articleb_list_footer, null);
		// The footer is added as not selectable, and before getNotificationFromDB calls
		// setAdapter, as older Android releases require.
		mListView.addFooterView(footerView, null, false);
		footerLayout = footerView.findViewById(R.id.list_footer_content);
		footerLayout.setOnClickListener(this);
		loadProgressBar = footerView.findViewById(R.id.list_loading);
		mListView
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						try {
							// Long-pressed ListView rows supply AdapterContextMenuInfo; any other
							// menuInfo leaves the menu without items.
							info = (AdapterView.AdapterContextMenuInfo) menuInfo;
						} catch (ClassCastException e) {
							return;
						}
						menu.setHeaderTitle(getString(R.string.delete_prompt));
						// Item ids 0 and 1 are the cases switched on in onContextItemSelected.
						menu.add(1, 0, 0, "删除消息");
						menu.add(1, 1, 1, "清空消息");
					}
				});
		// A row opens its link, or shows its text when it has none
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NotificationBean bean = adapter.getNotificationList().get(position);
				if (!StringUtil.isNullOrEmpty(bean.getRedirectUrl())) {
					Engine.viewUrl(Notification.this, bean.getRedirectUrl(), bean.getTitle());
				} else {
					// When this activity is embedded in a parent activity, the dialog is built on
					// the parent.
					new ConfirmDialog(getParent() == null ? Notification.this : getParent(), bean.getTitle(), bean.getMessage()).show();
				}
			}
		});
		// Created once and reused by every later reload.
		if (adapter == null) {
			adapter = new NotificationAdapter(this);
		}
		// This activity only ever uses tab "0", including in the broadcast receiver.
		messageType = "0";
		getNotificationFromDB(messageType);
		updateIsReadMsg(messageType);
	}

	private void updateIsReadMsg(String type) {
		List<NotificationBean> notifications = db.getNoReadedMsgFromDB(type);
		// The update is issued only when unread rows exist.
		if (notifications != null && notifications.size() > 0) {
			db.updateMsgIsRead(type);
		}
	}

	private void getNotificationFromDB(String curTab) {
		try {
			// A null or non-numeric max id makes parseInt throw; the catch then skips setAdapter
			// and leaves the list as it was.
			String maxMsgId = db.getMaxMsgID();
			notificationList.clear();
			notificationList = db.getMsgFromDB(PAGESIZE + 1, 0,
					Integer.parseInt(maxMsgId), curTab, false);
			if (notificationList != null && notificationList.size() > 0) {
				tvNoMsg.setVisibility(View.GONE);
				// Example: 11 rows returned means more exist, so the footer shows and the first 10
				// go to beans; 7 rows hides the footer and shows all 7.
				if (notificationList.size() >= (PAGESIZE + 1)) {
					footerLayout.setVisibility(View.VISIBLE);
					List<NotificationBean> beans = new ArrayList<NotificationBean>();
					for (int i = 0; i < notificationList.size() - 1; i++) {
						beans.add(notificationList.get(i));
					}
					adapter.setNotificationList(beans);
				} else {
					footerLayout.setVisibility(View.GONE);
					adapter.setNotificationList(notificationList);
				}
				loadProgressBar.setVisibility(View.GONE);
			} else {
				tvNoMsg.setVisibility(View.VISIBLE);
			}
			// setAdapter runs on every reload, which rebuilds the list view from the top.
			mListView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.list_footer_content:
			try {
				List<NotificationBean> currentList = adapter
						.getNotificationList();
				if (currentList.size() > 0) {
					// Linear scan for the smallest id, e.g. shown ids 20, 18, 25 give 18.
					currentMinMsgId = Integer.parseInt(currentList.get(0)
							.getMsgId());
					for (int i = 1; i < currentList.size(); i++) {
						if (currentMinMsgId > Integer.parseInt(currentList.get(
								i).getMsgId())) {
							currentMinMsgId = Integer.parseInt(currentList
									.get(i).getMsgId());
						}
					}
				}
				System.out.println("currentMinMsgId=" + currentMinMsgId);
				// The next page is requested below currentMinMsgId with the final flag true, where
				// the first page passes false.
				notificationList = db.getMsgFromDB(PAGESIZE + 1, 0,
						currentMinMsgId, messageType, true);
				System.out.println("more messageType = " + messageType);
				if (notificationList != null && notificationList.size() > 0) {
					if (notificationList.size() >= (PAGESIZE + 1)) {
						footerLayout.setVisibility(View.VISIBLE);
						List<NotificationBean> beans = new ArrayList<NotificationBean>();
						for (int i = 0; i < notificationList.size() - 1; i++) {
							beans.add(notificationList.get(i));
						}
						// Rows are appended to the adapter's own list in place;
						// notifyDataSetChanged below redraws them.
						adapter.getNotificationList().addAll(beans);
					} else {
						footerLayout.setVisibility(View.GONE);
						adapter.getNotificationList().addAll(notificationList);
					}
					loadProgressBar.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		// Passed on so BaseActivity still handles its own views.
		super.onClick(v);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			// If no context menu has opened yet, info is null and the exception is caught,
			// returning false.
			int selectedId = info.position;

			switch (item.getItemId()) {
			case 0:
				String msgId = adapter.getNotificationList().get(selectedId)
						.getMsgId();
				db.clearMsgByMsgId(msgId);
				notificationList.clear();
				adapter.getNotificationList().clear();
				// After a delete the first page is reloaded from the newest message, so any extra
				// pages already loaded are dropped.
				String maxMsgId = db.getMaxMsgID();

				notificationList = db.getMsgFromDB(PAGESIZE + 1, 0,
						Integer.parseInt(maxMsgId), messageType, false);
				if (notificationList != null && notificationList.size() > 0) {
					tvNoMsg.setVisibility(View.GONE);
					adapter.setNotificationList(notificationList);
					adapter.notifyDataSetChanged();
					if (notificationList.size() >= (PAGESIZE + 1)) {
						footerLayout.setVisibility(View.VISIBLE);
						List<NotificationBean> beans = new ArrayList<NotificationBean>();
						for (int i = 0; i < notificationList.size() - 1; i++) {
							beans.add(notificationList.get(i));
						}
						adapter.setNotificationList(beans);
					} else {
						footerLayout.setVisibility(View.GONE);
						adapter.setNotificationList(notificationList);
					}
					loadProgressBar.setVisibility(View.GONE);
				} else {
					tvNoMsg.setVisibility(View.VISIBLE);
				}
				return true;
			case 1:
				db.clearMsg();
				adapter.getNotificationList().clear();
				adapter.notifyDataSetChanged();
				// The list is emptied locally without querying the database again.
				footerLayout.setVisibility(View.GONE);
				tvNoMsg.setVisibility(View.VISIBLE);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void setBroadCast() {

		IntentFilter filter = new IntentFilter();
		// NotificationManager sends this action with the package set to this app.
		filter.addAction("com.evdazo.voc.notification_msg_action");
		filter.addAction("Broadcast_Show_Left");
		bReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Calling equalsIgnoreCase on the literal means a null action cannot throw.
				if ("com.evdazo.voc.notification_msg_action"
						.equalsIgnoreCase(intent.getAction())) {
					getNotificationFromDB("0");
				} else if ("Broadcast_Show_Left".equalsIgnoreCase(intent
						.getAction())) {
					updateIsReadMsg("0");
				}
			}
		};
		registerReceiver(bReceiver, filter);
	}
}
