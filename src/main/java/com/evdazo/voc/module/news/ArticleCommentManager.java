/*
 * Fetches one page of comments for an article and turns each item of the reply's info array into
 * an ArticleCommentBean. Every item field is read with getString, so a missing key throws and ends
 * parsing.
 */
package com.evdazo.voc.module.news;

import android.content.Context;

import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleCommentManager {

	public static List<ArticleCommentBean> getArticleCommentFromServer(
			Context context, JSONObject jParam) {
		List<ArticleCommentBean> comments = new ArrayList<ArticleCommentBean>();
		try {
			Response response = new Response();
			JSONObject jObject = response.execute(
					"http://api.example/news/GetNewsCommentList", jParam);
			if (null != jObject) {
				if (jObject.getBoolean("result")) {
					Boolean hasMore = jObject.getBoolean("hasmore");

					JSONArray jArray = jObject.getJSONArray("info");
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jItem = jArray.getJSONObject(i);
						String commentID = jItem.getString("commentid");
						String parentID = jItem.getString("parentid");
						String replyTitle = jItem.getString("replytitle");
						String content = jItem.getString("content");
						String msisdn = jItem.getString("msisdn");
						String floor = jItem.getString("floor");
						String addTime = jItem.getString("addtime");
						String headIcon = jItem.getString("usericon");

						ArticleCommentBean comment = new ArticleCommentBean(
								commentID, parentID, content, msisdn, floor,
								addTime, replyTitle, headIcon, hasMore);
						comments.add(comment);
					}
				} else {
					LogManager.d("ArticleCommentManager", "没有返回值");
					// null means the server answered result false. A null response, or a failure
					// before any item is parsed, yields an empty list, while an exception midway
					// returns the comments parsed so far.
					comments = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return comments;
	}
}
