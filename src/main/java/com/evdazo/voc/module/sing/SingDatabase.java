/*
 * Defines the SQLite schema for the sing module: one table of recorded works, two tables of
 * accompaniments (one plain, one with local file paths), and the column-name constants used to
 * read and write them. createNewsTable issues one CREATE TABLE IF NOT EXISTS per table, so running
 * it on a database that already has a table leaves that table and its existing columns untouched.
 * The nested classes implement BaseColumns, which supplies the _ID name that every table uses as
 * its INTEGER PRIMARY KEY.
 */
package com.evdazo.voc.module.sing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class SingDatabase {
	/**
	 * The caller passes an open, writable database. Every identifier, name, time and URL column is
	 * TEXT, while status, source, duration and order number are INTEGER. That means times and ids
	 * compare as strings in queries, not as numbers.
	 */
	public static void createNewsTable(SQLiteDatabase db, Context context) {
		// The works table stores a work's own fields (work_*, data_id) next to a copy of its
		// accompaniment's fields (songid through lrcurl). One row can therefore carry an
		// UploadInfoModel together with its nested SongItem.
		db.execSQL("CREATE TABLE  IF NOT EXISTS " + SING_WORK_TABLE.TABLE_NAME + " (" + SING_WORK_TABLE._ID
				+ " INTEGER PRIMARY KEY ," + SING_WORK_TABLE.WORK_ID + " TEXT, " + SING_WORK_TABLE.DATA_ID + " TEXT, "
				+ SING_WORK_TABLE.WORK_NAME + " TEXT, " + SING_WORK_TABLE.WORK_PATH + " TEXT, " + SING_WORK_TABLE.WORK_STATUS
				+ " INTEGER, " + SING_WORK_TABLE.WORK_DURATION + " INTEGER, " + SING_WORK_TABLE.WORK_SOURCE + " INTEGER, "
				+ SING_WORK_TABLE.WORK_TIME + " TEXT, " + SING_WORK_TABLE.SONG_ID + " TEXT, " + SING_WORK_TABLE.ADD_TIME + " TEXT, "
				+ SING_WORK_TABLE.DURATION + " INTEGER, " + SING_WORK_TABLE.ACCOMPANY_NAME + " TEXT, " + SING_WORK_TABLE.DESCRIPTION
				+ " TEXT, " + SING_WORK_TABLE.ORDER_NUM + " INTEGER, " + SING_WORK_TABLE.ACC_URL + " TEXT, " + SING_WORK_TABLE.GENDER
				+ " TEXT, " + SING_WORK_TABLE.ICON_URL + " TEXT, " + SING_WORK_TABLE.ARTIST + " TEXT, " + SING_WORK_TABLE.LRC_URL
				+ " TEXT, " + SING_WORK_TABLE.WORK_URL + " TEXT );");

		// 伴奏列表
		db.execSQL("CREATE TABLE IF NOT EXISTS " + ACCOMPANY_LIST_TABLE.TABLE_NAME + " (" + ACCOMPANY_LIST_TABLE._ID
				+ " INTEGER PRIMARY KEY ," + ACCOMPANY_LIST_TABLE.SONG_ID + " TEXT UNIQUE, " + ACCOMPANY_LIST_TABLE.ADD_TIME
				+ " TEXT, " + ACCOMPANY_LIST_TABLE.DURATION + " INTEGER, " + ACCOMPANY_LIST_TABLE.ACCOMPANY_NAME + " TEXT, "
				+ ACCOMPANY_LIST_TABLE.DESCRIPTION + " TEXT, " + ACCOMPANY_LIST_TABLE.ORDER_NUM + " INTEGER, "
				+ ACCOMPANY_LIST_TABLE.ACC_URL + " TEXT, " + ACCOMPANY_LIST_TABLE.GENDER + " TEXT, " + ACCOMPANY_LIST_TABLE.ICON_URL
				+ " TEXT, " + ACCOMPANY_LIST_TABLE.ARTIST + " TEXT, " + ACCOMPANY_LIST_TABLE.LRC_TEXT_URL + " TEXT, "
				+ ACCOMPANY_LIST_TABLE.LRC_URL + " TEXT );");
		
		// 本地伴奏列表
		db.execSQL("CREATE TABLE  IF NOT EXISTS " + LOCAL_LIST_TABLE.TABLE_NAME + " (" + LOCAL_LIST_TABLE._ID
				+ " INTEGER PRIMARY KEY ," + LOCAL_LIST_TABLE.SONG_ID + " TEXT UNIQUE, " + LOCAL_LIST_TABLE.ADD_TIME
				+ " TEXT, " + LOCAL_LIST_TABLE.DURATION + " INTEGER, " + LOCAL_LIST_TABLE.ACCOMPANY_NAME + " TEXT, "
				+ LOCAL_LIST_TABLE.DESCRIPTION + " TEXT, " + LOCAL_LIST_TABLE.ORDER_NUM + " INTEGER, "
				+ LOCAL_LIST_TABLE.ACC_URL + " TEXT, " + LOCAL_LIST_TABLE.GENDER + " TEXT, " + LOCAL_LIST_TABLE.ICON_URL
				+ " TEXT, " + LOCAL_LIST_TABLE.MUSIC_PATH + " TEXT, " + LOCAL_LIST_TABLE.VIDEO_PATH + " TEXT, "
				+ LOCAL_LIST_TABLE.LRC_PATH + " TEXT, " + LOCAL_LIST_TABLE.LRC_TEXT_URL + " TEXT, "
				+ LOCAL_LIST_TABLE.ARTIST + " TEXT, " + LOCAL_LIST_TABLE.LRC_URL + " TEXT );");
		// This closes the handle the caller passed in, so any later query on the same db object
		// throws IllegalStateException. Table creation must be the last thing done with that
		// handle.
		db.close();
	}

	/**
	 * Column names for the recorded-works table. ACCOMPANY_STATUS and LRC_TEXT_URL are declared
	 * here but are not created as columns of this table, so a query on this table must not use
	 * them.
	 */
	public static final class SING_WORK_TABLE implements BaseColumns {
		public static final String TABLE_NAME = "sing_work_record";
		
		public static final String WORK_NAME = "work_name";
		public static final String DATA_ID = "data_id";
		public static final String WORK_STATUS = "work_status";
		public static final String WORK_URL = "work_url";
		public static final String WORK_ID = "work_id";
		public static final String WORK_SOURCE = "work_source";
		public static final String WORK_DURATION = "work_duration";
		public static final String WORK_PATH = "work_path";
		public static final String WORK_TIME = "work_time";
		
		public static final String ACCOMPANY_STATUS = "status";
		public static final String SONG_ID = "songid";
		public static final String ADD_TIME = "addtime";
		public static final String DURATION = "duration";
		public static final String ACCOMPANY_NAME = "accompanyname";
		public static final String DESCRIPTION = "description";
		public static final String ORDER_NUM = "ordernum";
		public static final String ACC_URL = "accurl";
		public static final String GENDER = "gender";
		public static final String ICON_URL = "icon_url";
		public static final String ARTIST = "artist";
		public static final String LRC_TEXT_URL = "lrc_text_url";
		public static final String LRC_URL = "lrcurl";
	}

	// 伴奏列表
	public static final class ACCOMPANY_LIST_TABLE implements BaseColumns {
		public static final String TABLE_NAME = "accompany_list_table_v2";
		public static final String ACCOMPANY_STATUS = "status";
		/**
		 * songid is declared UNIQUE in both accompaniment tables. A plain insert of a second row
		 * with the same songid fails, while an insert using a conflict strategy such as replace
		 * swaps out the old row.
		 */
		public static final String SONG_ID = "songid";
		public static final String ADD_TIME = "addtime";
		public static final String DURATION = "duration";
		public static final String ACCOMPANY_NAME = "accompanyname";
		public static final String DESCRIPTION = "description";
		public static final String ORDER_NUM = "ordernum";
		public static final String ACC_URL = "accurl";
		public static final String GENDER = "gender";
		public static final String ICON_URL = "icon_url";
		public static final String ARTIST = "artist";
		public static final String LRC_TEXT_URL = "lrc_text_url";
		public static final String LRC_URL = "lrcurl";
	}

	// 本地列表
	public static final class LOCAL_LIST_TABLE implements BaseColumns {
		/**
		 * This table holds the same accompaniment fields plus music_path, video_path and lrc_path
		 * for files on the device. It has no status column.
		 */
		public static final String TABLE_NAME = "local_accom_list_table_v2";
		public static final String SONG_ID = "songid";
		public static final String ADD_TIME = "addtime";
		public static final String DURATION = "duration";
		public static final String ACCOMPANY_NAME = "accompanyname";
		public static final String DESCRIPTION = "description";
		public static final String ORDER_NUM = "ordernum";
		public static final String ACC_URL = "accurl";
		public static final String GENDER = "gender";
		public static final String ICON_URL = "icon_url";
		public static final String ARTIST = "artist";
		public static final String MUSIC_PATH = "music_path";
		public static final String VIDEO_PATH = "video_path";
		public static final String LRC_TEXT_URL = "lrc_text_url";
		public static final String LRC_URL = "lrcurl";
		public static final String LRC_PATH = "lrc_path";
	}

}
