/*
 * Reads and writes the cached accompaniment list in the SQLite table accompany_list_table_v2.
 * getAccompanyListFromDB returns one page of rows keyed by songid, and insertAccompanyListToDB
 * rewrites the table from a whole list inside one transaction. Each of the two public methods
 * opens and closes its own DataBaseHelper, and both lock on dbLock. getNewsCatagoryByCursor and
 * getCV are the two halves of one column mapping (row to SongItem, SongItem to ContentValues), so
 * a new column has to be added to both.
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

public class AccompanyManager {
	/**
	 * Shared monitor for both public methods, so a page read never overlaps the rewrite of the
	 * table.
	 */
	private static Object dbLock="dblock";

	/**
	 * 获取本地伴奏列表
	 * @param context 上下文
	 * @param loadMore 是否加载更多，true时以itemid作为查询条件，false为第一次加载；
	 * @param perPageCount　　每页条数
	 * @param itemid　　列表中最后一条的songid，加载更多的情况下使用，
	 * 					第一次加载时传入null值
	 * */
	public static List<SongItem> getAccompanyListFromDB(Context context,boolean loadMore,int perPageCount,String itemid){
		List<SongItem> beans=new ArrayList<SongItem>();
		DataBaseHelper dbHelper = null;
		Cursor cursor = null;
		synchronized (dbLock) {
			try {
				dbHelper = new DataBaseHelper(context);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				String sql = "select * from accompany_list_table_v2";
				String[] args = null;
				if(loadMore){//加载更多需要itemid作为查询条件，第一次加载则不需要
					sql+=" where songid < ?";
					args = new String[]{itemid};
				}
				// The query returns at most perPageCount rows, highest songid first. With loadMore
				// set, it keeps only rows whose songid is below itemid, so passing a songid from
				// the previous page continues the list below it.
				sql+=" Order by songid desc "+" Limit " + perPageCount + " Offset 0";
				cursor = db.rawQuery(sql, args);
				LogUtil.d("条数  = " + cursor.getCount());
				// Walking the cursor from last to first reverses the query order, so the returned
				// list runs from lowest to highest songid; for example, query rows 9, 8, 7 come
				// back as 7, 8, 9.
				if (cursor.moveToLast()) {
					while (!cursor.isBeforeFirst()) {
						SongItem bean = getNewsCatagoryByCursor(cursor);
						beans.add(bean);
						cursor.moveToPrevious();
					}
				}
			} catch (Exception e) {
				// A failure is only printed, and the caller gets whatever rows were added before
				// it, which may be an empty list.
				e.printStackTrace();
			} finally {
				if(cursor!=null){
					cursor.close();
				}
				if(dbHelper!=null)
				dbHelper.close();
			}
		}
		return beans;
	}

	public static boolean insertAccompanyListToDB(Context context,
			List<SongItem> susBeans) {
		boolean result=false;
		DataBaseHelper dbHelper = null;
		SQLiteDatabase db=null;
		synchronized (dbLock) {
			try {
				dbHelper = new DataBaseHelper(context);
				db = dbHelper.getWritableDatabase();
				// All replaces run in one transaction. If any step throws,
				// setTransactionSuccessful is skipped, endTransaction in finally rolls the
				// transaction back, and false is returned. A null list fails this way, while an
				// empty list still commits and returns true.
				db.beginTransaction();
				dbHelper.deleteAll("accompany_list_table_v2");
				LogUtil.d("数据全部清空");
				ContentValues cv=null;
				for (SongItem bean : susBeans) {
					cv=getCV(bean);
					db.replace("accompany_list_table_v2", null, cv);
				}
				db.setTransactionSuccessful();
				result=true;
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(db!=null){
					db.endTransaction();
					db.close();
				}
				if(dbHelper!=null){
					dbHelper.close();
				}
			}
		}
		return result;
	}

	/**
	 * Fills a SongItem from the cursor's current row. If a column read throws, the error is
	 * printed and the bean is still returned with the fields set before it. Only a null cursor
	 * gives null.
	 */
	private static SongItem getNewsCatagoryByCursor(Cursor cursor){
		SongItem bean=null;
		if(cursor!=null){
			try {
				bean=new SongItem();
				bean.setAddTime(cursor.getString(cursor.getColumnIndex("addtime")));
				bean.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				bean.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
				bean.setGender(cursor.getString(cursor.getColumnIndex("gender")));
				bean.setLrcurl(cursor.getString(cursor.getColumnIndex("lrcurl")));
				bean.setOrdernum(cursor.getInt(cursor.getColumnIndex("ordernum")));
				bean.setSingerName(cursor.getString(cursor.getColumnIndex("artist")));
				bean.setSongId(cursor.getString(cursor.getColumnIndex("songid")));
				bean.setSongName(cursor.getString(cursor.getColumnIndex("accompanyname")));
				bean.setSongPicUrlStr(cursor.getString(cursor.getColumnIndex("icon_url")));
				bean.setSongUrlStr(cursor.getString(cursor.getColumnIndex("accurl")));
				bean.setLrcTxturl(cursor.getString(cursor.getColumnIndex("lrc_text_url")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bean;
	}
	private static ContentValues getCV(SongItem bean){
		// Each value is put only when it is not equal to "". An empty string therefore leaves the
		// column out, and replace gives it the table default, while a null getter result is put as
		// a null value.
		ContentValues cv=new ContentValues();
		if(!"".equals(bean.getAddTime()))
			cv.put("addtime", bean.getAddTime());
		if(!"".equals(bean.getDuration()))
			cv.put("duration", bean.getDuration());
		if(!"".equals(bean.getSongName()))
			cv.put("accompanyname", bean.getSongName());
		if(!"".equals(bean.getDescription()))
			cv.put("description", bean.getDescription());
		if(!"".equals(bean.getOrdernum()))
			cv.put("ordernum", bean.getOrdernum());
		if(!"".equals(bean.getSongUrlStr()))
			cv.put("accurl", bean.getSongUrlStr());
		if(!"".equals(bean.getGender()))
			cv.put("gender", bean.getGender());
		if(!"".equals(bean.getSongId()))
			cv.put("songid", bean.getSongId());
		if(!"".equals(bean.getSongPicUrlStr()))
			cv.put("icon_url", bean.getSongPicUrlStr());
		if(!"".equals(bean.getSingerName()))
			cv.put("artist", bean.getSingerName());
		if(!"".equals(bean.getLrcurl()))
			cv.put("lrcurl", bean.getLrcurl());
		if(!"".equals(bean.getLrcTxturl()))
			cv.put("lrc_text_url", bean.getLrcTxturl());
		return cv;
	}
}
