/*
 * Caches news list items in per-module SQLite tables, whose names are a fixed prefix followed by
 * moduleType, and fetches list pages from a server endpoint. saveArticleListToDB writes a
 * downloaded page and getArticleListFromDB reads pages back by category. getMaxID and getMinID
 * report the message-id bounds of a category, clearMsg trims older rows, and updateMsgIsRead flags
 * messages as read. The save, read and trim methods synchronize on the shared dbLock, while the id
 * lookups and the read-flag update open their own helper without it. Every method opens and closes
 * its own DataBaseHelper on each call.
 */
package com.evdazo.voc.module.news;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdazo.voc.utils.DataBaseHelper;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ArticleListManager {
    /**
     * Single monitor shared by saveArticleListToDB, getArticleListFromDB and clearMsg, so their
     * database work never interleaves with each other.
     */
    private static Object dbLock = "dblock";

    /**
     * Posts the request JSON to the list endpoint and returns whatever Response.execute yields;
     * context and moduleType are not used here.
     */
    public static JSONObject getArticleListFromServer(Context context, JSONObject jsonObject, int moduleType) {
        String uri = "http://news.example/news/GetNewsList";
        return new Response().execute(uri, jsonObject);
    }

    /**
     * Returns the number of non-null beans written. It returns 0 for null or empty input, and also
     * 0 when any step throws; in that case setTransactionSuccessful is never reached, so
     * endTransaction rolls the whole batch back.
     */
    public static int saveArticleListToDB(Context context, List<ArticleListBean> listArticleList, int moduleType, boolean loadMore) {
        int i = 0;
        DataBaseHelper helper = null;
        SQLiteDatabase db = null;
        if (listArticleList == null || listArticleList.size() < 1) {
            return 0;
        }
        synchronized (dbLock) {
            try {

                helper = new DataBaseHelper(context);
                db = helper.getWritableDatabase();
                db.beginTransaction();
                // Refresh path: deletes every row of the category taken from the first bean only,
                // so the list is expected to hold a single category, then inserts the new rows.
                if (!loadMore) {
                    //删除该分类数据库中数据
                    String sql = " delete from infob_list_table_" + moduleType + " where infobcatagory_id = "
                            + listArticleList.get(0).getCategoryID();
                    db.execSQL(sql);
                    //插入新信息
                    for (ArticleListBean news : listArticleList) {
                        if (news != null) {
                            ContentValues cv = getCV(news);
                            db.insert("infob_list_table_" + moduleType, null, cv);
                            i++;
                        }
                    }
                } else {
                    for (ArticleListBean news : listArticleList) {
                        if (news != null) {
                            ContentValues cv = getCV(news);
                            db.replace("infob_list_table_" + moduleType, null, cv);
                            i++;
                        }
                    }
                }
                // Marked successful only after every write, so the endTransaction in finally
                // commits; without this call it would roll back.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // Reset so callers see 0 whenever the batch fails, matching the rollback.
                i = 0;
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
                if (helper != null) helper.close();
            }
        }
        return i;

    }

    /**
     * Reads one page of a category and never returns null; on error the failure is logged and the
     * rows collected so far are returned. When msgID is above 0 it filters on infoborder_num,
     * strictly below msgID for load-more and at or below it otherwise. Example: pageSize 20 and
     * offset 40 give the third page of 20 rows.
     */
    public static List<ArticleListBean> getArticleListFromDB(Context context, String catagoryID, int pageSize, int offset, int msgID, boolean isLoadMore, int moduleType) {
        List<ArticleListBean> beans = new ArrayList<ArticleListBean>();
        DataBaseHelper helper = null;
        Cursor cursor = null;
        synchronized (dbLock) {
            try {
                helper = new DataBaseHelper(context);
                String sql = "select * from infob_list_table_" + moduleType + " where infobcatagory_id=?";
                if (msgID > 0) {
                    if (isLoadMore) {
                        sql = sql + " and infoborder_num < " + msgID;
                    } else {
                        sql = sql + " and infoborder_num <= " + msgID;
                    }
                }
                // Ordering by _id ascending returns rows in the order saveArticleListToDB inserted
                // them.
                sql = sql + " Order by _id asc  Limit " + String.valueOf(pageSize) + " Offset " + String.valueOf(offset);

                // The category id is bound as a query argument, while the other values are
                // concatenated into the SQL.
                cursor = helper.getReadableDatabase().rawQuery(sql, new String[]{catagoryID});
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        ArticleListBean bean = getArticleListByCursor(cursor);
                        beans.add(bean);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                LogManager.d("ArticleListManager", "查询数据失败");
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

    /**
     * Maps the current row to a bean. The bean is null only when the cursor is null; if a column
     * read throws, the partly filled bean is returned.
     */
    private static ArticleListBean getArticleListByCursor(Cursor cursor) {
        ArticleListBean bean = null;
        try {
            if (cursor != null) {
                bean = new ArticleListBean();
                bean.setMsgID(cursor.getInt(cursor.getColumnIndex("infobmsg_id")));
                bean.setCategoryID(cursor.getInt(cursor.getColumnIndex("infobcatagory_id")));
                bean.setMsgType(cursor.getInt(cursor.getColumnIndex("infobmsg_type")));
                bean.setTitle(cursor.getString(cursor.getColumnIndex("infobtitle")));
                bean.setSummary(cursor.getString(cursor.getColumnIndex("infobsummary")));
                bean.setIconUrl(cursor.getString(cursor.getColumnIndex("infob_icon_url")));
                bean.setOrderNum(cursor.getInt(cursor.getColumnIndex("infoborder_num")));
                bean.setSource(cursor.getString(cursor.getColumnIndex("infobsource")));
                bean.setAddTime(cursor.getString(cursor.getColumnIndex("infobadd_time")));
                bean.setVersionId(cursor.getInt(cursor.getColumnIndex("infobversion_id")));
                // Any positive stored value counts as read.
                if (cursor.getInt(cursor.getColumnIndex("infobis_read")) > 0) {
                    bean.setRead(true);
                } else {
                    bean.setRead(false);
                }
            }
        } catch (Exception e) {
            // 读取失败时返回已填充的部分数据
        }
        return bean;
    }


    /**
     * Column names mirror getArticleListByCursor, and the two must change together for saved rows
     * to read back intact.
     */
    private static ContentValues getCV(ArticleListBean bean) {
        ContentValues cv = new ContentValues();
        cv.put("infobmsg_id", bean.getMsgID());
        cv.put("infobversion_id", bean.getVersionId());
        cv.put("infobcatagory_id", bean.getCategoryID());
        cv.put("infobmsg_type", bean.getMsgType());
        cv.put("infobtitle", bean.getTitle());
        cv.put("infobsummary", bean.getSummary());
        cv.put("infob_icon_url", bean.getIconUrl());
        cv.put("infoborder_num", bean.getOrderNum());
        cv.put("infobsource", bean.getSource());
        cv.put("infobadd_time", bean.getAddTime());
        cv.put("infobis_read", bean.isRead());
        return cv;
    }

    // 根据分类ID，取数据库某个分类最大的id
    public static String getMaxID(Context context, String categoryId, int moduleType) {
        // Returns the id as text from the first row of a descending sort, or "0" when the category
        // is empty or the query throws.
        String result = "0";
        DataBaseHelper db = new DataBaseHelper(context);
        Cursor cursor = null;
        try {
            String sql = "select * from infob_list_table_" + moduleType + " where infobcatagory_id=? order by infobmsg_id desc";
            cursor = db.getWritableDatabase().rawQuery(sql, new String[]{categoryId});
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("infobmsg_id"));
            }
        } catch (Exception e) {
            LogManager.d("ArticleListUI", "获取最大id失败");
            result = "0";
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return result;
    }

    // 根据分类ID，取数据库某个分类最小的id
    public static String getMinID(Context context, String typeId, int moduleType) {
        // Same as getMaxID but with an ascending sort, so the first row holds the smallest
        // infobmsg_id; it returns "0" if there are no rows or the query fails.
        String result = "0";
        DataBaseHelper db = new DataBaseHelper(context);
        Cursor cursor = null;
        try {
            String sql = "select * from infob_list_table_" + moduleType + " where infobcatagory_id=? order by infobmsg_id";
            cursor = db.getWritableDatabase().rawQuery(sql, new String[]{typeId});
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("infobmsg_id"));
            }
        } catch (Exception e) {
            LogManager.d("ArticleListUI", "获取最小id失败");
            result = "0";
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return result;
    }

    /**
     * 清理该分类的某条信息以及前面的信息
     *
     * @param context
     * @param typeId  分类ID
     * @param count   最远保留第几条信息
     */
    public static void clearMsg(Context context, String typeId, int count, int moduleType) {
        // Keeps the newest count rows of a category. It reads the row at offset count in
        // descending infobmsg_id order, then deletes that row and every row with a smaller or
        // equal id. Example: with count 100 and 150 rows, the 101st newest id is found and 50 rows
        // are deleted. With 100 rows or fewer nothing is found and nothing is deleted; errors are
        // ignored.
        synchronized (dbLock) {
            DataBaseHelper db = null;
            Cursor cursor = null;
            try {
                db = new DataBaseHelper(context);
                String sql = "select * from infob_list_table_" + moduleType + " where infobcatagory_id=? Order by infobmsg_id desc  Limit 1 Offset " + String.valueOf(count);
                cursor = db.getReadableDatabase().rawQuery(sql, new String[]{typeId});
                if (cursor != null && cursor.moveToFirst()) {
                    int msgID = cursor.getInt(cursor.getColumnIndex("infobmsg_id"));
                    cursor.close();
                    sql = "DELETE FROM  infob_list_table_" + moduleType + " where infobcatagory_id=? and infobmsg_id <= ?";
                    db.getWritableDatabase().execSQL(sql, new String[]{typeId, String.valueOf(msgID)});
                }
            } catch (Exception e) {
                // 清理失败时忽略
            } finally {
                if (cursor != null) cursor.close();
                if (db != null) db.close();
            }
        }
    }


    /**
     * Sets the read flag on every row with this message id in the module table, across all
     * categories, without taking dbLock.
     */
    public static void updateMsgIsRead(int msgId, Context context, int moduleType) {
        DataBaseHelper db = new DataBaseHelper(context);
        try {
            String sql = "update infob_list_table_" + moduleType + " set infobis_read = 1 where infobmsg_id=" + msgId;
            db.getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
            LogManager.d("ArticleListUI", "更新数据库失败");
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

}
