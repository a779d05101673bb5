/* Part of the stand-in back end (StubServer): the works wall, cities, contest entry, ranks and PK pages. */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data: cities[], activities[] (with zones[] and the rankid of their rank), partners[], entries[] (a work entered in
 * an activity's zone: accountid, worksid, or worksname/worksurl for a partner's work, ordernum = the official order,
 * lastplace = its place by votes before the current period), contestants[] (one per account and activity; seeded ones
 * without activityid are of activity "1"), pkrooms[].
 */
class ContestCalls implements StubServer.Calls {
	/**
	 * Answers one contest path from q into r and returns r, or returns an HTML string for the wap/
	 * and pk/ pages; any other path gives null. The shared info array starts empty on each call
	 * and is used by the list cases.
	 */
	@Override
	public Object answer(String path, JSONObject q, JSONObject r) throws Exception {
		JSONObject data = StubServer.data;
		JSONArray info = new JSONArray();
		switch (path) {
		case "user/getcitylist":
			return r.put("info", data.getJSONArray("cities"));
		case "activity/getcitylist": {
			// the cities that have a zone in an activity
			for (JSONObject c : each(data.getJSONArray("cities"))) {
				// zoneWhere searches the zones of every activity, so a city is listed once, in the
				// cities order, even when several zones name it.
				if (zoneWhere("citycode", c.getString("citycode")) != null) {
					info.put(c);
				}
			}
			return r.put("info", info);
		}
		case "activity/getworkslist": {
			// the entered works of a city ("" = all): type 1 by listens, else (3, official) in the official order
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject e : each(data.getJSONArray("entries"))) {
				// The empty citycode test comes first, so with no city given no zone lookup is
				// made and every entry is listed.
				if (q.optString("citycode").isEmpty() || q.optString("citycode").equals(zoneWhere("zonecode", e.getString("zonecode")).getString("citycode"))) {
					rows.add(row(e));
				}
			}
			// Type 1 sorts by listens, highest first, by negating them; any other type sorts by
			// entryorder ascending, which is the entry's ordernum. optInt also reads the numeric
			// strings that row stores, and List.sort is stable, so ties keep the entries order.
			rows.sort(q.optInt("type") == 1 ? Comparator.comparingInt((JSONObject w) -> -w.optInt("listenedcount"))
					: Comparator.comparingInt((JSONObject w) -> w.optInt("entryorder")));
			// The sorted rows are cut into the page that q asks for by StubServer.page.
			return StubServer.page(new JSONArray(rows), q, r);
		}
		case "activity/getactivitylist":
			// Only the id and the name are copied; the zones are left to activity/getactivityzone.
			for (JSONObject o : each(data.getJSONArray("activities"))) {
				info.put(new JSONObject().put("activityid", o.get("activityid")).put("activityname", o.get("activityname")));
			}
			return r.put("info", info);
		case "activity/getactivityzone": {
			JSONObject a = StubServer.find("activities", "activityid", q.optString("activityid"));
			// An unknown activityid gives result false and a notice instead of info.
			return a == null ? r.put("result", "false").put("notice", "没有这个活动") : r.put("info", a.getJSONArray("zones"));
		}
		case "activity/getpartnerlist":
			return r.put("info", data.getJSONArray("partners"));
		case "activity/addcontestant": {
			// the contestant's details are kept on the account
			JSONObject a = StubServer.find("accounts", "accountid", q.optString("accountid"));
			if (a == null) {
				return r.put("result", "false").put("notice", "请先登录");
			}
			// All five fields are required; gender is not checked here but is still copied onto
			// the account below.
			for (String k : new String[] { "username", "nickname", "idnumber", "msisdn", "citycode" }) {
				if (q.optString(k).isEmpty()) {
					return r.put("result", "false").put("notice", "报名信息不完整");
				}
			}
			// The number must be 11 digits: a 1, then 3 to 8, then nine more. For example
			// 13812345678 passes and 12812345678 fails.
			if (!q.getString("msisdn").matches("^[1][3-8]\\d{9}$")) {
				return r.put("result", "false").put("notice", "手机号码格式不正确");
			}
			// An unknown citycode is still accepted; the account then gets an empty cityname. No
			// contestant record is added here; that happens when a work is entered.
			JSONObject c = StubServer.find("cities", "citycode", q.getString("citycode"));
			for (String k : new String[] { "username", "nickname", "gender", "idnumber", "msisdn", "citycode" }) {
				a.put(k, q.optString(k));
			}
			a.put("cityname", c == null ? "" : c.getString("cityname"));
			return r;
		}
		case "activity/addcontestworks": {
			// A worksid of "0", which is also the default, means a partner's work given only by
			// worksname and worksurl.
			String account = q.optString("accountid"), worksId = q.optString("worksid", "0");
			JSONObject a = StubServer.find("activities", "activityid", q.optString("activityid"));
			JSONObject z = zoneWhere("zonecode", q.optString("zonecode"));
			JSONObject w = StubServer.find("works", "worksid", worksId);
			// The zone must belong to the chosen activity. This is tested by finding the zone's
			// JSON text inside the JSON text of the activity's zones array.
			if (StubServer.find("accounts", "accountid", account) == null || a == null || z == null || !a.getJSONArray("zones").toString().contains(z.toString())) {
				return r.put("result", "false").put("notice", "请选择活动和赛区");
			}
			// With worksid "0" only a worksname is needed. Otherwise the work must exist and
			// belong to the account that enters it.
			if ("0".equals(worksId) ? q.optString("worksname").isEmpty() : w == null || !account.equals(w.getString("accountid"))) {
				return r.put("result", "false").put("notice", "作品不存在");
			}
			for (JSONObject o : each(data.getJSONArray("entries"))) {
				// A stored work can be entered only once across all activities. Partner entries
				// all carry "0", so they never count as duplicates.
				if (!"0".equals(worksId) && worksId.equals(o.getString("worksid"))) {
					return r.put("result", "false").put("notice", "该作品已参赛");
				}
			}
			// ordernum comes from nextId and gives the official order. lastplace 0 means no
			// earlier place, which makes ranked report no rise for the entry.
			data.getJSONArray("entries").put(new JSONObject().put("entryid", String.valueOf(StubServer.nextId("entries", "entryid")))
					.put("accountid", account).put("worksid", worksId).put("worksname", q.optString("worksname")).put("worksurl", q.optString("worksurl"))
					.put("activityid", a.get("activityid")).put("zonecode", z.get("zonecode")).put("source", q.optString("source", "1"))
					.put("ordernum", StubServer.nextId("entries", "ordernum")).put("lastplace", 0).put("addtime", "2013-07-01 12:00:00"));
			if (w != null) {
				// The stored work is marked as entered and given the activity's name.
				w.put("entryflag", true).put("activityname", a.get("activityname"));
			}
			// There is at most one contestant record per account and activity, however many works
			// the account enters.
			if (contestant(account, a.getString("activityid")) == null) {
				data.getJSONArray("contestants").put(new JSONObject().put("accountid", account).put("activityid", a.get("activityid")));
			}
			String name = w == null ? q.optString("worksname") : w.getString("worksname");
			return r.put("info", new JSONObject().put("sharemsg", "我用作品《" + name + "》报名参加了" + a.getString("activityname") + z.getString("zonename") + "，快来为我投票吧！"));
		}
		case "wap/contestantsucess": {
			// the entered work's page: its place in its zone and its votes ("type=1": the canvass page)
			JSONObject e = entryOf(q.optString("accountId"), q.optString("worksid"));
			if (e == null) {
				return "<html><body><p>没有找到参赛作品</p></body></html>";
			}
			// placed returns the entry's row after ranked has set ordernum, so the page shows the
			// place by votes in the zone rather than the official order.
			JSONObject row = placed(e);
			return "<html><head><title>" + ("1".equals(q.optString("type")) ? "拉票" : "参赛成功") + "</title></head><body><h1>" + row.getString("nickname")
					+ "《" + row.getString("worksname") + "》</h1><p>" + row.getString("zonename") + "第" + row.getString("ordernum") + "名，"
					+ row.getString("votecount") + "票</p></body></html>";
		}
		case "user/getuserworkslist": {
			// an account's works from a partner (source); entrytype 2: those not entered yet
			JSONArray list = new JSONArray();
			for (JSONObject w : each(data.getJSONArray("works"))) {
				// entered is worked out for every work, including other accounts' works, before
				// the filter below.
				boolean entered = entryOf(w.getString("accountid"), w.getString("worksid")) != null;
				// Both sides default source to "1". Entrytype 2 drops the works that already have
				// an entry.
				if (w.getString("accountid").equals(q.optString("accountid")) && w.optString("source", "1").equals(q.optString("source", "1"))
						&& !(q.optInt("entrytype") == 2 && entered)) {
					// The work is copied through its JSON text, so the flags and counts added here
					// do not change the stored work. entryflag is the string "true" or "false".
					list.put(new JSONObject(w.toString()).put("entryflag", String.valueOf(entered)).put("commentcount", StubServer.count("comments", "worksid", w.getString("worksid")))
							.put("favoritecount", StubServer.holders("favorites", w.getString("worksid"))));
				}
			}
			return StubServer.page(list, q, r);
		}
		case "rank/getranklist":
			for (JSONObject o : each(data.getJSONArray("ranks"))) {
				JSONObject k = new JSONObject(o.toString());
				// entercount counts the entries of the rank's activity in all zones. A rankid that
				// no activity carries gives 0.
				info.put(k.put("entercount", ranked(k.getString("rankid"), "").size()));
			}
			return r.put("info", info);
		case "rank/getrankzonelist": {
			// The zones come from the activity whose rankid matches, which is the first such
			// activity found by StubServer.find.
			JSONObject a = StubServer.find("activities", "rankid", q.optString("rankid"));
			return a == null ? r.put("result", "false").put("notice", "没有这个排行榜") : r.put("info", a.getJSONArray("zones"));
		}
		case "rank/getrankdetaillist": {
			// the zone's entries by the type's measure: 2 listens, 3 places risen since lastplace, 4 votes
			List<JSONObject> rows = ranked(q.optString("rankid"), q.optString("zonecode"));
			// Ranktype 2 ranks by listens, 3 by places risen, and anything else, 4 included, by
			// votes.
			String measure = q.optInt("ranktype") == 2 ? "listenedcount" : q.optInt("ranktype") == 3 ? "rankchangecount" : "votecount";
			// This re-sort does not change ordernum, which stays the place by votes. For example,
			// A has 10 votes and lastplace 3, B has 8 votes and lastplace 1. ranked gives A place
			// 1 with a rise of 2 and B place 2 with a rise of -1, so under type 3 A stays first.
			rows.sort(Comparator.comparingInt((JSONObject w) -> -w.optInt(measure)));
			return StubServer.page(new JSONArray(rows), q, r);
		}
		case "user/getuserranking": {
			// Rows come in vote order, so an account with several entries in the zone is described
			// by its best-voted one.
			for (JSONObject row : ranked(q.optString("rankid"), q.optString("zonecode"))) {
				if (row.getString("accountid").equals(q.optString("accountid"))) {
					return r.put("description", "您的作品《" + row.getString("worksname") + "》在" + row.getString("zonename") + "排名第" + row.getString("ordernum")
							+ "名，共" + row.getString("votecount") + "票，距上一名还差" + row.getString("gapvotecount") + "票").put("worksid", row.getString("worksid"))
							.put("hasiconflag", true);
				}
			}
			// With no entry in the zone, worksid is "0" and hasiconflag is false.
			return r.put("description", "您在该赛区还没有参赛作品").put("worksid", "0").put("hasiconflag", false);
		}
		case "pk/": {
			StringBuilder html = new StringBuilder("<html><head><title>PK</title></head><body><ul>");
			for (JSONObject p : each(data.getJSONArray("pkrooms"))) {
				// Each link uses the voc scheme, with a query that is the Base64 of the room id
				// and a fixed uid of 0.
				String link = "voc://pkroom?" + java.util.Base64.getEncoder().encodeToString(("obj=" + p.getString("pkroomid") + "&uid=0").getBytes("UTF-8"));
				html.append("<li><a href=\"").append(link).append("\">").append(p.getString("title")).append("</a></li>");
			}
			return html.append("</ul></body></html>").toString();
		}
		case "pk/pkroom": {
			JSONObject p = StubServer.find("pkrooms", "pkroomid", q.optString("pkroomid"));
			if (p == null) {
				return "<html><body><p>PK房间不存在</p></body></html>";
			}
			// The stopmusic script pauses every audio element on the page.
			StringBuilder html = new StringBuilder("<html><head><title>" + p.getString("title") + "</title><script>function stopmusic(){var a=document.getElementsByTagName('audio');for(var i=0;i<a.length;i++){a[i].pause();}}</script></head><body>");
			// Each work of the room gets one div, in the order of worksids, showing its votes and
			// an audio element for its file.
			for (int i = 0; i < p.getJSONArray("worksids").length(); i++) {
				JSONObject w = StubServer.find("works", "worksid", p.getJSONArray("worksids").getString(i));
				html.append("<div><p>").append(w.getString("nickname")).append("《").append(w.getString("worksname")).append("》").append(w.optInt("votecount"))
						.append("票</p><audio src=\"").append(w.getString("fileurl")).append("\"></audio></div>");
			}
			return html.append("</body></html>").toString();
		}
		case "pk/pkrule": {
			JSONObject p = StubServer.find("pkrooms", "pkroomid", q.optString("pkroomid"));
			// A missing room still gets the rule page, only without the title in front.
			return "<html><head><title>PK规则</title></head><body><p>" + (p == null ? "" : p.getString("title") + "：")
					+ "两首作品同台PK，得票多者获胜，每人每天可投一票。</p></body></html>";
		}
		default:
			return null;
		}
	}

	/**
	 * Turns the array into a list so that it can be walked with for-each; getJSONObject throws if
	 * an element is not an object.
	 */
	private static List<JSONObject> each(JSONArray list) throws Exception {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (int i = 0; i < list.length(); i++) {
			all.add(list.getJSONObject(i));
		}
		return all;
	}

	/**
	 * Returns the first zone, going through activities in order and then their zones, whose field
	 * equals value, or null. getString throws when a zone lacks the field.
	 */
	private static JSONObject zoneWhere(String field, String value) throws Exception {
		for (JSONObject a : each(StubServer.data.getJSONArray("activities"))) {
			for (JSONObject z : each(a.getJSONArray("zones"))) {
				if (z.getString(field).equals(value)) {
					return z;
				}
			}
		}
		return null;
	}

	/**
	 * Partner entries all have worksid "0", so asking for "0" returns the account's first partner
	 * entry.
	 */
	private static JSONObject entryOf(String account, String worksId) throws Exception {
		for (JSONObject e : each(StubServer.data.getJSONArray("entries"))) {
			if (e.getString("accountid").equals(account) && e.getString("worksid").equals(worksId)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * A contestant without activityid counts as one of activity "1".
	 */
	private static JSONObject contestant(String account, String activityId) throws Exception {
		for (JSONObject c : each(StubServer.data.getJSONArray("contestants"))) {
			if (c.getString("accountid").equals(account) && c.optString("activityid", "1").equals(activityId)) {
				return c;
			}
		}
		return null;
	}

	/** An entry as a row: its work (or the partner's work it names), its singer and zone, with its counts. */
	private static JSONObject row(JSONObject e) throws Exception {
		// For a partner entry with worksid "0" no work is found, unless a stored work has that id,
		// so the name and url come from the entry and the counts are zero.
		JSONObject w = StubServer.find("works", "worksid", e.getString("worksid"));
		JSONObject a = StubServer.find("accounts", "accountid", e.getString("accountid"));
		JSONObject z = zoneWhere("zonecode", e.getString("zonecode"));
		// fans is the count that StubServer.holders gives for this account in the attentions
		// lists.
		int fans = StubServer.holders("attentions", a.getString("accountid"));
		// Counts are stored as strings, as the app reads them; entryorder and lastplace stay ints
		// for the sorting and for ranked.
		return new JSONObject().put("detailid", e.getString("entryid")).put("accountid", a.getString("accountid")).put("nickname", a.getString("nickname"))
				.put("gender", a.getString("gender")).put("iconurl", a.getString("iconurl")).put("signature", a.getString("signature"))
				.put("worksid", e.getString("worksid")).put("worksname", w == null ? e.getString("worksname") : w.getString("worksname"))
				.put("fileurl", w == null ? e.getString("worksurl") : w.getString("fileurl")).put("zonecode", z.getString("zonecode"))
				.put("zonename", z.getString("zonename")).put("votecount", w == null ? "0" : String.valueOf(w.optInt("votecount")))
				.put("attentioncount", String.valueOf(fans)).put("commentcount", String.valueOf(w == null ? 0 : StubServer.count("comments", "worksid", w.getString("worksid"))))
				.put("supportcount", String.valueOf(w == null ? 0 : w.optInt("supportcount"))).put("listenedcount", w == null ? "0" : w.getString("listenedcount"))
				.put("description", w == null ? "" : w.getString("description")).put("addtime", e.getString("addtime"))
				.put("entryorder", e.getInt("ordernum")).put("lastplace", e.getInt("lastplace"));
	}

	/** The rows of a rank's activity in a zone ("" = all), with their place by votes, the gap to the row above and the rise. */
	private static List<JSONObject> ranked(String rankId, String zoneCode) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONObject a = StubServer.find("activities", "rankid", rankId);
		for (JSONObject e : each(StubServer.data.getJSONArray("entries"))) {
			// When no activity carries the rankid, a is null and no rows are added.
			if (a != null && e.getString("activityid").equals(a.getString("activityid")) && (zoneCode.isEmpty() || zoneCode.equals(e.getString("zonecode")))) {
				rows.add(row(e));
			}
		}
		// Stable sort by votes, highest first, so equal votes keep the entries order.
		rows.sort(Comparator.comparingInt((JSONObject w) -> -w.optInt("votecount")));
		for (int i = 0; i < rows.size(); i++) {
			JSONObject w = rows.get(i);
			// The place is i+1, and the gap is the votes of the row above minus this row's votes,
			// 0 for the first row. The rise is lastplace minus the place, for example 5 - 2 = 3,
			// and it is 0 when lastplace is 0. incrementcount holds the same value.
			w.put("ordernum", String.valueOf(i + 1)).put("gapvotecount", String.valueOf(i == 0 ? 0 : rows.get(i - 1).optInt("votecount") - w.optInt("votecount")))
					.put("rankchangecount", String.valueOf(w.getInt("lastplace") == 0 ? 0 : w.getInt("lastplace") - (i + 1)))
					.put("incrementcount", String.valueOf(w.getInt("lastplace") == 0 ? 0 : w.getInt("lastplace") - (i + 1)));
		}
		return rows;
	}

	/** An entry's row with its place in its zone. */
	private static JSONObject placed(JSONObject e) throws Exception {
		JSONObject a = StubServer.find("activities", "activityid", e.getString("activityid"));
		// The entry is ranked only within its own zone, using the rank of its activity, and it is
		// matched back by detailid, which row fills from entryid.
		for (JSONObject row : ranked(a.getString("rankid"), e.getString("zonecode"))) {
			if (row.getString("detailid").equals(e.getString("entryid"))) {
				return row;
			}
		}
		return null;
	}
}
