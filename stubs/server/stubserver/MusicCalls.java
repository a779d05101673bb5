/* Part of the stand-in back end (StubServer): music, artists, trainees and the widget's works. */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data: "artists" (starid, starname, img01-03, top: on the top list, hot: on the hot list), "musics" (mid, starid,
 * mname, actor, count, murl, mlrc: the MP3 and .lrc in stubs/server/files), "trainees" (the singer page), "starwishes"
 * (names searched and not found); the widget walks "works" in their order.
 */
class MusicCalls implements StubServer.Calls {
	@Override
	public Object answer(String path, JSONObject q, JSONObject r) throws Exception {
		JSONObject data = StubServer.data;
		switch (path) {
		case "music/gettoplist":
			return r.put("toplist", artists("top"));
		case "music/gethotstarlist":
			return r.put("hotlist", artists("hot"));
		case "music/getmusiclistbyid": {
			if (StubServer.find("artists", "starid", q.optString("cid")) == null) {
				return r.put("result", "false").put("notice", "没有这个歌手");
			}
			return r.put("musiclist", songs(q.optString("cid")));
		}
		case "music/getmusiclistbysearch": {
			// the artists whose name holds the text, and the first one's songs; an unknown name is kept as a wish
			String name = q.optString("sname").trim();
			if (name.isEmpty()) {
				return r.put("result", "false").put("notice", "请输入歌手名");
			}
			JSONArray stars = new JSONArray(), all = data.getJSONArray("artists");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("starname").contains(name)) {
					stars.put(all.getJSONObject(i));
				}
			}
			if (stars.length() == 0) {
				data.getJSONArray("starwishes").put(name);
			}
			return r.put("starlist", stars).put("musiclist", stars.length() == 0 ? new JSONArray() : songs(stars.getJSONObject(0).getString("starid")));
		}
		case "music/addclickbyid": {
			JSONObject song = StubServer.find("musics", "mid", q.optString("cid"));
			if (song == null) {
				return r.put("result", "false").put("notice", "没有这首歌");
			}
			song.put("count", song.getInt("count") + 1);
			return r.put("count", song.getInt("count"));
		}
		case "trainee/gettraineelist": {
			// by ordernum, highest first for "desc"
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONArray all = data.getJSONArray("trainees");
			for (int i = 0; i < all.length(); i++) {
				list.add(all.getJSONObject(i));
			}
			boolean desc = "desc".equals(q.optString("ordertype"));
			list.sort((a, b) -> (desc ? -1 : 1) * Integer.compare(a.optInt("ordernum"), b.optInt("ordernum")));
			return StubServer.page(new JSONArray(list), q, r);
		}
		case "rank/getmusic": {
			// a work for the widget ("0": the first), with its neighbours in the works' order, wrapping
			JSONArray works = data.getJSONArray("works");
			int at = -1;
			for (int i = 0; i < works.length(); i++) {
				if (works.getJSONObject(i).optString("worksid").equals(q.optString("mid"))) {
					at = i;
				}
			}
			if ("0".equals(q.optString("mid", "0")) && works.length() > 0) {
				at = 0;
			}
			if (at < 0) {
				return r.put("worksid", "0");
			}
			JSONObject w = works.getJSONObject(at);
			int n = works.length();
			return r.put("worksid", w.getString("worksid")).put("accountid", w.optString("accountid"))
					.put("nickname", w.optString("nickname")).put("worksurl", w.optString("fileurl"))
					.put("iconurl", w.optString("iconurl")).put("worksname", w.optString("worksname"))
					.put("previousmid", works.getJSONObject((at + n - 1) % n).getString("worksid"))
					.put("nextmid", works.getJSONObject((at + 1) % n).getString("worksid"));
		}
		default:
			return null;
		}
	}

	/** The artists with the flag set, as the lists give them. */
	private static JSONArray artists(String flag) throws Exception {
		JSONArray list = new JSONArray(), all = StubServer.data.getJSONArray("artists");
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			if (a.optBoolean(flag)) {
				list.put(new JSONObject().put("starid", a.getInt("starid")).put("starname", a.getString("starname"))
						.put("img01", a.getString("img01")).put("img02", a.getString("img02")).put("img03", a.getString("img03")));
			}
		}
		return list;
	}

	/** An artist's songs with their play counts. */
	private static JSONArray songs(String starid) throws Exception {
		JSONArray list = new JSONArray(), all = StubServer.data.getJSONArray("musics");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("starid").equals(starid)) {
				list.put(all.getJSONObject(i));
			}
		}
		return list;
	}
}
