/*
 * SQLiteOpenHelper for the app's databases at schema version 1. The default file gets its fixed
 * tables from SingDatabase when first created, while other names open separate databases with no
 * tables made here. It also offers clearing a table and queries on the open database.
 */
package com.evdazo.voc.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evdazo.voc.module.sing.SingDatabase;

/**
 * 应用数据库。默认库存放点歌、作品、新闻和视频的表，新闻和视频的表由各模块按类型创建；
 * 另可按名字打开其他库（如通知消息库）。
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "voc_data.db";
	private static final int VERSION = 1;

	private Context mContext;

	public DataBaseHelper(Context context) {
		this(context, DBNAME);
	}

	public DataBaseHelper(Context context, String dbName) {
		super(context, dbName, null, VERSION);
		mContext = context;
	}

	/**
	 * 点歌和作品的表名固定，建库时即创建，不必等点歌首页打开（搜索页也会写伴奏表）
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only the default database receives these tables; helpers opened under another name
		// create nothing here.
		if (DBNAME.equals(getDatabaseName())) {
			// createNewsTable closes the database it is given; the extra reference keeps this one
			// open while SQLiteOpenHelper finishes creating it.
			db.acquireReference();
			SingDatabase.createNewsTable(db, mContext);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 清空表。用本 helper 当前打开的库，不关闭它（调用方可能正处在事务中）
	 */
	public void deleteAll(String table) {
		// Passing a null where clause deletes every row of the table.
		getWritableDatabase().delete(table, null, null);
	}

	/**
	 * 条件查询，where 为空时查全部
	 */
	public Cursor selectByConditionsAndOrder(String table, String where, String[] args, String orderBy) {
		// Null columns select all of them, and a null or empty where returns every row.
		return getReadableDatabase().query(table, null, where, args, null, null, orderBy);
	}
}
