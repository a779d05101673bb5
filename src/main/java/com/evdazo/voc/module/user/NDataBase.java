/*
 * Keeps notification messages in a local SQLite file, opened through DataBaseHelper, across three
 * tables: an old message table, a new message table, and a table holding one msg_id per message
 * type. Each public method opens its own helper, runs one query or statement, and releases what it
 * opened in a finally block, so no connection stays open between calls. Rows become
 * NotificationBean objects through getNotificationListByCursor, and beans become rows through
 * getCV; both look up columns by the names in Notification_Message. Errors are caught inside each
 * method, so a failed read returns an empty list or "0" and a failed write is silently dropped.
 */
package com.evdazo.voc.module.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.evdazo.voc.utils.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class NDataBase {
	/**
	 * Static, so the synchronized blocks of every NDataBase instance share this one monitor and
	 * their database work runs one call at a time; getMaxID, getMaxMsgID, updateMsgIsRead and the
	 * create methods do not take it.
	 */
	private static Object dbLock = "dblock";
	private Context mContext;
	/**
	 * All three tables live in this one database file.
	 */
	private final static String DBNAME = "notification_message.db";

	public NDataBase(Context context) {
		this.mContext = context;
	}

	/**
	 * 从数据库中获取获取通知消息(兼容版本的代码)，所有的消息
	 * @return
	 */
	public List<NotificationBean> getOldMsgFromDB() {
		List<NotificationBean> list = new ArrayList<NotificationBean>();
		Cursor cursor = null;
		DataBaseHelper dbHelper = null;
		synchronized (dbLock) {
			try {
				dbHelper = new DataBaseHelper(mContext, DBNAME);
				// No ORDER BY, so rows come back in whatever order SQLite returns them.
				String sql = "select * from " + Notification_Message.TABLE_OLD_NAME;
				cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
				NotificationBean notificationBean = null;
				int index = 0;
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						notificationBean = getNotificationListByCursor(cursor);
						list.add(notificationBean);
						index++;
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				// Rows added before the failure stay in the list, so a partial result can be
				// returned.
				Log.d("NewsListManager", "查询数据失败");
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
		return list;
	}

	/**
	 * 清空旧版本数据库中的数据
	 */
	public void clearOldMsg() {
		Cursor cursor = null;
		DataBaseHelper dbHelper = null;
		synchronized (dbLock) {
			try {
				dbHelper = new DataBaseHelper(mContext, DBNAME);
				String sql = "select * from "
						+ Notification_Message.TABLE_OLD_NAME;
				cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
				// The delete runs only when the select found at least one row; an empty table is
				// left alone.
				if (cursor != null && cursor.moveToFirst()) {
					sql = "delete from " + Notification_Message.TABLE_OLD_NAME;
					dbHelper.getWritableDatabase().execSQL(sql);
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
	}

	/**
	 * 保存消息通知数据
	 *
	 * @param notificationList
	 * @return
	 */
	public int saveMsgToDB(List<NotificationBean> notificationList) {
		int index = 0;
		SQLiteDatabase db = null;
		DataBaseHelper dbHelper = null;
		synchronized (dbLock) {
			try {
				dbHelper = new DataBaseHelper(mContext, DBNAME);
				db = dbHelper.getWritableDatabase();
				// The loop runs inside one transaction, so either every bean is written or, after
				// an exception, none is.
				db.beginTransaction();
				if (notificationList != null && notificationList.size() > 0) {
					for (NotificationBean bean : notificationList) {
						ContentValues cv = getCV(bean);
						// msg_id is UNIQUE in the new table, so a bean whose msg_id already exists
						// replaces that row instead of adding a second one.
						db.replace(Notification_Message.TABLE_NEW_NAME, null,
								cv);
						index++;
					}
				}
				// Runs even for a null or empty list; it then commits an empty transaction and the
				// method returns 0.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				// A failure rolls back every row, so the count is reset to match what was stored.
				index = 0;
			} finally {
				if (db != null) {
					// Without setTransactionSuccessful, endTransaction rolls the work back.
					db.endTransaction();
					db.close();
				}
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
		return index;
	}

	/**
	 * 保存消息id码值
	 *
	 * @param notificationList
	 * @return
	 */
	public int saveMsgIdToDB(List<NotificationBean> notificationList) {
		// Counts every bean processed, including beans whose msg_id was skipped because the table
		// already held an equal or larger one.
		int index = 0;
		SQLiteDatabase db = null;
		DataBaseHelper dbHelper = null;
		synchronized (dbLock) {
			try {
				dbHelper = new DataBaseHelper(mContext, DBNAME);
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				if (notificationList != null && notificationList.size() > 0) {
					for (NotificationBean bean : notificationList) {
						// message_type is UNIQUE in this table, so replace keeps one row per type;
						// a type's msg_id is replaced only by a larger one. Saving (5, "1"),
						// (9, "2"), (7, "2") leaves (5, "1") and (9, "2").
						db.execSQL("insert or replace into " + Notification_Message.TABLE_NAME_MSGID + " ("
								+ Notification_Message.MSG_ID + ", " + Notification_Message.MESSAGE_TYPE + ") select ?, ? where not exists (select 1 from "
								+ Notification_Message.TABLE_NAME_MSGID + " where " + Notification_Message.MESSAGE_TYPE + " = ? and "
								+ Notification_Message.MSG_ID + " >= ?)", new Object[] { bean.getMsgId(), bean.getMessageType(), bean.getMessageType(), bean.getMsgId() });
						index++;
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				index = 0;
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
		return index;
	}

	/**
	 * 从数据库中获取获取通知消息
	 *
	 * @param max
	 * @param offset
	 * @param msgid
	 * @param isMore
	 *            true为取更多的数据 false为刷新数据
	 * @return
	 */
	public List<NotificationBean> getMsgFromDB(int max, int offset, int msgid,String messageType,boolean isMore) {
		List<NotificationBean> list = new ArrayList<NotificationBean>();
		Cursor cursor = null;
		DataBaseHelper dbHelper = null;
		synchronized (dbLock) {
			try {
				dbHelper = new DataBaseHelper(mContext, DBNAME);
				String sql = "select * from " + Notification_Message.TABLE_NEW_NAME + " where ";
				// Paging works from a known msg_id. With msgid 50, loading more (isMore true)
				// gives msg_id < 50, which excludes the item already shown, while a refresh gives
				// msg_id <= 50. A msgid of 0 or less means no anchor, so all positive ids match.
				if (msgid > 0) {
					if (isMore) {
						sql += Notification_Message.MSG_ID + " < " + msgid;
					} else {
						sql += Notification_Message.MSG_ID + " <= " + msgid;
					}
				} else {
					sql += Notification_Message.MSG_ID + " >0";
				}

				// "0" adds no type filter, "1" keeps only type 1, and any other value keeps every
				// type except 1.
				if(!"0".equals(messageType)){
					if("1".equals(messageType)){
						sql += " and "+Notification_Message.MESSAGE_TYPE + "=1";
					}else{
						sql += " and "+Notification_Message.MESSAGE_TYPE + "!=1";
					}
				}
				// Newest first by msg_id. max and offset go straight into LIMIT and OFFSET; for
				// example, max 20 with offset 40 returns the third page of 20.
				sql += " Order by " + Notification_Message.MSG_ID + " desc  Limit " + max
						+ " Offset " + offset;
				cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
				NotificationBean notificationBean = null;
				int index = 0;
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						notificationBean = getNotificationListByCursor(cursor);
						list.add(notificationBean);
						index++;
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				// Rows read before a failure stay in the returned list.
				Log.d("NewsListManager", "查询数据失败");
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
		return list;
	}

	/**
	 * 获取未读的数据
	 * @param messageType  0 表示所有消息 1 表示类型为1的消息 2 表示类型不为1的消息
	 * @return
	 */
	public List<NotificationBean> getNoReadedMsgFromDB(String messageType) {
		List<NotificationBean> list = new ArrayList<NotificationBean>();
		Cursor cursor = null;
		DataBaseHelper dbHelper = null;
		synchronized (dbLock) {
			try {
				dbHelper = new DataBaseHelper(mContext, DBNAME);
				// is_read is a TEXT column, so unread rows are matched against the string '0'.
				String sql = "select * from " + Notification_Message.TABLE_NEW_NAME
						+ " where " + Notification_Message.IS_READ + "='0'";
				// Appending an empty string leaves the query unchanged, so "0" returns every
				// unread message.
				if("0".equals(messageType)){//查询所有的消息
					sql += "";
				}else{
					// The comparison is appended only for "1" or "2".
					sql += " and "+Notification_Message.MESSAGE_TYPE ;
					if("1".equals(messageType)){
						sql +="='1'";
					}else if("2".equals(messageType)){
						sql +="!='1'";
					}
				}
				cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
				NotificationBean notificationBean = null;
				int index = 0;
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						notificationBean = getNotificationListByCursor(cursor);
						list.add(notificationBean);
						index++;
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				Log.d("NewsListManager", "查询数据失败");
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
		return list;
	}

	/**
	 * 从msgid表中得到最大的MsgID，msgid 为类型不为1的消息，sysmsgid 为类型为1的消息
	 * @return
	 */
	public String getMaxID(String messageType) {
		Cursor cursor = null;
		DataBaseHelper dbHelper = null;
		// Returned when no row matches or the query fails.
		String result = "0";
		try {
			dbHelper = new DataBaseHelper(mContext, DBNAME);
			String sql = "select * from " + Notification_Message.TABLE_NAME_MSGID
					+ " where " + Notification_Message.MESSAGE_TYPE;
			// "msgid" keeps rows of types other than 1, and "sysmsgid" keeps type 1 rows. For
			// example, with rows (5, "1") and (9, "2"), "msgid" gives "9" and "sysmsgid" gives
			// "5".
			if("msgid".equals(messageType)){
				sql += "!=1";
			}else if("sysmsgid".equals(messageType)){
				sql += "=1 ";
			}
			// msg_id is an INTEGER column in this table, so descending order is numeric, and the
			// first row carries the largest id.
			sql+= " order by msg_id desc";
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, null);
			// Only the first row is read, and its msg_id is returned as a string.
			if (cursor.moveToFirst()) {
				result = cursor.getString(cursor
						.getColumnIndex(Notification_Message.MSG_ID));
			}
		} catch (Exception e) {
			Log.d("NewsListUI", "获取最大id失败");
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return result;
	}

	/**
	 * 得到新表中所有消息的最大MsgID
	 */
	public String getMaxMsgID() {
		Cursor cursor = null;
		DataBaseHelper dbHelper = null;
		String result = "0";
		try {
			dbHelper = new DataBaseHelper(mContext, DBNAME);
			// msg_id is INTEGER UNIQUE in the new table, so the first row after a descending sort
			// holds the largest message id, or the default "0" is kept when the table is empty.
			String sql = "select * from " + Notification_Message.TABLE_NEW_NAME
					+ " order by " + Notification_Message.MSG_ID + " desc";
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				result = cursor.getString(cursor
						.getColumnIndex(Notification_Message.MSG_ID));
			}
		} catch (Exception e) {
			Log.d("NewsListUI", "获取最大id失败");
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return result;

	}
	
	/**
	 * 更新消息阅读状态
	 *
	 */
	public void updateMsgIsRead(String messageType){
		DataBaseHelper dbHelper = null;
		try{
			dbHelper = new DataBaseHelper(mContext, DBNAME);
			// Sets is_read to the string '1', which getNotificationListByCursor reads back as read
			// because getInt gives a value greater than 0.
			String sql = "update "+Notification_Message.TABLE_NEW_NAME+ " set "+Notification_Message.IS_READ+"='1'";
			// "0" touches only unread rows, which gives the same end state as marking every row.
			if("0".equals(messageType)){//所有的消息都设置为已读
				sql +=" where "+Notification_Message.IS_READ+"='0'";
			}else{
				// For "1" and "2" the filter is by type only, so rows that are already read are
				// written again with the same value.
				sql +=" where "+Notification_Message.MESSAGE_TYPE;
				if("2".equals(messageType)){
					sql +=" != '1'" ;
				}else if("1".equals(messageType)){
					sql += " = '1'" ;
				}
			}
			dbHelper.getWritableDatabase().execSQL(sql);
		} catch (Exception e) {
			Log.d("Notification", "更新数据库失败");
			e.printStackTrace();
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		
	}

	/**
	 * 清空通知消息数据
	 */
	public void clearMsg() {
		Cursor cursor = null;
		DataBaseHelper dbHelper = null;
		synchronized (dbLock) {
			try {
				dbHelper = new DataBaseHelper(mContext, DBNAME);
				String sql = "select * from "
						+ Notification_Message.TABLE_NEW_NAME;
				cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);
				// As in clearOldMsg, the delete is skipped when the new table has no rows.
				if (cursor != null && cursor.moveToFirst()) {
					sql = "delete from " + Notification_Message.TABLE_NEW_NAME;
					dbHelper.getWritableDatabase().execSQL(sql);
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
    }
	
	/**
	 * 根据MsgId删除数据库信息
	 * @param msgId
	 */
	public void clearMsgByMsgId(String msgId){
		Cursor cursor = null;
		DataBaseHelper dbHelper = null;
		synchronized (dbLock) {
			try {
				dbHelper = new DataBaseHelper(mContext, DBNAME);
				String sql = "select * from "
						+ Notification_Message.TABLE_NEW_NAME + " where " + Notification_Message.MSG_ID+"=?";
				// msgId is passed as a bound argument to both the select and the delete, and no
				// row is deleted when the id is absent.
				cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[] { msgId });
				if (cursor != null && cursor.moveToFirst()) {
					sql = "delete from " + Notification_Message.TABLE_NEW_NAME + " where " + Notification_Message.MSG_ID+"=?";
					dbHelper.getWritableDatabase().execSQL(sql, new Object[] { msgId });
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}

	}

	/*******************
	 * 
	 * 内部方法
	 **********************/

	/**
	 * 封装寻找到的列表
	 * 
	 * @param cursor
	 * @return
	 */
	private NotificationBean getNotificationListByCursor(Cursor cursor) {
		NotificationBean notificationBean = null;
		// A null cursor gives a null bean, which the read loops add to their list as it is.
		if (cursor != null) {
			// If reading any column throws, the bean is returned with only the fields set before
			// that point.
			try {
				notificationBean = new NotificationBean();
				// Columns are found by name, so the column order that select * returns does not
				// matter.
				notificationBean.setMsgId(cursor.getString(cursor
						.getColumnIndex(Notification_Message.MSG_ID)));
				notificationBean.setTitle(cursor.getString(cursor
						.getColumnIndex(Notification_Message.TITLE_NAME)));
				notificationBean.setMessage(cursor.getString(cursor
						.getColumnIndex(Notification_Message.MESSAGE)));
				notificationBean.setMessageType(cursor.getString(cursor
						.getColumnIndex(Notification_Message.MESSAGE_TYPE)));
				notificationBean.setRedirectUrl(cursor.getString(cursor
						.getColumnIndex(Notification_Message.REDIRECT_URL)));
				notificationBean.setAccountId(cursor.getString(cursor
						.getColumnIndex(Notification_Message.ACCOUNNT_ID)));
				notificationBean.setIconUrl(cursor.getString(cursor
						.getColumnIndex(Notification_Message.ICON_URL)));
				notificationBean.setShowType(cursor.getString(cursor
						.getColumnIndex(Notification_Message.SHOW_TYPE)));
				notificationBean.setAddTime(cursor.getString(cursor
						.getColumnIndex(Notification_Message.ADD_TIME)));
				// is_read is stored as text, and getInt turns '1' into 1 and '0' into 0; any
				// positive value counts as read.
				if (cursor.getInt(cursor
						.getColumnIndex(Notification_Message.IS_READ)) > 0) {
					notificationBean.setRead(true);
				}else{
					notificationBean.setRead(false);
				}
			} catch (Exception e) {
			}
		}
		return notificationBean;
	}

	/**
	 * 封装ContentValues
	 * 
	 * @param notificationBean
	 * @return
	 */
	private ContentValues getCV(
			com.evdazo.voc.module.user.NotificationBean notificationBean) {
		ContentValues cv = new ContentValues();
		cv.put(Notification_Message.MSG_ID, notificationBean.getMsgId());
		cv.put(Notification_Message.TITLE_NAME, notificationBean.getTitle());
		cv.put(Notification_Message.MESSAGE, notificationBean.getMessage());
		cv.put(Notification_Message.MESSAGE_TYPE,
				notificationBean.getMessageType());
		cv.put(Notification_Message.REDIRECT_URL,
				notificationBean.getRedirectUrl());
		cv.put(Notification_Message.ACCOUNNT_ID, notificationBean.getAccountId());
		cv.put(Notification_Message.ICON_URL, notificationBean.getIconUrl());
		cv.put(Notification_Message.SHOW_TYPE, notificationBean.getShowType());
		cv.put(Notification_Message.ADD_TIME, notificationBean.getAddTime());
		// Android binds a Boolean as 1 or 0, which the TEXT column keeps as '1' or '0', the values
		// that the is_read filters in this class compare against.
		cv.put(Notification_Message.IS_READ, notificationBean.isRead());

		return cv;
	}

	
	/**
	 * 创建notification_message的表
	 */
	public void createOldNotificationTable() {
		SQLiteDatabase db = null;
		try {
			DataBaseHelper mDBHelper = new DataBaseHelper(mContext, DBNAME);
			db = mDBHelper.getReadableDatabase();
			// In this older schema msg_id is TEXT, so sorting on it would compare strings; the new
			// table declares it INTEGER.
			String SQL_CREATE_TABLE = "CREATE TABLE "
				+ " IF NOT EXISTS "
				+ Notification_Message.TABLE_OLD_NAME
				+ " ("
				+ Notification_Message.DEFAULT_ID
				+ " INTEGER PRIMARY KEY ,"
				+ Notification_Message.MSG_ID
				+ " TEXT UNIQUE, "
				+ Notification_Message.TITLE_NAME
				+ " TEXT, "
				+ Notification_Message.MESSAGE
				+ " TEXT, "
				+ Notification_Message.MESSAGE_TYPE
				+ " TEXT, "
				+ Notification_Message.REDIRECT_URL
				+ " TEXT, "
				+ Notification_Message.SHOW_TYPE
				+ " TEXT, "
				+ Notification_Message.ACCOUNNT_ID
				+ " TEXT, "
				+ Notification_Message.ICON_URL
				+ " TEXT, "
				+ Notification_Message.ADD_TIME
				+ " TEXT, "
				+ Notification_Message.IS_READ
				+ " TEXT );";
			// IF NOT EXISTS makes repeated calls harmless once the table exists.
			db.execSQL(SQL_CREATE_TABLE);
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	

	/**
	 * 创建new_notification_message的表
	 */
	public void createNewNotificationTable() {
		SQLiteDatabase db = null;
		try {
			DataBaseHelper mDBHelper = new DataBaseHelper(mContext, DBNAME);
			db = mDBHelper.getReadableDatabase();
			// msg_id is INTEGER UNIQUE here, so replace in saveMsgToDB can match on it and
			// ordering by msg_id is numeric.
			String SQL_CREATE_TABLE = "CREATE TABLE"
					+ " IF NOT EXISTS "
					+ Notification_Message.TABLE_NEW_NAME
					+ " ("
					+ Notification_Message.DEFAULT_ID
					+ " INTEGER PRIMARY KEY ,"
					+ Notification_Message.MSG_ID
					+ " INTEGER UNIQUE, "
					+ Notification_Message.TITLE_NAME
					+ " TEXT, "
					+ Notification_Message.MESSAGE
					+ " TEXT, "
					+ Notification_Message.MESSAGE_TYPE
					+ " TEXT, "
					+ Notification_Message.REDIRECT_URL
					+ " TEXT, "
					+ Notification_Message.SHOW_TYPE
					+ " TEXT, "
					+ Notification_Message.ACCOUNNT_ID
					+ " TEXT, "
					+ Notification_Message.ICON_URL
					+ " TEXT, "
					+ Notification_Message.ADD_TIME
					+ " TEXT, "
					+ Notification_Message.IS_READ
					+ " TEXT );";
			db.execSQL(SQL_CREATE_TABLE);
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	

	/**
	 * 创建新的msgid的表
	 */
	public void createMsgIdTable() {
		SQLiteDatabase db = null;
		try {
			DataBaseHelper mDBHelper = new DataBaseHelper(mContext, DBNAME);
			db = mDBHelper.getReadableDatabase();
			// The UNIQUE constraint on message_type is what lets the insert or replace in
			// saveMsgIdToDB keep a single row per type.
			String SQL_CREATE_TABLE = "CREATE TABLE  IF NOT EXISTS "
					+ Notification_Message.TABLE_NAME_MSGID
					+ " ("
					+ Notification_Message.DEFAULT_ID
					+ " INTEGER PRIMARY KEY ,"
					+ Notification_Message.MSG_ID
					+ " INTEGER, "
					+ Notification_Message.MESSAGE_TYPE
					+ " TEXT UNIQUE"
					+ ");";
			db.execSQL(SQL_CREATE_TABLE);
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	

	/**
	 * 创建msgid的表
	 */
	public void createNewMsgIdTable() {
		SQLiteDatabase db = null;
		try {
			DataBaseHelper mDBHelper = new DataBaseHelper(mContext, DBNAME);
			db = mDBHelper.getReadableDatabase();
			// Builds the same table with the same statement as createMsgIdTable, so whichever of
			// the two runs first creates it and the other does nothing.
			String SQL_CREATE_TABLE = "CREATE TABLE  IF NOT EXISTS "
					+ Notification_Message.TABLE_NAME_MSGID
					+ " ("
					+ Notification_Message.DEFAULT_ID
					+ " INTEGER PRIMARY KEY ,"
					+ Notification_Message.MSG_ID
					+ " INTEGER, "
					+ Notification_Message.MESSAGE_TYPE
					+ " TEXT UNIQUE"
					+ ");";
			db.execSQL(SQL_CREATE_TABLE);
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 通知消息表的表名与列名
	 */
	public static final class Notification_Message implements BaseColumns {

		/** 表名 */
		public static final String TABLE_OLD_NAME = "notification_message";

		/**
		 * Read and written by the paging, unread, mark-read, save and delete methods.
		 */
		public static final String TABLE_NEW_NAME = "new_notification_message";

		/**
		 * Holds one msg_id per message type, used by saveMsgIdToDB and getMaxID.
		 */
		public static final String TABLE_NAME_MSGID = "notification_message_msgid";

		/** ID */
		public static final String DEFAULT_ID = "_id";

		/** 消息ID */
		public static final String MSG_ID = "msg_id";

		/** 标题名称 */
		public static final String TITLE_NAME = "title_name";

		/** 消息 */
		public static final String MESSAGE = "message";

		/** 消息类型 */
		public static final String MESSAGE_TYPE = "message_type";

		/** 重定向链接 */
		public static final String REDIRECT_URL = "redirect_url";

		/** 展示方式 */
		public static final String SHOW_TYPE = "show_type";

		/** ACCOUNNT_ID */
		public static final String ACCOUNNT_ID = "account_id";

		/** 图标链接 */
		public static final String ICON_URL = "icon_url";

		/** 添加时间 */
		public static final String ADD_TIME = "add_time";

		/** 是否阅读 */
		public static final String IS_READ = "is_read";

	}

}
