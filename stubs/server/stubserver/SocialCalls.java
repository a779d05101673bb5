/* Part of the stand-in back end (StubServer): follows, fans, messages to fans, favourites, comments, recommending, coupons and messages. */
package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class SocialCalls implements StubServer.Calls {
	@Override
	public Object answer(String path, JSONObject q, JSONObject r) throws Exception {
		JSONObject me = StubServer.find("accounts", "accountid", q.optString("accountid"));
		switch (path) {
		case "user/getuserattentionlist": {
			// type 1: the accounts this one follows; type 2: its fans
			if (me == null || !q.optString("type").matches("[12]")) {
				return fail(r, "用户不存在");
			}
			List<JSONObject> list = q.optInt("type") == 1 ? follows(me) : fans(me.getString("accountid"));
			if ("desc".equalsIgnoreCase(q.optString("ordertype"))) {
				Collections.reverse(list);
			}
			JSONArray info = new JSONArray();
			for (JSONObject a : list) {
				info.put(new JSONObject().put("accountid", a.getString("accountid")).put("nickname", a.optString("nickname"))
						.put("cityname", a.optString("cityname")).put("gender", a.optString("gender")).put("iconurl", a.optString("iconurl")));
			}
			return StubServer.page(info, q, r).put("allcount", String.valueOf(list.size()));
		}
		case "user/getfavoriteworkslist": {
			if (me == null) {
				return fail(r, "用户不存在");
			}
			JSONArray ids = me.getJSONArray("favorites"), info = new JSONArray();
			boolean desc = "desc".equalsIgnoreCase(q.optString("ordertype"));
			for (int i = 0; i < ids.length(); i++) {
				JSONObject w = StubServer.find("works", "worksid", ids.getString(desc ? ids.length() - 1 - i : i));
				if (w != null) {
					info.put(new JSONObject().put("worksid", w.getString("worksid")).put("worksname", w.optString("worksname"))
							.put("accountid", w.optString("accountid")).put("nickname", w.optString("nickname"))
							.put("gender", w.optString("gender")).put("iconurl", w.optString("iconurl")));
				}
			}
			return StubServer.page(info, q, r);
		}
		case "ktv/setfavorite": {
			// type 1 adds the work to the account's favourites, type 0 removes it
			String worksId = q.optString("worksid");
			if (me == null || StubServer.find("works", "worksid", worksId) == null) {
				return fail(r, "作品或用户不存在");
			}
			JSONArray favorites = me.getJSONArray("favorites");
			int at = StubServer.indexOf(favorites, worksId);
			if (q.optInt("type") == 1 ? at >= 0 : at < 0) {
				return fail(r, at >= 0 ? "已收藏该作品" : "该作品不在收藏中");
			}
			if (at < 0) {
				favorites.put(worksId);
			} else {
				favorites.remove(at);
			}
			return r;
		}
		case "ktv/getworkscommentlist": {
			// a work's comments, newest first for "desc"
			JSONArray all = StubServer.data.getJSONArray("comments"), info = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).optString("worksid").equals(q.optString("worksid"))) {
					info.put(all.getJSONObject(i));
				}
			}
			if ("desc".equalsIgnoreCase(q.optString("ordertype"))) {
				JSONArray rev = new JSONArray();
				for (int i = info.length() - 1; i >= 0; i--) {
					rev.put(info.get(i));
				}
				info = rev;
			}
			return StubServer.page(info, q, r);
		}
		case "ktv/addworkscomment": {
			String worksId = q.optString("worksid"), content = q.optString("content").trim();
			if (me == null || StubServer.find("works", "worksid", worksId) == null) {
				return fail(r, "作品或用户不存在");
			}
			if (content.isEmpty()) {
				return fail(r, "评论内容为空");
			}
			JSONArray all = StubServer.data.getJSONArray("comments");
			int floor = 1;
			for (int i = 0; i < all.length(); i++) {
				floor += all.getJSONObject(i).optString("worksid").equals(worksId) ? 1 : 0;
			}
			all.put(new JSONObject().put("commentid", String.valueOf(StubServer.nextId("comments", "commentid"))).put("worksid", worksId)
					.put("accountid", me.getString("accountid")).put("nickname", me.optString("nickname"))
					.put("iconurl", me.optString("iconurl")).put("floor", String.valueOf(floor))
					.put("replytitle", q.optString("replytitle")).put("parentid", q.optString("parentid", "0"))
					.put("content", content).put("addtime", now()));
			return r.put("description", "");
		}
		case "user/sendmessage": {
			// msgtype 1: to the first `count` fans as the fans list shows them; 2: to `count` fans at random
			String msg = q.optString("msg").trim();
			int count = q.optInt("count");
			List<JSONObject> fans = me == null ? null : fans(me.getString("accountid"));
			String refused = me == null ? "请先登录" : msg.isEmpty() ? "消息内容为空" : fans.isEmpty() ? "您还没有粉丝"
					: count <= 0 ? "发送人数必须大于0" : q.optInt("msgtype") == 1 && count > fans.size() ? "发送人数不能超过粉丝数" : null;
			if (refused != null) {
				return fail(r, refused).put("description", refused);
			}
			Collections.reverse(fans);
			if (q.optInt("msgtype") == 2) {
				Collections.shuffle(fans);
			}
			JSONArray messages = StubServer.data.getJSONArray("messages");
			int n = Math.min(count, fans.size());
			for (int i = 0; i < n; i++) {
				messages.put(new JSONObject().put("msgid", String.valueOf(StubServer.nextId("messages", "msgid")))
						.put("title", "来自" + me.optString("nickname") + "的消息").put("message", msg).put("messagetype", "2")
						.put("redirecturl", "").put("accountid", fans.get(i).getString("accountid"))
						.put("iconurl", me.optString("iconurl")).put("showtype", "1").put("addtime", now()));
			}
			return r.put("description", "消息已发送给" + n + "位粉丝");
		}
		case "user/userrecommend": {
			// an account recommends another account's work, once
			JSONObject w = StubServer.find("works", "worksid", q.optString("worksid"));
			if (me == null || w == null || !w.optString("accountid").equals(q.optString("raccountid"))) {
				return fail(r, "作品或用户不存在").put("description", "作品或用户不存在");
			}
			JSONArray all = StubServer.data.getJSONArray("recommends");
			for (int i = 0; i < all.length(); i++) {
				JSONObject o = all.getJSONObject(i);
				if (o.getString("accountid").equals(me.getString("accountid")) && o.getString("worksid").equals(w.getString("worksid"))) {
					return fail(r, "已推荐过").put("description", "您已经推荐过《" + w.optString("worksname") + "》了");
				}
			}
			all.put(new JSONObject().put("accountid", me.getString("accountid")).put("raccountid", w.getString("accountid"))
					.put("worksid", w.getString("worksid")));
			return r.put("description", "您已成功推荐" + w.optString("nickname") + "的《" + w.optString("worksname") + "》");
		}
		case "wap/pay/r":
			// the coupon note page: the account's balance and how coupons are earned
			return page("我的金券", me == null ? "<p>请先登录</p>"
					: "<p>" + me.optString("nickname") + "，您当前有 " + me.optInt("goldcoinamount") + " 金券</p>"
							+ "<p>每日签到送金券；为喜欢的作品投票会用掉金券。</p>");
		case "wap/pay/m":
			// the recharge page: the offers, which stay unpaid here
			return page("获取金券", (me == null ? "<p>请先登录</p>" : "<p>当前余额：" + me.optInt("goldcoinamount") + " 金券</p>")
					+ "<ul><li>10元 = 100金券</li><li>30元 = 330金券</li><li>50元 = 600金券</li></ul><p>充值暂未开通</p>");
		default:
			return null;
		}
	}

	private static JSONObject fail(JSONObject r, String notice) throws Exception {
		return r.put("result", "false").put("notice", notice);
	}

	private static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body
				+ "</body></html>";
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/** The accounts that this one follows, in the order it followed them. */
	static List<JSONObject> follows(JSONObject me) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray ids = me.getJSONArray("attentions");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject a = StubServer.find("accounts", "accountid", ids.getString(i));
			if (a != null) {
				list.add(a);
			}
		}
		return list;
	}

	/** The accounts that follow this one, in account order. */
	static List<JSONObject> fans(String accountId) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = StubServer.data.getJSONArray("accounts");
		for (int i = 0; i < all.length(); i++) {
			if (StubServer.indexOf(all.getJSONObject(i).getJSONArray("attentions"), accountId) >= 0) {
				list.add(all.getJSONObject(i));
			}
		}
		return list;
	}
}
