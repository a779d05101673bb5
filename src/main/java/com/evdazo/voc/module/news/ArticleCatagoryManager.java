/*
 * Downloads the news categories for one module type, merges them into a local SQLite table named
 * infobcatagory_table_ plus the type number, and reads them back for display.
 * getArticleCategoryFromServer parses the server JSON into ArticleCategoryBean objects and passes
 * them to saveArticleCatagoryToDB. That method inserts new categories and replaces those whose
 * version changed, all in one transaction. getArticleCatagoryListFromDB rebuilds beans row by row
 * through getArticleCatagoryByCursor, and getCV maps a bean to column values. Both database paths
 * lock on the static dbLock, so a save and a read made through this class do not overlap.
 */
package com.evdazo.voc.module.news;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdazo.voc.utils.DataBaseHelper;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleCatagoryManager {

	// 数据库锁
	private static Object dbLock = "dblock";

	/**
	 * 获取文章类别列表并保存到本地数据库
	 * 
	 * @param context
	 * @param jParam
	 *            请求参数
	 * @param infoType
	 *            模块类型
	 * @return boolean true:获取并保存成功 false:失败
	 */
	public static boolean getArticleCategoryFromServer(Activity context,
			JSONObject jParam, int infoType) {
		// Stays false unless the server reports result true and the whole list is saved; a null
		// response or any JSON parsing error also yields false.
		boolean result = false;

		Response response = new Response();
		JSONObject jObject = response.execute(
				"http://api.example/news/GetNewsCatagory", jParam);
		if (null != jObject) {
			try {
				boolean isOK;
				isOK = jObject.getBoolean("result");

				if (isOK) {
					List<ArticleCategoryBean> newsList = new ArrayList<ArticleCategoryBean>();
					JSONArray jArray = jObject.getJSONArray("info");
					// categoryid, categoryname and ordernum are required, so one item missing any
					// of them throws and aborts the save of the whole list; iconurl and version
					// fall back to an empty string via optString.
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jItem = jArray.getJSONObject(i);
						String categoryID = jItem.getString("categoryid");
						String categoryName = jItem.getString("categoryname");
						int orderNum = jItem.getInt("ordernum");
						String iconUrl = jItem.optString("iconurl");
						String version = jItem.optString("version");
						ArticleCategoryBean newsCatagory = new ArticleCategoryBean(
								categoryID, categoryName, orderNum, iconUrl,
								version);
						newsList.add(newsCatagory);

					}
					// An empty info array still reaches the save, which commits nothing new and
					// returns true.
					result = saveArticleCatagoryToDB(context, newsList,
							infoType);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 存储文章类别列表
	 * 
	 * @param context
	 * @param listArticleCatagory
	 * @return
	 */
	private static boolean saveArticleCatagoryToDB(Context context,
			List<ArticleCategoryBean> listArticleCatagory, int infoType) {
		boolean result = false;
		DataBaseHelper dbhelper = null;
		SQLiteDatabase db = null;
		// Holding dbLock across open, transaction and close keeps getArticleCatagoryListFromDB
		// from reading while categories are being replaced.
		synchronized (dbLock) {
			try {
				dbhelper = new DataBaseHelper(context);
				db = dbhelper.getWritableDatabase();
				// All inserts and deletes for the list run in one transaction;
				// setTransactionSuccessful is reached only when no step threw, so endTransaction
				// in finally either commits the batch or rolls it back as a whole.
				db.beginTransaction();
				for (ArticleCategoryBean newsCatagory : listArticleCatagory) {
					String sql = "select * from infobcatagory_table_"
							+ infoType
							+ " where infobcatagory_id = ?";
					LogManager.d("EE", "categoryId == "
							+ newsCatagory.getCategoryID());
					Cursor c = db.rawQuery(sql,
							new String[] { newsCatagory.getCategoryID() });
					ContentValues cv = null;
					// No row with this id means a new category, which is inserted as is.
					if (c.getCount() == 0) {
						// 数据库中没有此类别，则插入数据库
						LogManager.d("EE", "没有此类别，插入");
						cv = getCV(newsCatagory);
						db.insert("infobcatagory_table_" + infoType, null, cv);
					} else {
						// A row exists, so a second query matching both id and version separates
						// an unchanged category (count above zero, left alone) from a changed one.
						// For a changed version, the category row and the rows of
						// infob_list_table_ with the same id and type are deleted before the fresh
						// row is inserted, so that category's stored articles go with its old
						// version.
						sql = "select * from infobcatagory_table_" + infoType
								+ " where infobcatagory_id = ?"
								+ " and infobcategory_version = ?";
						c = db.rawQuery(sql, new String[] {
								newsCatagory.getCategoryID(),
								newsCatagory.getVersion() });
						if (c.getCount() == 0) {
							// 如果有此类别但版本不同，则更新数据库
							sql = "delete from infobcatagory_table_" + infoType
									+ " where infobcatagory_id = ?";
							db.execSQL(sql,
									new Object[] { newsCatagory.getCategoryID() });
							sql = "delete from infob_list_table_" + infoType
									+ " where infobcatagory_id = ?";
							db.execSQL(sql,
									new Object[] { newsCatagory.getCategoryID() });
							cv = getCV(newsCatagory);
							db.insert("infobcatagory_table_" + infoType, null,
									cv);
							LogManager.d("EE", "更新version成功");

						} else {
							LogManager.d("EE", c.getCount() + " 没有更新");
						}

					}
				}

				// Reads back every stored id only to log it; the returned result does not depend
				// on this loop.
				Cursor c = db.query("infobcatagory_table_" + infoType,
						new String[] { "infobcatagory_id" }, null, null, null,
						null, null);
				LogManager.d("GG", "cursor.count = " + c.getCount());
				while (c.moveToNext()) {
					String categoryId = c.getString(c
							.getColumnIndex("infobcatagory_id"));
					LogManager.d("GG", "categoryid == " + categoryId);
				}
				db.setTransactionSuccessful();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// db is null when getWritableDatabase threw, and then there is no transaction to
				// end.
				if (null != db) {
					db.endTransaction();
					db.close();
				}
				if (null != dbhelper) {
					dbhelper.close();
				}
			}

			return result;
		}

	}

	/**
	 * 获取本地数据库中所有的文章类别
	 * 
	 * @param context
	 * @return
	 */
	public static List<ArticleCategoryBean> getArticleCatagoryListFromDB(
			Context context, int infoType) {
		List<ArticleCategoryBean> listArticleCatagory = new ArrayList<ArticleCategoryBean>();
		DataBaseHelper dbhelper = null;
		Cursor cursor = null;
		synchronized (dbLock) {
			try {
				dbhelper = new DataBaseHelper(context);

				// Sorted by infoborder_num descending, so the largest order number comes first; on
				// error or an empty table the returned list is empty, not null.
				cursor = dbhelper.selectByConditionsAndOrder(
						"infobcatagory_table_" + infoType, "", null,
						"infoborder_num desc");

				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						ArticleCategoryBean newsCatagory = getArticleCatagoryByCursor(cursor);
						listArticleCatagory.add(newsCatagory);
						cursor.moveToNext();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor) {
					cursor.close();
				}
				if (null != dbhelper) {
					dbhelper.close();
				}

			}

		}

		return listArticleCatagory;
	}

	private static ArticleCategoryBean getArticleCatagoryByCursor(Cursor cursor) {
		// Returns null only for a null cursor; if reading a column throws, the exception is caught
		// and the bean keeps just the fields set before it.
		ArticleCategoryBean newsCatagory = null;
		if (null != cursor) {
			try {
				newsCatagory = new ArticleCategoryBean();
				newsCatagory.setCategoryID(cursor.getString(cursor
						.getColumnIndex("infobcatagory_id")));
				newsCatagory
						.setCategoryName(cursor.getString(cursor
								.getColumnIndex("infobcatagory_name")));
				newsCatagory.setOrderNum(cursor
						.getInt(cursor
								.getColumnIndex("infoborder_num")));
				newsCatagory
						.setVersion(cursor.getString(cursor
								.getColumnIndex("infobcategory_version")));
				newsCatagory.setIconUrl(cursor.getString(cursor
						.getColumnIndex("infobicon_url")));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return newsCatagory;
	}

	private static ContentValues getCV(ArticleCategoryBean newsCatagory) {
		ContentValues cv = new ContentValues();
		// Empty strings are left out of the values; a column not put here takes the table's
		// default on insert.
		if (!"".equals(newsCatagory.getCategoryID())) {
			cv.put("infobcatagory_id",
					newsCatagory.getCategoryID());
		}
		if (!"".equals(newsCatagory.getCategoryName())) {
			cv.put("infobcatagory_name",
					newsCatagory.getCategoryName());
		}

		if (!"".equals(newsCatagory.getOrderNum())) {
			cv.put("infoborder_num",
					newsCatagory.getOrderNum());
		}
		if (!"".equals(newsCatagory.getVersion())) {
			cv.put("infobcategory_version",
					newsCatagory.getVersion());
		}
		if (!"".equals(newsCatagory.getIconUrl())) {
			cv.put("infobicon_url",
					newsCatagory.getIconUrl());
		}

		return cv;
	}

}
