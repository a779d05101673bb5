/* Part of the stand-in back end (StubServer): a user's info, profile, works, photos and uploaded pictures. */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class UserCalls implements StubServer.Calls {
	@Override
	public Object answer(String path, JSONObject q, JSONObject r) throws Exception {
		switch (path) {
		case "user/GetUserInfo":
		case "user/getuserinfo":
		case "user/GetUserInfoByID": {
			// one's own info, or another's with whether the viewer (faccountid) follows them
			JSONObject a = StubServer.find("accounts", "accountid", q.optString("accountid"));
			if (a == null) {
				return fail(r, "用户不存在");
			}
			JSONObject viewer = StubServer.find("accounts", "accountid", q.optString("faccountid"));
			return info(a, r).put("attentionflag", viewer != null && StubServer.indexOf(viewer.getJSONArray("attentions"), a.getString("accountid")) >= 0);
		}
		case "user/GetUserWorksList": {
			if (StubServer.find("accounts", "accountid", q.optString("accountid")) == null) {
				return fail(r, "用户不存在");
			}
			List<JSONObject> mine = works(q.optString("accountid"));
			// newest first for "Desc"
			mine.sort((x, y) -> x.optString("addtime").compareTo(y.optString("addtime")) * ("desc".equalsIgnoreCase(q.optString("ordertype")) ? -1 : 1));
			JSONArray list = new JSONArray();
			for (JSONObject w : mine) {
				JSONObject item = new JSONObject(w.toString());
				JSONArray comments = new JSONArray();
				JSONArray all = StubServer.data.getJSONArray("comments");
				for (int i = 0; i < all.length(); i++) {
					JSONObject c = all.getJSONObject(i);
					if (c.optString("worksid").equals(w.getString("worksid"))) {
						comments.put(new JSONObject().put("commentid", c.opt("commentid")).put("nickname", c.optString("nickname"))
								.put("content", c.optString("content")).put("addtime", c.optString("addtime")));
					}
				}
				item.put("commentcount", comments.length()).put("favoritecount", StubServer.holders("favorites", w.getString("worksid")));
				while (comments.length() > 3) {
					comments.remove(0);
				}
				list.put(item.put("comments", comments));
			}
			return StubServer.page(list, q, r);
		}
		case "ktv/setworksaction": {
			// acttype 100: the owner deletes the work
			JSONArray all = StubServer.data.getJSONArray("works");
			for (int i = 0; i < all.length(); i++) {
				JSONObject w = all.getJSONObject(i);
				if (w.getString("worksid").equals(q.optString("worksid"))) {
					if (!"100".equals(q.optString("acttype"))) {
						return fail(r, "不支持的操作");
					}
					if (!w.getString("accountid").equals(q.optString("accountid"))) {
						return fail(r, "只能删除自己的作品");
					}
					all.remove(i);
					return r;
				}
			}
			return fail(r, "作品不存在");
		}
		case "ktv/setattention": {
			// type 1 follows, 0 unfollows: kept in the follower's attentions
			JSONObject a = StubServer.find("accounts", "accountid", q.optString("accountid"));
			JSONObject to = StubServer.find("accounts", "accountid", q.optString("toaccountid"));
			if (a == null || to == null) {
				return fail(r, "用户不存在");
			}
			if (a == to) {
				return fail(r, "自己不能关注自己");
			}
			JSONArray att = a.getJSONArray("attentions");
			boolean follows = StubServer.indexOf(att, to.getString("accountid")) >= 0;
			if ("1".equals(q.optString("type"))) {
				if (follows) {
					return fail(r, "已经关注过了");
				}
				att.put(to.getString("accountid"));
			} else if ("0".equals(q.optString("type")) && follows) {
				att.remove(StubServer.indexOf(att, to.getString("accountid")));
			} else {
				return fail(r, "还没有关注");
			}
			return r;
		}
		case "user/uploadfile":
			return upload(q, r);
		case "user/AddUserPhoto": {
			// an uploaded picture into the album; type 1 also makes it the avatar
			JSONObject a = StubServer.find("accounts", "accountid", q.optString("accountid"));
			JSONObject up = StubServer.find("uploads", "dataid", q.optString("photodataid"));
			if (a == null || up == null || !up.getString("accountid").equals(a.getString("accountid"))) {
				return fail(r, "图片不存在");
			}
			String url = addPhoto(a, up);
			if ("1".equals(q.optString("type"))) {
				a.put("iconurl", url).put("photourl", url);
			}
			return r.put("photourl", url).put("description", "");
		}
		case "user/setuserinfo": {
			JSONObject a = StubServer.find("accounts", "accountid", q.optString("accountid"));
			if (a == null) {
				return fail(r, "用户不存在");
			}
			String birthday = q.optString("birthday");
			if (!birthday.isEmpty() && !birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
				return fail(r, "生日格式不对");
			}
			if (!"男".equals(q.optString("gender")) && !"女".equals(q.optString("gender"))) {
				return fail(r, "性别不对");
			}
			if (q.optString("nickname").isEmpty()) {
				return fail(r, "请填写昵称");
			}
			JSONObject up = null;
			if (!q.optString("iconfiledataid").isEmpty()) {
				up = StubServer.find("uploads", "dataid", q.optString("iconfiledataid"));
				if (up == null || !up.getString("accountid").equals(a.getString("accountid"))) {
					return fail(r, "头像不存在");
				}
			}
			// the city picked is both the address shown and the city name
			a.put("nickname", q.getString("nickname")).put("gender", q.getString("gender")).put("birthday", birthday).put("address", q.optString("address"))
					.put("cityname", q.optString("address")).put("citycode", q.optString("citycode")).put("signature", q.optString("signature"));
			if (up != null) {
				String url = addPhoto(a, up);
				a.put("iconurl", url).put("photourl", url);
			}
			return r;
		}
		case "user/getuserphotolist": {
			JSONObject a = StubServer.find("accounts", "accountid", q.optString("accountid"));
			if (a == null) {
				return fail(r, "用户不存在");
			}
			return r.put("info", a.getJSONArray("photos")).put("description", "");
		}
		case "user/setuserphoto": {
			// type 0 deletes the photo, type 1 makes it the avatar
			JSONObject a = StubServer.find("accounts", "accountid", q.optString("accountid"));
			if (a == null) {
				return fail(r, "用户不存在");
			}
			JSONArray photos = a.getJSONArray("photos");
			for (int i = 0; i < photos.length(); i++) {
				JSONObject p = photos.getJSONObject(i);
				if (p.optString("photoid").equals(q.optString("photoid"))) {
					if ("0".equals(q.optString("type"))) {
						photos.remove(i);
						return r.put("description", "");
					} else if ("1".equals(q.optString("type"))) {
						a.put("iconurl", p.getString("photourl")).put("photourl", p.getString("photourl"));
						return r.put("photourl", p.getString("photourl")).put("description", "");
					}
					return fail(r, "不支持的操作");
				}
			}
			return fail(r, "照片不存在");
		}
		default:
			return null;
		}
	}

	private static JSONObject fail(JSONObject r, String notice) throws Exception {
		return r.put("result", "false").put("notice", notice);
	}

	/** The account's public fields flat in the reply, with the counts taken from the data. */
	private static JSONObject info(JSONObject a, JSONObject r) throws Exception {
		for (Iterator<String> it = a.keys(); it.hasNext();) {
			String k = it.next();
			if (!k.equals("password") && !k.equals("binds") && !k.equals("attentions") && !k.equals("favorites") && !k.equals("photos")) {
				r.put(k, a.get(k));
			}
		}
		String id = a.getString("accountid");
		int votes = 0, listened = 0, fans = StubServer.holders("attentions", id);
		List<JSONObject> mine = works(id);
		for (JSONObject w : mine) {
			votes += w.optInt("votecount");
			listened += w.optInt("listenedcount");
		}
		// attentioncount is the number shown beside the follow button: those who follow this user
		return r.put("workscount", mine.size()).put("votecount", votes).put("listenedcount", listened).put("attentioncount", fans)
				.put("fanscount", fans).put("favoritecount", a.getJSONArray("favorites").length());
	}

	private static List<JSONObject> works(String accountId) throws Exception {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		JSONArray all = StubServer.data.getJSONArray("works");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("accountid").equals(accountId)) {
				mine.add(all.getJSONObject(i));
			}
		}
		return mine;
	}

	private static String addPhoto(JSONObject a, JSONObject up) throws Exception {
		JSONArray photos = a.getJSONArray("photos");
		long id = 0;
		for (int i = 0; i < photos.length(); i++) {
			id = Math.max(id, photos.getJSONObject(i).optLong("photoid"));
		}
		photos.put(new JSONObject().put("photoid", String.valueOf(id + 1)).put("photourl", up.getString("url")));
		return up.getString("url");
	}

	/** A multipart upload of the part "file": kept in StubServer.files and listed in uploads with its dataid and URL. */
	private static JSONObject upload(JSONObject q, JSONObject r) throws Exception {
		if (StubServer.find("accounts", "accountid", q.optString("accountid")) == null) {
			return fail(r, "用户不存在");
		}
		String raw = new String(StubServer.body, StandardCharsets.ISO_8859_1);
		int eol = raw.indexOf("\r\n");
		String boundary = eol > 0 ? raw.substring(0, eol) : "";
		int part = raw.indexOf("name=\"file\"");
		if (!boundary.startsWith("--") || part < 0) {
			return fail(r, "没有文件");
		}
		int from = raw.indexOf("\r\n\r\n", part) + 4, to = raw.indexOf("\r\n" + boundary, from);
		byte[] file = Arrays.copyOfRange(StubServer.body, from, to);
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(file)) {
			md5.append(String.format("%02x", b & 0xff));
		}
		if (file.length == 0 || !md5.toString().equals(q.optString("filemd5"))) {
			return fail(r, "文件不完整");
		}
		int name0 = raw.indexOf("filename=\"", part) + 10;
		String filename = new String(raw.substring(name0, raw.indexOf("\"", name0)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		if (!filename.equals(q.optString("filename"))) {
			return fail(r, "文件名不符");
		}
		String dataid = String.valueOf(StubServer.nextId("uploads", "dataid"));
		String name = "upload" + dataid + (filename.lastIndexOf('.') > 0 ? filename.substring(filename.lastIndexOf('.')) : "");
		StubServer.files.put(name, file);
		StubServer.data.getJSONArray("uploads").put(new JSONObject().put("dataid", dataid).put("accountid", q.getString("accountid"))
				.put("filename", filename).put("url", "http://api.example/files/" + name));
		return r.put("dataid", dataid);
	}
}
