/* Part of the stand-in back end (StubServer): home's own calls: user search, share count, help pages. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class HomeCalls implements StubServer.Calls {
	@Override
	public Object answer(String path, JSONObject q, JSONObject r) throws Exception {
		switch (path) {
		case "user/SearchUserList": {
			// the accounts whose nickname holds the text
			JSONArray accounts = StubServer.data.getJSONArray("accounts"), info = new JSONArray();
			for (int i = 0; i < accounts.length(); i++) {
				JSONObject a = accounts.getJSONObject(i);
				if (a.getString("nickname").contains(q.optString("nickname"))) {
					info.put(new JSONObject().put("accountid", a.get("accountid")).put("nickname", a.get("nickname"))
							.put("gender", a.opt("gender")).put("signature", a.opt("signature")).put("iconurl", a.opt("iconurl")));
				}
			}
			return r.put("info", info);
		}
		case "user/AddShare": {
			// a share of a work counted on the work
			JSONObject work = StubServer.find("works", "worksid", q.optString("worksid"));
			if (work == null) {
				return r.put("result", "false").put("notice", "作品不存在");
			}
			work.put("sharecount", work.optInt("sharecount") + 1);
			return r.put("description", "分享成功，已分享" + work.getInt("sharecount") + "次");
		}
		case "wap/help/index":
		case "wap/copyright/index": {
			JSONObject page = StubServer.data.getJSONObject("pages").getJSONObject(path);
			return "<html><head><meta charset=\"utf-8\"><title>" + page.getString("title") + "</title></head><body><h1>"
					+ page.getString("title") + "</h1><p>" + page.getString("text") + "</p></body></html>";
		}
		default:
			return null;
		}
	}
}
