/*
 * Acts as a trampoline for links from other apps: the authority of the incoming Intent's URI picks
 * a target screen, which is started before this activity finishes itself. Most authorities expect
 * the whole query to be Base64 text that decodes into obj and uid parameters. online_page instead
 * opens a web URL, and contestworks or entry links are re-sent as an inner_ link. Anything
 * unmatched lands on HomeUI.
 */
package com.evdazo.voc.framework;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evdazo.voc.BaseActivity;
import com.evdazo.voc.manager.Engine;
import com.evdazo.voc.module.news.ArticleDetailUI;
import com.evdazo.voc.module.rank.PkDetailPage;
import com.evdazo.voc.module.sing.PlayActivity;
import com.evdazo.voc.module.user.CommentPage;
import com.evdazo.voc.module.user.HomePage;
import com.evdazo.voc.module.user.MessageSend;
import com.evdazo.voc.module.video.VideoPlayerUI;
import com.evdazo.voc.utils.Base64Util;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.StringUtil;

import java.util.Hashtable;

public class ActivityControler extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Routing runs before super.onCreate, so the redirect and finish() are issued ahead of the
		// base class setup.
		initThirdData(getIntent());
		super.onCreate(savedInstanceState);
	}
	
	//处理第三方程序启动应用
	protected void initThirdData(Intent intent){
		try {
			String strScheme = intent.getScheme();
			// Uri.EMPTY replaces a missing data URI, so none of the authority checks below match
			// and the HomeUI fallback applies.
			Uri uri = intent.getData() == null ? Uri.EMPTY : intent.getData();
			String action = intent.getAction();
			String strData = intent.getDataString();
			LogManager.d("strScheme:" + strScheme + " action:" + action + " strData:" + strData);
			
			Intent intentRe = null;
			String authority = uri.getEncodedAuthority();
			if ("contestworks".equalsIgnoreCase(authority) || "entry".equalsIgnoreCase(authority)) {
				intentRe = new Intent(Intent.ACTION_VIEW, Uri.parse("inner_"+uri.toString()));
			} else if ("online_page".equalsIgnoreCase(authority)){
				String query = uri.getQuery();
				Hashtable<String, String> hashQuery = StringUtil.getUrlParam(query, true);
				if (hashQuery != null && hashQuery.containsKey("online_page")){
					String url = hashQuery.get("online_page");
					// "content" carries the Base64-encoded query string for the page
					String encodedContent = hashQuery.get("content");
					// Without content the url is used as it is; with content, the decoded text
					// follows a question mark.
					if (!StringUtil.isNullOrEmpty(encodedContent)){
						url += "?" + new String(Base64Util.decode(encodedContent), "utf-8");
					}
					Engine.viewUrl(this, url, "");
					finish();
					// Returning here skips the HomeUI fallback; an online_page link without the
					// online_page parameter falls through to that fallback instead.
					return;
				}
			} else {
				String query = uri.getQuery();
				LogManager.d("Authority:" + uri.getEncodedAuthority());
				LogManager.d("Path:" + uri.getEncodedPath());
				LogManager.d("query:" + query);
				String obj = "";
				String uid = "0";
				// With no query, obj stays empty and uid stays 0 for the screens below.
				if (!StringUtil.isNullOrEmpty(query)){
					String decodeQuery = new String(Base64Util.decode(query), "utf-8");
					Hashtable<String, String> hashQuery = StringUtil.getUrlParam(decodeQuery, true);
					obj = hashQuery.get("obj");
					uid = hashQuery.get("uid");
					LogManager.d("obj:" + obj + " uid:" + uid);
				}
				
				if ("worksplay".equalsIgnoreCase(authority)){
					intentRe = new Intent(this, PlayActivity.class);
					intentRe.putExtra("worksId", obj);
					intentRe.putExtra("accountId", uid);
				} else if ("comment".equalsIgnoreCase(authority)){
					intentRe = new Intent(this, CommentPage.class);
					intentRe.putExtra("worksId", obj);
				} else if ("newsdetail".equalsIgnoreCase(authority)){
					intentRe = new Intent(this, ArticleDetailUI.class);
					// The article screen gets one-element id and version arrays, with position 0
					// selecting that single entry and the version fixed at 1.
					int position = 0;
					String messageId = obj;
					String versionId = "1";
					intentRe.putExtra("position", position);
					intentRe.putExtra("msgID", messageId);
					String[] articleIdArray = new String[]{messageId};
					String[] versionArray = new String[]{versionId};
					intentRe.putExtra("articleIdArray", articleIdArray);
					intentRe.putExtra("versionArray", versionArray);					
				} else if ("videoplay".equalsIgnoreCase(authority)){
					intentRe = new Intent(this, VideoPlayerUI.class);
					intentRe.putExtra("play_url", obj);
				} else if ("userinfo".equalsIgnoreCase(authority)){
					intentRe = new Intent(this, HomePage.class);
					intentRe.putExtra("accountId", obj);
				} else if ("sendmsg".equalsIgnoreCase(authority)){
					intentRe = new Intent(this, MessageSend.class);
				} else if ("pkroom".equalsIgnoreCase(authority)){
					intentRe = new Intent(this, PkDetailPage.class);
					intentRe.putExtra("roomID", obj);
				}
			}
			
			if (intentRe==null){
				intentRe = new Intent(this,HomeUI.class);
			}
			startActivity(intentRe);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
