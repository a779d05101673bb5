/*
 * Declares column names for the news module's category table and article list table, and creates
 * both tables for a given module type. Each module type gets its own pair of tables through a
 * numeric suffix: createArticleTable(2, db) makes infobcatagory_table_2 and infob_list_table_2.
 * BaseColumns supplies _ID, which serves as the integer primary key.
 */
package com.evdazo.voc.module.news;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class ArticleDababase {

	/**
	 * infobcatagory_id is UNIQUE, so the table holds at most one row per server category id.
	 */
	public static final class INFOB_CATAGORY_TABLE implements BaseColumns {
		// 表名
		public static final String TABLE_NAME = "infobcatagory_table";
		/**
		 * Newest inserted rows come first, ordered by descending _id.
		 */
		public static final String DEFAULT_SORT_ORDER = "_id DESC";

		// 资讯导航分类id
		public static final String INFOB_CATAGORY_ID = "infobcatagory_id";
		// 资讯导航名称
		public static final String INFOB_CATAGORY_NAME = "infobcatagory_name";
		// 资讯导航顺序
		public static final String INFOB_ORDER_NUM = "infoborder_num";
		// 导航版本
		public static final String INFOB_VERSION = "infobcategory_version";
		// 导航icon
		public static final String INFOB_ICON_URL = "infobicon_url";

	}

	/**
	 * UNIQUE(msg_id, catagory_id) lets one message sit in several categories but only once in
	 * each; by SQLite's default, inserting an existing pair fails.
	 */
	public static final class INFOB_LIST_TABLE implements BaseColumns {
		// 表名
		public static final String TABLE_NAME = "infob_list_table";
		public static final String DEFAULT_SORT_ORDER = "_id DESC";

		// 资讯消息id
		public static final String INFOB_MSG_ID = "infobmsg_id";
		// 资讯版本id
		public static final String INFOB_VERSION_ID = "infobversion_id";
		// 资讯分类id
		public static final String INFOB_CATAGORY_ID = "infobcatagory_id";
		// 资讯消息类型
		public static final String INFOB_MSG_TYPE = "infobmsg_type";
		// 资讯标题
		public static final String INFOB_TITLE = "infobtitle";
		// 资讯摘要
		public static final String INFOB_SUMMARY = "infobsummary";
		// 资讯顺序号
		public static final String INFOB_ORDER_NUM = "infoborder_num";
		// 资讯来源
		public static final String INFOB_SOURCE = "infobsource";
		// 资讯添加时间
		public static final String INFOB_ADD_TIME = "infobadd_time";
		// 是否已读
		public static final String INFOB_IS_READ = "infobis_read";
		// 资讯icon
		public static final String INFOB_ICON_URL = "infob_icon_url";
	}

	/**
	 * IF NOT EXISTS makes repeated calls harmless, but it also means a changed column list never
	 * reaches tables that already exist.
	 */
	public static void createArticleTable(int moduleTpye, SQLiteDatabase db) {
		// 创建infobcatagory_table表
		db.execSQL("CREATE TABLE " + " IF NOT EXISTS "
				+ INFOB_CATAGORY_TABLE.TABLE_NAME + "_" + moduleTpye + " ("
				+ INFOB_CATAGORY_TABLE._ID + " INTEGER PRIMARY KEY ,"
				+ INFOB_CATAGORY_TABLE.INFOB_CATAGORY_ID + " TEXT UNIQUE, "
				+ INFOB_CATAGORY_TABLE.INFOB_CATAGORY_NAME + " TEXT, "
				+ INFOB_CATAGORY_TABLE.INFOB_ORDER_NUM + " INTEGER, "
				+ INFOB_CATAGORY_TABLE.INFOB_VERSION + " TEXT, "
				+ INFOB_CATAGORY_TABLE.INFOB_ICON_URL + " TEXT );");
		// 创建infob_list_table表
		db.execSQL("CREATE TABLE " + " IF NOT EXISTS "
				+ INFOB_LIST_TABLE.TABLE_NAME + "_" + moduleTpye + " ("
				+ INFOB_LIST_TABLE._ID + " INTEGER PRIMARY KEY ,"
				+ INFOB_LIST_TABLE.INFOB_MSG_ID + " INTEGER, "
				+ INFOB_LIST_TABLE.INFOB_VERSION_ID + " TEXT, "
				+ INFOB_LIST_TABLE.INFOB_CATAGORY_ID + " INTEGER, "
				+ INFOB_LIST_TABLE.INFOB_MSG_TYPE + " TEXT, "
				+ INFOB_LIST_TABLE.INFOB_TITLE + " TEXT, "
				+ INFOB_LIST_TABLE.INFOB_SUMMARY + " TEXT, "
				+ INFOB_LIST_TABLE.INFOB_ICON_URL + " TEXT, "
				+ INFOB_LIST_TABLE.INFOB_ORDER_NUM + " INTEGER, "
				+ INFOB_LIST_TABLE.INFOB_SOURCE + " TEXT, "
				+ INFOB_LIST_TABLE.INFOB_ADD_TIME + " TEXT, "
				+ INFOB_LIST_TABLE.INFOB_IS_READ + " BOOLEAN, "
				+ " UNIQUE(" + INFOB_LIST_TABLE.INFOB_MSG_ID + ", " + INFOB_LIST_TABLE.INFOB_CATAGORY_ID + ")" + ") ;");
		// Closes the database it was given, so callers must not use db after this call.
		db.close();
	}

}
