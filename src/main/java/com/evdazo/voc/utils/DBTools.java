/*
 * Singleton data access for the music_star_title and music_fav tables. Every public method is
 * synchronized on the one instance, so reads and writes run one at a time. A song is stored once
 * per type it belongs to, so the same mid can appear in several rows. The singer's track list
 * lives in music_fav as type-3 rows keyed by sid. Queries map columns by position into Artist and
 * Music.
 */
package com.evdazo.voc.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdazo.voc.module.audio.Artist;
import com.evdazo.voc.module.audio.Music;

import java.util.ArrayList;

/**
 * 音乐数据库操作（DBOpenHelper 的 music_fav、music_star_title 表）。
 * music_fav 的 type：1 收藏，2 下载，3 歌手的歌曲列表；down_status：1 下载完成，2 下载失败
 */
public class DBTools {

	private static DBTools obj;
	private DBOpenHelper helper;

	private DBTools(Context context) {
		// The application context keeps the singleton from holding an Activity.
		helper = new DBOpenHelper(context.getApplicationContext());
	}

	public static synchronized DBTools getObj(Context context) {
		if (obj == null) {
			obj = new DBTools(context);
		}
		return obj;
	}

	private SQLiteDatabase db() {
		// Called on each use; SQLiteOpenHelper returns its already opened database after the first
		// call.
		return helper.getWritableDatabase();
	}

	/**
	 * Turns int arguments into the string array that selection placeholders need, e.g. (5, 2)
	 * gives {"5", "2"}.
	 */
	private static String[] args(int... values) {
		String[] a = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			a[i] = String.valueOf(values[i]);
		}
		return a;
	}

	/** 查询结果第一行第一列的整数，无结果时为 0 */
	private int queryInt(String sql, String[] selectionArgs) {
		Cursor c = db().rawQuery(sql, selectionArgs);
		try {
			// Count and max queries always return one row, so 0 stands in for the value only when
			// the cursor is empty.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** 没有歌手 */
	public synchronized boolean checkMusicStarTitleNull() {
		return queryInt("select count(*) from music_star_title", null) == 0;
	}

	public synchronized ArrayList<Artist> queryMusicStar() {
		ArrayList<Artist> list = new ArrayList<Artist>();
		Cursor c = db().rawQuery("select starname, starid, img01, img02, img03 from music_star_title order by ID", null);
		try {
			while (c.moveToNext()) {
				// Column order in the select must match the Artist constructor's parameter order.
				list.add(new Artist(c.getString(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4)));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public synchronized boolean checkMusicStarTitleByID(int starid) {
		return queryInt("select count(*) from music_star_title where starid = ?", args(starid)) > 0;
	}

	public synchronized void insertMusicStarTitle(Artist artist) {
		ContentValues cv = new ContentValues();
		cv.put("starid", artist.getStarid());
		cv.put("starname", artist.getStarname());
		cv.put("img01", artist.getImg01());
		cv.put("img02", artist.getImg02());
		cv.put("img03", artist.getImg03());
		db().insert("music_star_title", null, cv);
	}

	/** 删除歌手及其歌曲列表（收藏和下载保留） */
	public synchronized void deleteMusicStarTitle(int starid) {
		db().delete("music_star_title", "starid = ?", args(starid));
		// Removing the singer's type-3 rows keeps the track list from outliving its singer.
		deleteMusics(starid);
	}

	/** 删除歌手的歌曲列表（收藏和下载保留） */
	public synchronized void deleteMusics(int starid) {
		db().delete("music_fav", "sid = ? and type = 3", args(starid));
	}

	public synchronized void insertMusic(Music music, int type) {
		ContentValues cv = new ContentValues();
		cv.put("sid", music.getSid());
		cv.put("mid", music.getMid());
		cv.put("mname", music.getMname());
		cv.put("actor", music.getActor());
		cv.put("count", music.getCount());
		cv.put("murl", music.getMurl());
		cv.put("mlrc", music.getMlrc());
		cv.put("img01", music.getImg01());
		cv.put("img02", music.getImg02());
		cv.put("img03", music.getImg03());
		// Rows are stamped with the insert time in milliseconds.
		cv.put("time", System.currentTimeMillis());
		cv.put("down_status", music.getDown_status());
		cv.put("type", type);
		// No duplicate check is made here; callers use checkMusic first when one row per mid and
		// type is wanted.
		db().insert("music_fav", null, cv);
	}

	public synchronized boolean checkMusic(int mid, int type) {
		return queryInt("select count(*) from music_fav where mid = ? and type = ?", args(mid, type)) > 0;
	}

	public synchronized void deleteMusic(int mid, int type) {
		db().delete("music_fav", "mid = ? and type = ?", args(mid, type));
	}

	/** 更新下载状态 */
	public synchronized void updateDownMusic(int mid, int status) {
		ContentValues cv = new ContentValues();
		cv.put("down_status", status);
		// Only the download row (type 2) of that song changes.
		db().update("music_fav", cv, "mid = ? and type = 2", args(mid));
	}

	/** 更新点击数 */
	public synchronized void updateMusicCount(int mid, int count) {
		ContentValues cv = new ContentValues();
		cv.put("count", count);
		// Applies to every row of the song, whatever its type.
		db().update("music_fav", cv, "mid = ?", args(mid));
	}

	private ArrayList<Music> queryMusic(String where, String[] whereArgs) {
		ArrayList<Music> list = new ArrayList<Music>();
		// where is joined into the SQL text, so callers pass fixed clauses and bind values through
		// whereArgs, which may be null.
		Cursor c = db().rawQuery("select sid, mid, mname, actor, count, murl, mlrc, img01, img02, img03, time, down_status, type"
				+ " from music_fav where " + where + " order by ID", whereArgs);
		try {
			while (c.moveToNext()) {
				// Positions 0 to 12 follow the select list; reordering either side breaks the
				// mapping into Music.
				list.add(new Music(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getInt(4), c.getString(5),
						c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getLong(10), c.getInt(11), c.getInt(12)));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public synchronized ArrayList<Music> queryStarMusic(int starid) {
		return queryMusic("sid = ? and type = 3", args(starid));
	}

	public synchronized int queryStarMusicMaxHot(int starid) {
		// Highest count among the singer's type-3 rows.
		return queryInt("select max(count) from music_fav where sid = ? and type = 3", args(starid));
	}

	public synchronized ArrayList<Music> queryFavMusic() {
		return queryMusic("type = 1", null);
	}

	public synchronized int queryStarMusicFavMaxHot() {
		return queryInt("select max(count) from music_fav where type = 1", null);
	}

	public synchronized ArrayList<Music> queryDownMusic() {
		return queryMusic("type = 2", null);
	}

	public synchronized void deleteDownFailMusics() {
		// Removes download rows whose status is 2.
		db().delete("music_fav", "type = 2 and down_status = 2", null);
	}
}
