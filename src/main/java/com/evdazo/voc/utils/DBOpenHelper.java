/*
 * Opens the app's SQLite database, by default named SD_VOICE at version 1. On first creation it
 * builds four tables: star sort order, favorites, favorite music with download status, and star
 * titles with three image fields.
 */
package com.evdazo.voc.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库创建帮助类
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "SD_VOICE";
	private static final int VERSION = 1;

	/**
	 * Caller picks the file name and version, so this can open a database other than DBNAME.
	 */
	public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS keeps each statement harmless if a table is already present.
		String star_my_sort = "CREATE TABLE IF NOT EXISTS star_my_sort(ID INTEGER PRIMARY KEY, " +
				"sid integer, sortid integer)";
		db.execSQL(star_my_sort);

		String favorite = "CREATE TABLE IF NOT EXISTS favorite(ID INTEGER PRIMARY KEY, " +
				"vid integer, vtitle varchar(50)," +
				"vtime varchar(20),vcontent varchar(250)," +
				"vurl varchar(50),vimage varchar(50)," +
				"time long,vip integer,type integer)";
		db.execSQL(favorite);

		String music_fav = "CREATE TABLE IF NOT EXISTS music_fav(ID INTEGER PRIMARY KEY, " +
				"sid integer, mid integer, mname varchar(20),actor varchar(20)," +
				"count integer,murl varchar(50),mlrc varchar(50)," +
				"img01 varchar(50),img02 varchar(50),img03 varchar(50)," +
				"time long,down_status integer,type integer)";
		db.execSQL(music_fav);

		String music_star_title = "CREATE TABLE IF NOT EXISTS music_star_title(ID INTEGER PRIMARY KEY, " +
				"starid integer, starname varchar(20),img01 varchar(50),img02 varchar(50),img03 varchar(50))";
		db.execSQL(music_star_title);
	}

	/**
	 * Empty, so opening with a higher version number leaves existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
