/*
 * Loads one article's detail through a disk cache in Constants.TT_IMG_CACHE_FOLDE, keyed by the
 * MD5 of the detail URL, the article id and the version. A cached file is parsed directly.
 * Otherwise the server is asked, and a response whose result flag is true is written to the cache
 * before it is parsed. getConent turns the JSON into an ArticleContentBean, and every failure ends
 * in null.
 */
package com.evdazo.voc.module.news;

import android.content.Context;

import com.evdazo.voc.Constants;
import com.evdazo.voc.utils.FileUtils;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.net.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleContentManager {

	public static ArticleContentBean getArticleContent(Context context,
			int articleId, String version) {
		// The version is part of the key, so a new version misses the old file and fetches again;
		// the server request itself sends only accountid and msgid.
		String fileName = Constants.TT_IMG_CACHE_FOLDE
				+ StringUtil.toMD5(ArticleConstants.INTERFACE_GET_MESSAGE_DETAIL
						+"?MsgID="+articleId+"?Version="+version);
		Response response = new Response();
		try {
			File f = new File(fileName);
			if(f.exists()){
				// The cached JSON is parsed without checking its result flag, since only responses
				// with result true are ever written.
				String json = FileUtils.readFile(fileName, "UTF-8");
				JSONObject jObject = new JSONObject(json);
				LogManager.d("GG", "新闻内容"+jObject.toString());
				return getConent(articleId, jObject);
			}else{
				JSONObject request = new JSONObject();
				request.put("accountid", Constants.userId);
				request.put("msgid", articleId);
				JSONObject jObject = response.execute(ArticleConstants.INTERFACE_GET_MESSAGE_DETAIL, request);
				if(jObject!=null&&jObject.getBoolean("result")){
					LogManager.d("GG", "新闻内容"+jObject.toString());
					FileUtils.writeFile(jObject.toString(), fileName, "UTF-8");
					return getConent(articleId, jObject);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A missing title, source, addtime, isfavorites or content key, or a missing letter, imageurl
	 * or imagedesc in any item, throws and yields null; wapurl is optional.
	 */
	private static ArticleContentBean getConent(int id, JSONObject jObject)
			throws Exception {
		String title;
		String source;
		String addTime;
		boolean isFavorites;
		JSONArray content;
		try {
			title = jObject.getString("title");
			source = jObject.getString("source");
			addTime = jObject.getString("addtime");
			isFavorites = jObject.getBoolean("isfavorites");
			content = jObject.getJSONArray("content");
			List<com.evdazo.voc.module.news.Content> contents = new ArrayList<com.evdazo.voc.module.news.Content>();
			for (int i = 0; i < content.length(); i++) {
				String letter = content.getJSONObject(i).getString("letter");
				String imageUrl = content.getJSONObject(i).getString("imageurl");
				String imageDesc = content.getJSONObject(i).getString("imagedesc");
				contents.add(new com.evdazo.voc.module.news.Content(letter, imageUrl, imageDesc));
			}
			String wapUrl = jObject.optString("wapurl");
			return new ArticleContentBean(id, title, source, addTime, contents,
					isFavorites,wapUrl);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	}

}
