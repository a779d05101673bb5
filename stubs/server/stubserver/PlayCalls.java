/* Part of the stand-in back end (StubServer): a work's page: plays, votes, voters, SMS votes. */
package stubserver;

import java.time.LocalDate;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class PlayCalls implements StubServer.Calls {
	@Override
	public Object answer(String path, JSONObject q, JSONObject r) throws Exception {
		switch (path) {
		case "ktv/getworksbyid":
			return work(q, r);
		case "ktv/getvoteduserlist": {
			// the accounts that voted for the work, the latest first, each once
			if (StubServer.find("works", "worksid", q.optString("worksid")) == null) {
				return r.put("result", "false").put("notice", "作品不存在");
			}
			JSONArray votes = StubServer.data.getJSONArray("votes");
			Set<String> ids = new LinkedHashSet<String>();
			for (int i = votes.length() - 1; i >= 0; i--) {
				if (votes.getJSONObject(i).getString("worksid").equals(q.optString("worksid"))) {
					ids.add(votes.getJSONObject(i).getString("accountid"));
				}
			}
			JSONArray voters = new JSONArray();
			for (String id : ids) {
				JSONObject a = StubServer.find("accounts", "accountid", id);
				voters.put(new JSONObject().put("accountid", id).put("nickname", a.getString("nickname")).put("iconurl", a.getString("iconurl")));
			}
			return StubServer.page(voters, q, r).put("description", "已有" + ids.size() + "人为TA献吻");
		}
		case "ktv/addclickcount": {
			// a listen of more than 30 s (type 21)
			JSONObject w = StubServer.find("works", "worksid", q.optString("objid"));
			if (w == null || q.optInt("type") != 21) {
				return r.put("result", "false").put("notice", "作品不存在");
			}
			return r.put("listenedcount", w.put("listenedcount", String.valueOf(w.optInt("listenedcount") + 1)).get("listenedcount"));
		}
		case "ktv/addfreevote": {
			// one free vote per account and work a day; a refusal offers the coupon and SMS votes
			JSONObject w = StubServer.find("works", "worksid", q.optString("worksid"));
			String refused = refusal(q, w);
			if (refused == null && votedToday(q.getString("accountid"), w.getString("worksid"))) {
				refused = "11|今天已经献过吻了";
			}
			if (refused != null) {
				return sms(r.put("result", "false").put("notice", refused), w)
						.put("description", "每个账号每天可免费献吻一次，您可以用金券或短信继续献吻");
			}
			vote(q.getString("accountid"), w, "free");
			return r.put("description", "献吻成功");
		}
		case "ktv/addpayvote": {
			// a vote for payvotecost gold coupons; too few is code 12
			JSONObject w = StubServer.find("works", "worksid", q.optString("worksid"));
			String refused = refusal(q, w);
			if (refused != null) {
				return r.put("result", "false").put("notice", refused);
			}
			JSONObject a = StubServer.find("accounts", "accountid", q.getString("accountid"));
			int cost = StubServer.data.getInt("payvotecost");
			if (a.getInt("goldcoinamount") < cost) {
				return r.put("result", "false").put("notice", "12|您的金券不足" + cost + "个，请充值后再献吻");
			}
			a.put("goldcoinamount", a.getInt("goldcoinamount") - cost);
			vote(a.getString("accountid"), w, "pay");
			return r.put("notice", "0|献吻成功，消耗" + cost + "个金券");
		}
		case "ktv/getsmsvotemessage": {
			// the text and number of an SMS vote (sent by the phone, not through here)
			JSONObject w = StubServer.find("works", "worksid", q.optString("worksid"));
			if (w == null) {
				return r.put("result", "false").put("notice", "作品不存在");
			}
			return sms(r, w).put("description", "发送短信为《" + w.getString("worksname") + "》献吻，每条1元");
		}
		default:
			return null;
		}
	}

	/**
	 * The work with its singer, counts and flags for the reader; its neighbours in the works list, in the singer's own
	 * works when worksaccountid names its singer (the player's next/previous keep the singer); worksid "0" when gone.
	 */
	private static JSONObject work(JSONObject q, JSONObject r) throws Exception {
		if (q.optString("worksid").isEmpty()) {
			return r.put("result", "false").put("notice", "参数错误");
		}
		JSONObject asked = StubServer.find("works", "worksid", q.getString("worksid"));
		JSONArray all = StubServer.data.getJSONArray("works"), works = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (asked == null || !asked.getString("accountid").equals(q.optString("worksaccountid"))
					|| asked.getString("accountid").equals(all.getJSONObject(i).getString("accountid"))) {
				works.put(all.getJSONObject(i));
			}
		}
		for (int i = 0; i < works.length(); i++) {
			JSONObject w = works.getJSONObject(i);
			if (w.getString("worksid").equals(q.getString("worksid"))) {
				for (Iterator<String> it = w.keys(); it.hasNext();) {
					String k = it.next();
					r.put(k, w.get(k));
				}
				JSONObject singer = StubServer.find("accounts", "accountid", w.getString("accountid"));
				JSONObject me = StubServer.find("accounts", "accountid", q.optString("accountid"));
				r.put("nickname", singer.getString("nickname")).put("gender", singer.getString("gender"));
				r.put("iconurl", singer.getString("iconurl")).put("photourl", singer.getJSONArray("photos").length() > 0
						? singer.getJSONArray("photos").getJSONObject(0).getString("photourl") : singer.getString("iconurl"));
				r.put("previousworksid", i > 0 ? works.getJSONObject(i - 1).getString("worksid") : "0");
				r.put("nextworksid", i < works.length() - 1 ? works.getJSONObject(i + 1).getString("worksid") : "0");
				r.put("commentcount", StubServer.count("comments", "worksid", w.getString("worksid")));
				r.put("attentioncount", StubServer.holders("attentions", w.getString("accountid")));
				r.put("favoritecount", StubServer.holders("favorites", w.getString("worksid")));
				r.put("attentionflag", me != null && StubServer.indexOf(me.getJSONArray("attentions"), w.getString("accountid")) >= 0);
				r.put("favoriteflag", me != null && StubServer.indexOf(me.getJSONArray("favorites"), w.getString("worksid")) >= 0);
				return r.put("voteflag", me != null && votedToday(me.getString("accountid"), w.getString("worksid")));
			}
		}
		return r.put("worksid", "0");
	}

	/** Why a vote of q for the work is refused ("code|text"), or null. */
	private static String refusal(JSONObject q, JSONObject w) throws Exception {
		if (w == null) {
			return "1|作品不存在";
		}
		if (StubServer.find("accounts", "accountid", q.optString("accountid")) == null) {
			return "2|请先登录";
		}
		if (w.getString("accountid").equals(q.getString("accountid"))) {
			return "3|自己不能给自己献吻";
		}
		return null;
	}

	private static boolean votedToday(String accountId, String worksId) throws Exception {
		JSONArray votes = StubServer.data.getJSONArray("votes");
		for (int i = 0; i < votes.length(); i++) {
			JSONObject v = votes.getJSONObject(i);
			if (v.getString("accountid").equals(accountId) && v.getString("worksid").equals(worksId)
					&& "free".equals(v.getString("type")) && LocalDate.now().toString().equals(v.getString("day"))) {
				return true;
			}
		}
		return false;
	}

	private static void vote(String accountId, JSONObject w, String type) throws Exception {
		StubServer.data.getJSONArray("votes").put(new JSONObject().put("worksid", w.getString("worksid")).put("accountid", accountId)
				.put("type", type).put("day", LocalDate.now().toString()));
		w.put("votecount", w.getInt("votecount") + 1);
	}

	private static JSONObject sms(JSONObject r, JSONObject w) throws Exception {
		JSONObject sms = StubServer.data.getJSONObject("smsvote");
		return r.put("smsmessage", w == null ? "" : sms.getString("prefix") + w.getString("worksid")).put("smsspnum", sms.getString("spnum"));
	}
}
