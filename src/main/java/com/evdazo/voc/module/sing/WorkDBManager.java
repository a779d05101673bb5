/*
 * Stores recorded works in the sing_work_record SQLite table and reads them back as
 * UploadInfoModel objects, each carrying a nested SongItem. Every database method opens a fresh
 * DataBaseHelper and does its work while holding the shared dblock monitor, so calls from
 * different threads run one at a time. Inserts go through getCV, which maps model fields to
 * columns, and reads go through getWorkByCursor, which maps columns back, so the two must use the
 * same column names. Full updates and deletes find rows by work_path, while status changes find
 * them by work_id. The last played work is kept apart from the table, through Engine's cache.
 */
package com.evdazo.voc.module.sing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.utils.DataBaseHelper;
import com.evdazo.voc.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class WorkDBManager
{
	/**
	 * Monitor shared by every database method below. Because it is a string literal it is the
	 * interned instance, so any other code locking on the same literal also contends for it.
	 */
	private static final String	dblock	= "dblock";

	
	/**
	 * 查询所有的作品
	 */
	public static List<UploadInfoModel> getAllWorkInDB(Context context)
	{
		// Rows are read from the last one back to the first, so the list is the reverse of the
		// query's order: rows A, B, C come back as C, B, A. If anything throws, the rows gathered
		// so far are returned, so an error gives a partial or empty list, never null.
		List<UploadInfoModel> beans = new ArrayList<UploadInfoModel>();
		Cursor cursor = null;
		DataBaseHelper myHelper = null;
		synchronized (dblock)
		{
			try
			{
				myHelper = new DataBaseHelper(context);
				SQLiteDatabase db = myHelper.getWritableDatabase();
				String findSql = "select * from sing_work_record";
				cursor = db.rawQuery(findSql, null);
				// moveToLast is false on an empty table, so the loop is skipped and an empty list
				// is returned.
				if (cursor.moveToLast())
				{
					// moveToPrevious from the first row leaves the cursor before the first
					// position, which ends the loop.
					while (!cursor.isBeforeFirst())
					{
						UploadInfoModel bean = getWorkByCursor(cursor);
						beans.add(bean);
						cursor.moveToPrevious();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Cursor and helper are closed in finally so they are released even when the query
				// throws.
				if (cursor != null)
				{
					cursor.close();
				}
				if (myHelper != null)
				{
					myHelper.close();
				}
			}
		}
		return beans;
	}

	/**
	 * Inserts one row built by getCV inside a transaction. Returns true once the transaction has
	 * been marked successful, and false if any step threw.
	 */
	public static boolean insertData(Context context,UploadInfoModel uploadInfo)
	{
		boolean b = false;
		DataBaseHelper myHelper = null;
		SQLiteDatabase db = null;
		synchronized (dblock)
		{
			try
			{
				myHelper = new DataBaseHelper(context);
				db = myHelper.getWritableDatabase();
				db.beginTransaction();
				ContentValues cv = getCV(uploadInfo);
				db.insert("sing_work_record", null, cv);
				db.setTransactionSuccessful();
				b = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// endTransaction commits only if setTransactionSuccessful ran; if an exception
				// skipped that call, it rolls the insert back. It has to run before close.
				if (db != null)
				{
					db.endTransaction();
					db.close();
				}
				if (myHelper != null)
				{
					myHelper.close();
				}
			}
		}
		return b;
	}

	/**
	 * Overwrites status, URL, data id and work id on every row whose work_path equals the model's
	 * path, and leaves the other columns as stored. execSQL reports no count of changed rows, so
	 * true means only that the statement ran, even when no row matched.
	 */
	public static boolean UpdateData(Context context,UploadInfoModel uploadInfo)
	{
		boolean b = false;
		Cursor cursor = null;
		DataBaseHelper myHelper = null;
		boolean havaDataFlag = false;
		synchronized (dblock)
		{
			try
			{
				myHelper = new DataBaseHelper(context);
				SQLiteDatabase db = myHelper.getWritableDatabase();
				String updateSql = "update sing_work_record set work_status = ?,work_url = ?,data_id = ?, work_id = ? " 
						+" where work_path = ?";
				db.execSQL(updateSql, new Object[] { uploadInfo.getWorkStatus(), uploadInfo.getWorkUrl(),
						uploadInfo.getDataId(), uploadInfo.getWorkId(), uploadInfo.getWorkPath() });
				b = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (havaDataFlag)
				{
					cursor.close();
				}
				if (myHelper != null)
				{
					myHelper.close();
				}
			}
		}
		return b;
	}

	/**
	 * Sets work_status on the rows matching worksId and leaves every other column alone. As with
	 * UpdateData, a true result does not mean that a row matched.
	 */
	public static boolean UpdateWorkStatusByWorkId(Context context,String worksId,int uploadStatus)
	{
		boolean b = false;
		Cursor cursor = null;
		DataBaseHelper myHelper = null;
		boolean havaDataFlag = false;
		synchronized (dblock)
		{
			try
			{
				myHelper = new DataBaseHelper(context);
				SQLiteDatabase db = myHelper.getWritableDatabase();
				String updateSql = "update sing_work_record set work_status = ? where work_id = ?";
				db.execSQL(updateSql, new Object[] { uploadStatus, worksId });
				b = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (havaDataFlag)
				{
					cursor.close();
				}
				if (myHelper != null)
				{
					myHelper.close();
				}
			}
		}
		return b;
	}

	/**
	 * Removes the file at workPath, then deletes the rows with that path, inside one transaction.
	 * Returns true only when both steps complete without throwing.
	 */
	public static boolean DeleteWorkByWorkPath(Context context,String workPath)
	{
		boolean result = false;
		DataBaseHelper myHelper = null;
		SQLiteDatabase db = null;
		synchronized (dblock)
		{
			try
			{
				myHelper = new DataBaseHelper(context);
				db = myHelper.getWritableDatabase();
				db.beginTransaction();
				// The file is removed before the SQL runs and outside the database's rollback, so
				// a failing delete statement undoes only the row change.
				FileUtils.deleteFile(workPath);
				String deleteSql = "delete from sing_work_record where work_path = ?";
				db.execSQL(deleteSql, new Object[] { workPath });
				db.setTransactionSuccessful();
				result = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (db != null)
				{
					db.endTransaction();
					db.close();
				}
				if (myHelper != null)
				{
					myHelper.close();
				}
			}
		}

		return result;
	}

	/**
	 * Maps the row the caller has positioned the cursor on to a model; returns null only when the
	 * cursor is null. getColumnIndex gives -1 for a column the table lacks, and reading index -1
	 * throws; the exception is caught and the partly filled bean is returned.
	 */
	private static UploadInfoModel getWorkByCursor(Cursor cursor)
	{
		UploadInfoModel bean = null;
		try
		{
			if (cursor != null)
			{
				bean = new UploadInfoModel();
				SongItem item = new SongItem();
				bean.setDataId(cursor.getString(cursor.getColumnIndex("data_id")));
				bean.setDuration(cursor.getInt(cursor.getColumnIndex("work_duration")));
				bean.setSource(cursor.getInt(cursor.getColumnIndex("work_source")));
				bean.setWorkId(cursor.getString(cursor.getColumnIndex("work_id")));
				bean.setWorkName(cursor.getString(cursor.getColumnIndex("work_name")));
				bean.setWorkPath(cursor.getString(cursor.getColumnIndex("work_path")));
				bean.setWorkStatus(cursor.getInt(cursor.getColumnIndex("work_status")));
				bean.setWorkUrl(cursor.getString(cursor.getColumnIndex("work_url")));
				bean.setWorkTime(cursor.getString(cursor.getColumnIndex("work_time")));
				
				item.setAddTime(cursor.getString(cursor.getColumnIndex("addtime")));
				item.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				item.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
				item.setGender(cursor.getString(cursor.getColumnIndex("gender")));
				item.setLrcurl(cursor.getString(cursor.getColumnIndex("lrcurl")));
				item.setOrdernum(cursor.getInt(cursor.getColumnIndex("ordernum")));
				item.setSingerName(cursor.getString(cursor.getColumnIndex("artist")));
				item.setSongId(cursor.getString(cursor.getColumnIndex("songid")));
				item.setSongName(cursor.getString(cursor.getColumnIndex("accompanyname")));
				item.setSongPicUrlStr(cursor.getString(cursor.getColumnIndex("icon_url")));
				// Song status has no column in the table, so every loaded item starts as
				// STATUS_INIT.
				item.setSongStatus(SongItem.STATUS_INIT);
				item.setSongUrlStr(cursor.getString(cursor.getColumnIndex("accurl")));
				bean.setSongItem(item);
				
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bean;
	}


	

	/**
	 * Builds the column values for insertData. Each field is written unless it equals the empty
	 * string; a null String is not equal to "", so it is stored as a null column value.
	 * getSongItem must return non-null, because its getters are called without a check.
	 */
	private static ContentValues getCV(UploadInfoModel item)
	{
		ContentValues cv = new ContentValues();
		if (!"".equals(item.getWorkId()))
		{
			cv.put("work_id", item.getWorkId());
		}
		if (!"".equals(item.getDataId()))
		{
			cv.put("data_id", item.getDataId());
		}
		if (!"".equals(item.getDuration()))
		{
			cv.put("work_duration", item.getDuration());
		}
		if (!"".equals(item.getSource()))
		{
			cv.put("work_source", item.getSource());
		}
		if (!"".equals(item.getWorkName()))
		{
			cv.put("work_name", item.getWorkName());
		}
		if (!"".equals(item.getWorkStatus()))
		{
			cv.put("work_status", item.getWorkStatus());
		}
		if (!"".equals(item.getWorkUrl()))
		{
			cv.put("work_url", item.getWorkUrl());
		}
		if (!"".equals(item.getWorkPath()))
		{
			cv.put("work_path", item.getWorkPath());
		}
		if(!"".equals(item.getWorkTime()))
		{
			cv.put("work_time", item.getWorkTime());
		}
		
		if (!"".equals(item.getSongItem().getAddTime()))
		{
			cv.put("addtime", item.getSongItem().getAddTime());
		}
		if (!"".equals(item.getSongItem().getDuration()))
		{
			cv.put("duration", item.getSongItem().getDuration());
		}
		if (!"".equals(item.getSongItem().getSongName()))
		{
			cv.put("accompanyname", item.getSongItem().getSongName());
		}
		
		if (!"".equals(item.getSongItem().getDescription()))
		{
			cv.put("description", item.getSongItem().getDescription());
		}
		if (!"".equals(item.getSongItem().getOrdernum()))
		{
			cv.put("ordernum", item.getSongItem().getOrdernum());
		}
		if (!"".equals(item.getSongItem().getSongUrlStr()))
		{
			cv.put("accurl", item.getSongItem().getSongUrlStr());
		}
		if (!"".equals(item.getSongItem().getGender()))
		{
			cv.put("gender", item.getSongItem().getGender());
		}
		if (!"".equals(item.getSongItem().getSongId()))
		{
			cv.put("songid", item.getSongItem().getSongId());
		}
		if (!"".equals(item.getSongItem().getSongPicUrlStr()))
		{
			cv.put("icon_url", item.getSongItem().getSongPicUrlStr());
		}
		if (!"".equals(item.getSongItem().getSingerName()))
		{
			cv.put("artist", item.getSongItem().getSingerName());
		}
		if (!"".equals(item.getSongItem().getLrcurl()))
		{
			cv.put("lrcurl", item.getSongItem().getLrcurl());
		}
		return cv;
	}

	
	
	/**
	 * Stores the bean through Engine's cache under a fixed key. getLastPlayMusci reads that same
	 * key back, so the two strings must stay identical.
	 */
	public static void saveLastPlayMusci(Context context, WorkInfoBean bean)
	{
		Engine.saveCacheFile(context, "86E1505E84D6C8D4", bean);
	}

	public static WorkInfoBean getLastPlayMusci(Context context)
	{
		// The cast relies on the value under this key being a WorkInfoBean, which is what
		// saveLastPlayMusci writes.
		return (WorkInfoBean) Engine.getCacheFile(context, "86E1505E84D6C8D4");
	}
}
