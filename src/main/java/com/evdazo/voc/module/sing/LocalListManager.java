/*
 * Stores and reads locally saved accompaniment songs in the SQLite table
 * local_accom_list_table_v2, mapping each row to and from a SongItem. The paged read, the insert
 * and the delete each open their own DataBaseHelper, do their work and close it in finally. All
 * three run inside a block synchronized on one static lock, so calls from different threads in the
 * process run one at a time. getCV turns a SongItem into column values for writing, and
 * getNewsCatagoryByCursor does the reverse for one cursor row. Failures are printed and become an
 * empty or partial list or a false result rather than being thrown.
 */
package com.evdazo.voc.module.sing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdazo.voc.utils.DataBaseHelper;
import com.evdazo.voc.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalListManager {

	/**
	 * Every database method here synchronizes on this object; because it is static, it serializes
	 * table access across all callers in the process.
	 */
	private static Object dbLock = "dblock";

	/**
	 * Returns one page of rows. The query sorts by songid descending, skips offset rows and takes
	 * count rows. The cursor is then walked from last to first, so the page comes back in
	 * ascending songid order. For example, count 10 with offset 0 picks the ten highest songids
	 * and returns the lowest of them first. On any exception the list built so far is returned,
	 * which may be empty.
	 */
	public static List<SongItem> getAccompanyListFromDB(Context ctx,
			boolean onRefresh, int count, int offset) {
		List<SongItem> beans = new ArrayList<SongItem>();
		synchronized (dbLock) {
			DataBaseHelper myDbHelper = null;
			Cursor cursor = null;
			try {
				myDbHelper = new DataBaseHelper(ctx);
				SQLiteDatabase myDB = myDbHelper.getWritableDatabase();
				final StringBuilder sql = new StringBuilder(
						"select * from local_accom_list_table_v2");
				// count and offset are concatenated into the SQL text; in SQLite a negative Limit
				// means no limit.
				sql.append(" Order by songid desc  Limit ").append(count)
						.append(" Offset ").append(offset);
				cursor = myDB.rawQuery(sql.toString(), null);
				LogUtil.d("条数  = " + cursor.getCount());
				// moveToLast fails on an empty result, which leaves the list empty; otherwise the
				// loop stops once moveToPrevious steps past the first row.
				if (cursor.moveToLast()) {
					while (!cursor.isBeforeFirst()) {
						SongItem task = getNewsCatagoryByCursor(cursor);
						beans.add(task);
						cursor.moveToPrevious();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Both are closed in finally, so they are released even when the query or a row
				// read throws.
				if (null != cursor) {
					cursor.close();
				}

				if (null != myDbHelper) {
					myDbHelper.close();
				}
			}
		}

		return beans;
	}

	/**
	 * Writes one song with replace inside a transaction, so a row clashing on a unique key of the
	 * table is replaced instead of making the insert fail. Returns true only if nothing threw
	 * before setTransactionSuccessful.
	 */
	public static boolean insertSingleAccompanyToDB(Context ctx, SongItem task) {

		boolean result = false;

		synchronized (dbLock) {
			DataBaseHelper myDbHelper = null;
			SQLiteDatabase myDB = null;
			try {

				myDbHelper = new DataBaseHelper(ctx);
				myDB = myDbHelper.getWritableDatabase();
				myDB.beginTransaction();
				ContentValues cv = getCV(task);
				myDB.replace("local_accom_list_table_v2", null, cv);
				myDB.setTransactionSuccessful();
				result = true;

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != myDB) {
					// endTransaction commits only if setTransactionSuccessful ran; after an
					// exception it rolls the write back.
					myDB.endTransaction();
					myDB.close();
				}
				if (null != myDbHelper) {
					myDbHelper.close();
				}
			}
		}
		return result;
	}

	/**
	 * Removes every row whose songid equals songId, which is bound as a parameter. True means the
	 * statement ran without an exception, even if no row matched.
	 */
	public static boolean deleteLocalDataBySongId(Context ctx, String songId) {

		boolean result = false;

		synchronized (dbLock) {
			DataBaseHelper myDbHelper = null;
			SQLiteDatabase myDB = null;
			try {

				myDbHelper = new DataBaseHelper(ctx);
				myDB = myDbHelper.getWritableDatabase();
				myDB.beginTransaction();
				final String sql = "delete from local_accom_list_table_v2 where songid = ?";
				myDB.execSQL(sql, new Object[] { songId });
				myDB.setTransactionSuccessful();
				result = true;

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != myDB) {
					myDB.endTransaction();
					myDB.close();
				}
				if (null != myDbHelper) {
					myDbHelper.close();
				}

			}
		}
		return result;

	}

	/**
	 * Builds the column values for replace. A field is left out only when its getter returns
	 * exactly the empty string, so that column takes its table default on a new row. A null or a
	 * non-string value is still put as it is.
	 */
	private static ContentValues getCV(SongItem task) {

		ContentValues cv = new ContentValues();

		if (!"".equals(task.getAddTime())) {
			cv.put("addtime", task.getAddTime());
		}
		if (!"".equals(task.getDuration())) {
			cv.put("duration", task.getDuration());
		}
		if (!"".equals(task.getSongName())) {
			cv.put("accompanyname", task.getSongName());
		}
		if (!"".equals(task.getDescription())) {
			cv.put("description", task.getDescription());
		}
		if (!"".equals(task.getOrdernum())) {
			cv.put("ordernum", task.getOrdernum());
		}
		if (!"".equals(task.getSongUrlStr())) {
			cv.put("accurl", task.getSongUrlStr());
		}
		if (!"".equals(task.getGender())) {
			cv.put("gender", task.getGender());
		}
		if (!"".equals(task.getSongId())) {
			cv.put("songid", task.getSongId());
		}
		if (!"".equals(task.getSongPicUrlStr())) {
			cv.put("icon_url", task.getSongPicUrlStr());
		}
		if (!"".equals(task.getSingerName())) {
			cv.put("artist", task.getSingerName());
		}
		if (!"".equals(task.getLrcurl())) {
			cv.put("lrcurl", task.getLrcurl());
		}

		if (!"".equals(task.getMusicPath())) {
			cv.put("music_path", task.getMusicPath());
		}

		if (!"".equals(task.getVideoPath())) {
			cv.put("video_path", task.getVideoPath());
		}

		if (!"".equals(task.getLrcTxturl())) {
			cv.put("lrc_text_url", task.getLrcTxturl());
		}

		if (!"".equals(task.getLrcPath())) {
			cv.put("lrc_path", task.getLrcPath());
		}
		return cv;
	}

	/**
	 * Copies the current cursor row into a new SongItem by column name. A null cursor gives null.
	 * If reading a column throws, the exception is printed and the item is returned with only the
	 * fields set so far.
	 */
	private static SongItem getNewsCatagoryByCursor(Cursor cursor) {
		SongItem newsCatagoryBean = null;
		if (null != cursor) {

			try {
				newsCatagoryBean = new SongItem();
				newsCatagoryBean.setAddTime(cursor.getString(cursor
						.getColumnIndex("addtime")));
				newsCatagoryBean.setDescription(cursor
						.getString(cursor
								.getColumnIndex("description")));
				// duration and ordernum are read as ints; the other columns are read as strings.
				newsCatagoryBean.setDuration(cursor.getInt(cursor
						.getColumnIndex("duration")));
				newsCatagoryBean.setGender(cursor.getString(cursor
						.getColumnIndex("gender")));
				newsCatagoryBean.setLrcurl(cursor.getString(cursor
						.getColumnIndex("lrcurl")));
				newsCatagoryBean.setOrdernum(cursor.getInt(cursor
						.getColumnIndex("ordernum")));
				newsCatagoryBean.setSingerName(cursor.getString(cursor
						.getColumnIndex("artist")));
				newsCatagoryBean.setSongId(cursor.getString(cursor
						.getColumnIndex("songid")));
				newsCatagoryBean
						.setSongName(cursor.getString(cursor
								.getColumnIndex("accompanyname")));
				newsCatagoryBean.setSongPicUrlStr(cursor.getString(cursor
						.getColumnIndex("icon_url")));
				newsCatagoryBean.setSongUrlStr(cursor.getString(cursor
						.getColumnIndex("accurl")));
				newsCatagoryBean.setMusicPath(cursor.getString(cursor
						.getColumnIndex("music_path")));

				newsCatagoryBean.setVideoPath(cursor.getString(cursor
						.getColumnIndex("video_path")));

				newsCatagoryBean.setLrcTxturl(cursor.getString(cursor
						.getColumnIndex("lrc_text_url")));

				newsCatagoryBean.setLrcPath(cursor.getString(cursor
						.getColumnIndex("lrc_path")));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return newsCatagoryBean;
	}

}
