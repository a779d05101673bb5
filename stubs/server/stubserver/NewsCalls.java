/* Part of the stand-in back end (StubServer): news, videos and covers. */
package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The news calls answer on every news host that the app names (api.example, news.example, news.service.example,
 * api.newsapp.example: stubs/hosts maps them all here), from the seed's newscategories, articles, newscomments and
 * newsfavorites; videos from videos; the launch covers and the cover carousel from launchcovers.
 */
class NewsCalls implements StubServer.Calls {
	@Override
	public Object answer(String path, JSONObject q, JSONObject r) throws Exception {
		JSONArray info = new JSONArray();
		switch (path) {
		case "news/GetNewsCatagory":
			return r.put("info", StubServer.data.getJSONArray("newscategories"));
		case "news/GetNewsList": {
			// a category's articles, newest (highest ordernum) first; "more" asks for those older than sincenum
			List<JSONObject> list = older("articles", "ordernum", "categoryid", q.optString("categoryid"), q.optInt("sincenum"));
			for (int i = 0; i < list.size() && i < q.optInt("size", 10); i++) {
				info.put(new JSONObject(list.get(i), new String[] { "msgid", "version", "categoryid", "msgtype", "title",
						"summary", "iconurl", "ordernum", "source", "addtime" }));
			}
			return r.put("info", info).put("hasmore", list.size() > info.length());
		}
		case "news/GetNewsCarousel":
			// the articles that have a carousel picture, of the category (0: all)
			for (JSONObject a : sorted("articles", "ordernum")) {
				if (!a.optString("carouselurl").isEmpty()
						&& (q.optInt("categoryid") == 0 || q.optString("categoryid").equals(a.optString("categoryid")))) {
					info.put(new JSONObject(a, new String[] { "msgid", "carouselurl", "title", "version" }));
				}
			}
			return r.put("info", info);
		case "news/GetNewsDetail": {
			JSONObject a = StubServer.find("articles", "msgid", q.optString("msgid"));
			if (a == null) {
				return r.put("result", "false").put("notice", "文章不存在");
			}
			r = new JSONObject(a, new String[] { "title", "source", "addtime", "content", "wapurl" }).put("result", "true").put("notice", "");
			return r.put("isfavorites", favorite(q) != null);
		}
		case "news/SetFavoriteNews": {
			String refused = refused(q);
			if (refused != null) {
				return r.put("result", "false").put("notice", refused);
			}
			JSONObject f = favorite(q);
			if ("1".equals(q.optString("optype")) && f == null) {
				StubServer.data.getJSONArray("newsfavorites").put(new JSONObject().put("id", StubServer.nextId("newsfavorites", "id"))
						.put("accountid", q.getString("accountid")).put("msgid", q.getInt("msgid")));
				return r;
			}
			if ("2".equals(q.optString("optype")) && f != null) {
				StubServer.data.getJSONArray("newsfavorites").remove(index("newsfavorites", f));
				return r;
			}
			return r.put("result", "false").put("notice", f == null ? "尚未收藏" : "已收藏");
		}
		case "news/GetFavoriteNewsList": {
			// the account's favourites, newest first; "more" asks for those with an id below sinceid
			List<JSONObject> list = older("newsfavorites", "id", "accountid", q.optString("accountid"), q.optInt("sinceid"));
			for (int i = 0; i < list.size() && i < q.optInt("size", 20); i++) {
				JSONObject a = StubServer.find("articles", "msgid", list.get(i).optString("msgid"));
				info.put(new JSONObject(a, new String[] { "msgid", "title", "iconurl", "version" }).put("id", list.get(i).getInt("id")));
			}
			return r.put("info", info).put("hasmore", list.size() > info.length());
		}
		case "news/GetNewsCommentList": {
			// an article's comments, newest first; "more" asks for those with an id below sinceid
			List<JSONObject> list = older("newscomments", "commentid", "msgid", q.optString("msgid"), q.optInt("sinceid"));
			for (int i = 0; i < list.size() && i < q.optInt("size", 10); i++) {
				JSONObject c = list.get(i), account = StubServer.find("accounts", "accountid", c.getString("accountid"));
				info.put(new JSONObject(c, new String[] { "commentid", "parentid", "replytitle", "content", "floor", "addtime" })
						.put("msisdn", account.optString("msisdn")).put("usericon", account.optString("iconurl")));
			}
			return r.put("info", info).put("hasmore", list.size() > info.length());
		}
		case "news/AddNewsComment": {
			String refused = refused(q);
			if (refused == null && q.optString("content").trim().isEmpty()) {
				refused = "请输入评论内容";
			}
			JSONObject parent = StubServer.find("newscomments", "commentid", q.optString("parentid"));
			if (refused == null && q.optInt("parentid") != 0 && (parent == null || !parent.optString("msgid").equals(q.optString("msgid")))) {
				refused = "回复的评论不存在";
			}
			if (refused != null) {
				return r.put("result", "false").put("notice", refused);
			}
			int floor = 1;
			for (JSONObject c : sorted("newscomments", "commentid")) {
				floor += c.optString("msgid").equals(q.optString("msgid")) ? 1 : 0;
			}
			StubServer.data.getJSONArray("newscomments").put(new JSONObject().put("commentid", StubServer.nextId("newscomments", "commentid"))
					.put("msgid", q.getInt("msgid")).put("parentid", q.optInt("parentid")).put("replytitle", q.optString("replytitle"))
					.put("content", q.getString("content")).put("accountid", q.getString("accountid")).put("floor", floor)
					.put("addtime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
			return r;
		}
		case "video/GetVideoList": {
			// newest first; the app's "more" asks for the next pageindex
			JSONArray all = new JSONArray(sorted("videos", "videoid"));
			return StubServer.page(all, q, r);
		}
		case "cover/GetCoverMessage":
			// the launch slideshow: covers of type 1, the picture as fileurl
			for (JSONObject c : sorted("launchcovers", "ordernum")) {
				if ("1".equals(c.getString("type"))) {
					info.put(new JSONObject(c, new String[] { "title", "description", "linkurl" }).put("fileurl", c.getString("picurl")));
				}
			}
			return r.put("info", info);
		case "cover/GetCoverMessageList":
			for (JSONObject c : sorted("launchcovers", "ordernum")) {
				if (c.getString("type").equals(q.optString("type"))) {
					info.put(new JSONObject(c, new String[] { "id", "title", "picurl", "linkurl", "ordernum", "description", "addtime" }));
				}
			}
			return r.put("info", info);
		default:
			return null;
		}
	}

	/** The list's items, the highest field first (the launch covers: the lowest first). */
	private static List<JSONObject> sorted(String list, String field) throws Exception {
		JSONArray all = StubServer.data.getJSONArray(list);
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			items.add(all.getJSONObject(i));
		}
		Comparator<JSONObject> by = Comparator.comparingLong(o -> o.optLong(field));
		items.sort(list.equals("launchcovers") ? by : by.reversed());
		return items;
	}

	/** The list's items whose field holds the value, highest order first, below since when it is set (a "more"). */
	private static List<JSONObject> older(String list, String order, String field, String value, int since) throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject o : sorted(list, order)) {
			if (o.optString(field).equals(value) && (since <= 0 || o.getInt(order) < since)) {
				items.add(o);
			}
		}
		return items;
	}

	/** Why an account's write on an article is refused, or null. */
	private static String refused(JSONObject q) throws Exception {
		if (StubServer.find("accounts", "accountid", q.optString("accountid")) == null) {
			return "请先登录";
		}
		return StubServer.find("articles", "msgid", q.optString("msgid")) == null ? "文章不存在" : null;
	}

	/** The account's favourite record of the article, or null. */
	private static JSONObject favorite(JSONObject q) throws Exception {
		for (JSONObject f : sorted("newsfavorites", "id")) {
			if (f.getString("accountid").equals(q.optString("accountid")) && f.optString("msgid").equals(q.optString("msgid"))) {
				return f;
			}
		}
		return null;
	}

	private static int index(String list, JSONObject item) throws Exception {
		JSONArray all = StubServer.data.getJSONArray(list);
		for (int i = 0; i < all.length(); i++) {
			if (all.get(i) == item) {
				return i;
			}
		}
		return -1;
	}
}
