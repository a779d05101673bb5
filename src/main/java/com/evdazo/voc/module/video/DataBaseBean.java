/*
 * Defines the schema for per-module video list tables. createVideoTable appends the module type to
 * VIDEO_LIST_TABLE.TABLE_NAME, so moduleType 5 gives "video_list_table_5", and uses the column
 * names declared in the nested class.
 */
package com.evdazo.voc.module.video;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DataBaseBean {

	public static final String TT_DATA_PATH = "/F3/sys";
 
	public static final String ID = "_id";
	
	/**
	 * IF NOT EXISTS lets this run on every start without failing once the table exists; video_vid
	 * is the integer primary key, so two rows cannot share a vid.
	 */
	public static void createVideoTable(int moduleType,SQLiteDatabase db) { 
		db.execSQL("CREATE TABLE IF NOT EXISTS " + VIDEO_LIST_TABLE.TABLE_NAME +"_"+moduleType + " ("
				+ VIDEO_LIST_TABLE.VIDEO_VID + " INTEGER PRIMARY KEY ,"
				+ VIDEO_LIST_TABLE.VIDEO_XPVID + " TEXT, "
				+ VIDEO_LIST_TABLE.VIDEO_TITLE+ " TEXT, "
				+ VIDEO_LIST_TABLE.VIDEO_SIZE + " TEXT, "
				+ VIDEO_LIST_TABLE.VIDEO_DURATION +" TEXT, "
				+ VIDEO_LIST_TABLE.VIDEO_LIVE_URL+" TEXT, "
				+ VIDEO_LIST_TABLE.VIDEO_VOD_URL+" TEXT, "
				+ VIDEO_LIST_TABLE.VIDEO_START_TIME+" TEXT, "
				+ VIDEO_LIST_TABLE.VIDEO_END_TIME + " TEXT, "
				+ VIDEO_LIST_TABLE.VIDEO_THUMB_NAIL +" TEXT, "
				+ VIDEO_LIST_TABLE.VIDEO_DESCRIPTION+" TEXT, "
				+ VIDEO_LIST_TABLE.VIDEO_MSISDN+" TEXT, "
				+ VIDEO_LIST_TABLE.VIDEO_ADD_TIME+" TEXT"
				+ " );"); 
		// Closes the database handed in, so the caller must not keep using that SQLiteDatabase
		// object afterwards.
		db.close();
	}
	
	
	/**
	 * Column-name constants shared by the CREATE statement above; every column except the vid key
	 * is stored as TEXT.
	 */
	public static final class VIDEO_LIST_TABLE implements BaseColumns {
		public static final String TABLE_NAME="video_list_table";
		
		//视频vid 
		public static final String VIDEO_VID ="video_vid";
		
		//直播序号
		public static final String VIDEO_XPVID ="video_xpvid";
		//视频标题
		public static final String VIDEO_TITLE ="video_title";
		//直播大小
		public static final String VIDEO_SIZE ="video_size";
		//视频时长
		public static final String VIDEO_DURATION ="video_duration";
		//直接播放地址
		public static final String VIDEO_LIVE_URL="video_live_url";
		
		//点播播放地址
		public static final String VIDEO_VOD_URL="video_vod_url";
		//开始播放时间
		public static final String VIDEO_START_TIME="video_start_time";
		//结束播放时间
		public static final String VIDEO_END_TIME ="video_end_time";
		//推荐图
		public static final String VIDEO_THUMB_NAIL ="video_sub_nail";
		//视频描述
		public static final String VIDEO_DESCRIPTION ="video_description";
		//视频上传者
		public static final String VIDEO_MSISDN ="video_msisdn";
		
		/**
		 * Last column in the CREATE statement, which is why it is followed by no comma there.
		 */
		public static final String VIDEO_ADD_TIME ="video_add_time";
		
		
		
	}
	
}
