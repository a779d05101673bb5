/*
 * Fetches the video list from the server, turns each JSON entry into a VideoListItem and caches
 * the items in a SQLite table per module type, named video_list_table_ followed by the number. A
 * successful non-empty fetch replaces the whole cached table, and getVideoListFromDB pages through
 * it by descending video id. Saving and paged reading are serialized on the static dbLock, while
 * getMaxID and getMinID read the same table without taking it. Each method opens its own
 * DataBaseHelper and closes it before returning.
 */
package com.evdazo.voc.module.video;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdazo.voc.Constants;
import com.evdazo.voc.utils.DataBaseHelper;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListManager {

	/**
	 * Serializes saveVideoListToDB and getVideoListFromDB across threads.
	 */
	private static Object dbLock = "dblock";

	/**
	 * Returns the parsed list only if the server reports result true and its items were stored
	 * (an empty list is returned as it is and leaves the table alone). Otherwise it returns null.
	 */
	public static List<VideoListItem> getVideoListFromServer(Context context,
			JSONObject request, int moduleType) {
		Response response = new Response();
		JSONObject jObject = response.execute(
				Constants.INTERFACE_VIDEO_GET_LIVE_LIST, request);
		if (jObject != null) {
			try {
				if (jObject.getBoolean("result")) {
					List<VideoListItem> itemList = new ArrayList<VideoListItem>();
					try {
						// If info is not an array, the list stays empty and is returned without
						// touching the table; a missing info key throws inside this try and ends
						// the same way.
						if (jObject.get("info") instanceof JSONArray) {
							itemList = new ArrayList<VideoListItem>();
							JSONArray infoArray = jObject.getJSONArray("info");
							// A parse error stops the loop, but entries added before it stay in
							// the list and are still saved.
							for (int i = 0; i < infoArray.length(); i++) {
								JSONObject info = infoArray.getJSONObject(i);
								VideoListItem item = phraseJson(info);
								itemList.add(item);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (itemList.size() == 0) {
						return itemList;
					}
					int result = saveVideoListToDB(context, itemList, moduleType);
					// A zero count means the save failed and was rolled back, so null is returned
					// even though items were parsed.
					if (result != 0) {
						return itemList;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			LogManager.d("VideiVodListUI", "获取视频列表失败");
		}
		return null;
	}

	/**
	 * Required keys throw JSONException when absent, while duration uses optInt and becomes 0;
	 * constructor slots not filled from JSON get empty strings and "0".
	 */
	public static VideoListItem phraseJson(JSONObject info) throws JSONException {
		String title = info.getString("videoname");
		String description = info.getString("description");
		int vId = info.getInt("videoid");
		String thumbNail = info.getString("iconurl");
		String vodUrl = info.getString("fileurl");
		int duration = info.optInt("duration");
		String addTime = info.getString("addtime");
		String playCount = info.getString("playcount");
		VideoListItem item = new VideoListItem(vId, description, "",
				 thumbNail, title, vodUrl, duration, "", "", "0",
				addTime, playCount);
		return item;
	}

	/**
	 * 保存视频列表到DB
	 * 
	 * @param context
	 * @param videoItemList
	 * @param moduleType
	 * @return
	 */
	private static int saveVideoListToDB(Context context, List<VideoListItem> videoItemList, int moduleType) {
		int result = 0;
		DataBaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		synchronized (dbLock) {
			try {
				dbHelper = new DataBaseHelper(context);
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				// With moduleType 2 this clears video_list_table_2; because the delete runs inside
				// the transaction, a later failure rolls it back and the old rows stay.
				db.execSQL("delete from video_list_table_" + moduleType);
				for (VideoListItem item : videoItemList) {
					// Null items are skipped and not counted.
					if (item == null) {
						continue;
					}
					ContentValues cv = getCV(item);
					db.insert("video_list_table_" + moduleType, null, cv);
					// Counts each insert call, whatever insert returns.
					result++;
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				// Reports 0, and since setTransactionSuccessful was not reached, endTransaction
				// rolls back the delete and the inserts.
				result = 0;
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
		return result;
	}

	/**
	 * 从DB中获取视频列表
	 * 
	 * @param context
	 * @param pageSize
	 * @param offset
	 * @return
	 */
	public static List<VideoListItem> getVideoListFromDB(Context context,
			int pageSize, int offset, int vID, boolean isLoadMore, int moduleType) {
		List<VideoListItem> beans = new ArrayList<VideoListItem>();
		DataBaseHelper helper = null;
		Cursor cursor = null;
		synchronized (dbLock) {
			String sql = null;
			try {
				helper = new DataBaseHelper(context);
				sql = "select * from video_list_table_" + moduleType;
				// Newest ids come first; pageSize 10 with offset 20 gives the 21st to 30th rows.
				sql += " Order by video_vid desc ";
				sql += " Limit " + String.valueOf(pageSize) + " Offset "
						+ String.valueOf(offset);
				cursor = helper.getReadableDatabase().rawQuery(sql, null);
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						VideoListItem bean = getVideoListByCursor(cursor);
						beans.add(bean);
						cursor.moveToNext();
					} // end while
				}
			} catch (Exception e) {
				// Errors are swallowed, so the caller gets the rows read before the failure,
				// possibly none, and never null.
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (helper != null) {
					helper.close();
				}
			}
		}
		return beans;
	}

	private static VideoListItem getVideoListByCursor(Cursor cursor) {
		VideoListItem bean = null;
		if (cursor != null) {
			try {
				bean = new VideoListItem();
				// A missing column gives index -1 and the getter throws; the catch returns the
				// partly filled bean.
				bean.setvId(cursor.getInt(cursor.getColumnIndex("video_vid")));
				bean.setSize(cursor.getString(cursor.getColumnIndex("video_size")));
				bean.setTitle(cursor.getString(cursor.getColumnIndex("video_title")));
				bean.setDuration(cursor.getInt(cursor.getColumnIndex("video_duration")));
				bean.setVodUrl(cursor.getString(cursor.getColumnIndex("video_vod_url")));
				bean.setStartTime(cursor.getString(cursor.getColumnIndex("video_start_time")));
				bean.setEndTime(cursor.getString(cursor.getColumnIndex("video_end_time")));
				bean.setAddTime(cursor.getString(cursor.getColumnIndex("video_add_time")));
				bean.setThumbNail(cursor.getString(cursor.getColumnIndex("video_sub_nail")));
				bean.setDescription(cursor.getString(cursor.getColumnIndex("video_description")));
				// The play count lives in the video_msisdn column, where getCV writes
				// getPalycount.
				bean.setPlaycount(cursor.getString(cursor.getColumnIndex("video_msisdn")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bean;
	}

	private static ContentValues getCV(VideoListItem bean) {
		// Keys must match those read back in getVideoListByCursor.
		ContentValues cv = new ContentValues();
		cv.put("video_vid", bean.getvId());
		cv.put("video_title", bean.getTitle());
		cv.put("video_size", bean.getSize());
		cv.put("video_duration", bean.getDuration());
		cv.put("video_vod_url", bean.getVodUrl());
		cv.put("video_start_time", bean.getStartTime());
		cv.put("video_end_time", bean.getEndTime());
		cv.put("video_add_time", bean.getAddTime());
		cv.put("video_description", bean.getDescription());
		cv.put("video_sub_nail", bean.getThumbNail());
		cv.put("video_msisdn", bean.getPalycount());
		return cv;
	}

	/**
	 * 获取DB中最大的VID
	 * 
	 * @param context
	 * @return
	 */
	public static int getMaxID(Context context, int moduleType) {
		// Sorting descending and taking the first row gives the highest id; an empty table or any
		// error returns 0.
		int result = 0;
		DataBaseHelper db = new DataBaseHelper(context);
		Cursor cursor = null;
		try {
			String sql = "select * from video_list_table_" + moduleType;
			sql += " order by video_vid desc";
			cursor = db.getWritableDatabase().rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				result = cursor.getInt(cursor.getColumnIndex("video_vid"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * 获取最小ID号
	 * 
	 * @param context
	 * @return
	 */
	public static String getMinID(Context context, int moduleType) {
		// Ascending order makes the first row the lowest id, returned as text; an empty table or
		// any error gives "0".
		String result = "0";
		DataBaseHelper db = new DataBaseHelper(context);
		Cursor cursor = null;
		try {
			String sql = "select * from video_list_table_" + moduleType;
			sql += " order by video_vid";
			cursor = db.getWritableDatabase().rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				result = cursor.getString(cursor.getColumnIndex("video_vid"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

}
