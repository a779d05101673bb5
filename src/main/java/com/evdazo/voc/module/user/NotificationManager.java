/*
 * Fetches new system messages from the server, stores them through NDataBase, and announces them
 * with a broadcast. getNotificationListFormService posts the highest stored msgid and sysmsgid. On
 * success getDateFromServer builds a Result, whose constructor does the database writes. It then
 * records the push time and sends the action that Notification listens for.
 */
package com.evdazo.voc.module.user;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evdazo.voc.Constants;
import com.evdazo.voc.module.rank.ResponseStatus;
import com.evdazo.voc.utils.LogUtil;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationManager {
	/**
	 * Any exception during parsing or the database writes yields null, which getDateFromServer
	 * checks.
	 */
	public Result parseJson(JSONObject jObj, NDataBase db) {
		Result result = null;
		try {
			result = new Result(jObj, db);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void getNotificationListFormService(final Context context,
			final boolean isBack) {
		try {
			final NDataBase db = new NDataBase(context);
			String sysmsgId = db.getMaxID("sysmsgid");
			String msgId = db.getMaxID("msgid");
			String url = Constants.getModuleInterfaceServer(context)
					+ "user/getsysmessagelist";
			ContentValues request = new ContentValues();
			request.put("accountid", Constants.userId);
			request.put("phoneid", Constants.imei);
			// When nothing is stored yet, msgid is sent as 0 and sysmsgid as 1.
			if (StringUtil.isNullOrEmpty(msgId))
				request.put("msgid", 0);
			else
				request.put("msgid", msgId);
			if (StringUtil.isNullOrEmpty(sysmsgId))
				request.put("sysmsgid", 1);
			else
				request.put("sysmsgid", sysmsgId);
			ResponseJsonClient.post(url, request, false,
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(JSONObject response) {
							LogUtil.d("response:" + response.toString());
							getDateFromServer(response, context, db, isBack);
							super.onSuccess(response);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getDateFromServer(JSONObject response, Context context,
			NDataBase db, boolean isBack) {
		try {
			Result result = parseJson(response, db);
			if (result != null) {

				if (result.isSucceed()) {
					// A broadcast goes out only when at least one new item arrived; an empty
					// result sends nothing.
					if (result.getNotificationList() != null
							&& result.getNotificationList().size() > 0) {
						PreferencesManager sp = new PreferencesManager(context);
						sp.setLastPushTime(System.currentTimeMillis());

						Intent intent = new Intent();
						intent.setAction("com.evdazo.voc.notification_msg_action");
						// setPackage limits delivery to receivers in this app.
						intent.setPackage(context.getPackageName());
						// The list travels as the "item" extra only when isBack is set;
						// Notification's receiver reloads from the database and never reads it.
						if (isBack)
							intent.putExtra("item", (Serializable) result
									.getNotificationList());
						context.sendBroadcast(intent, null);
					}
				} else {
					LogUtil.d(result.getNotice());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static class Result extends ResponseStatus {
		private List<NotificationBean> notificationList = new ArrayList<NotificationBean>();
		private List<NotificationBean> notifications = new ArrayList<NotificationBean>();

		/**
		 * Building a Result writes to the database. If rows exist in the old-message table, those
		 * are saved and cleared first; then the new items are saved.
		 */
		public Result(JSONObject jObj, NDataBase db) throws JSONException {
			super(jObj);
			if (isSucceed()) {
				// A missing or empty info array returns early, so nothing is written to the
				// database.
				if (!jObj.isNull("info")) {
					JSONArray jArr = jObj.getJSONArray("info");
					int len = jArr.length();
					if (len > 0) {
						for (int i = 0; i < len; i++) {
							notificationList.add(new NotificationBean(jArr
									.getJSONObject(i)));
						}
					} else {
						return;
					}
				} else {
					return;
				}
				notifications = db.getOldMsgFromDB();
				if (notifications != null && notifications.size() > 0) {
					int saveOldMsg = db.saveMsgToDB(notifications);
					// The old table is cleared only when saving its rows returned nonzero, so
					// unsaved rows stay where they were.
					if (saveOldMsg != 0) {

						// 清除旧消息表的数据
						db.clearOldMsg();
					}
				}
				int result = db.saveMsgToDB(notificationList);
				int flag = db.saveMsgIdToDB(notificationList);
				// On failure the outcome is only logged; notificationList still holds the parsed
				// items because it was filled in place.
				if (result != 0 && flag != 0) {
					setNotificationList(notificationList);
				} else {
					Log.d("NotificationManager", "保存数据失败！！！");
				}
			}
		}

		public List<NotificationBean> getNotificationList() {
			return notificationList;
		}

		public void setNotificationList(List<NotificationBean> notificationList) {
			this.notificationList = notificationList;
		}
	}
}
