/* Part of the stand-in back end (StubServer): the accompaniment catalogue and work uploads. */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class SingCalls implements StubServer.Calls {
	@Override
	public Object answer(String path, JSONObject q, JSONObject r) throws Exception {
		switch (path) {
		case "ktv/getaccompanylist": {
			// the catalogue by id, newest first for ordertype Desc, a page at a time
			JSONArray all = StubServer.data.getJSONArray("accompanies");
			List<JSONObject> sorted = new ArrayList<JSONObject>();
			for (int i = 0; i < all.length(); i++) {
				sorted.add(all.getJSONObject(i));
			}
			boolean desc = "Desc".equalsIgnoreCase(q.optString("ordertype"));
			sorted.sort((a, b) -> (desc ? -1 : 1) * Long.compare(a.optLong("accompanyid"), b.optLong("accompanyid")));
			return StubServer.page(new JSONArray(sorted), q, r);
		}
		case "ktv/SearchAccompanyList": {
			// accompaniments whose name or artist holds the text
			String name = q.optString("sname").trim();
			if (name.isEmpty()) {
				return r.put("result", "false").put("notice", "请输入歌名");
			}
			JSONArray all = StubServer.data.getJSONArray("accompanies"), info = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject a = all.getJSONObject(i);
				if (a.getString("accompanyname").contains(name) || a.getString("artist").contains(name)) {
					info.put(a);
				}
			}
			return r.put("info", info);
		}
		case "ktv/GetUploadDataInfo": {
			// an upload is known by the file's md5; location is what is held of it so far, to resume from
			if (StubServer.find("accounts", "accountid", q.optString("accountid")) == null) {
				return r.put("result", "false").put("notice", "请先登录");
			}
			if (q.optString("updataid").isEmpty() || q.optLong("datasize") <= 0) {
				return r.put("result", "false").put("notice", "上传参数错误");
			}
			JSONObject up = StubServer.find("uploads", "updataid", q.getString("updataid"));
			if (up == null) {
				up = new JSONObject().put("updataid", q.getString("updataid")).put("accountid", q.getString("accountid"))
						.put("datasize", q.getLong("datasize")).put("dataext", q.optString("dataext", "mp3")).put("dataid", "");
				StubServer.data.getJSONArray("uploads").put(up);
			}
			byte[] held = StubServer.files.get(fileName(up));
			long location = held == null ? 0 : held.length;
			r.put("location", location);
			return location >= up.getLong("datasize") ? complete(up, r) : r;
		}
		case "ktv/UploadData": {
			// the raw bytes from the location on, added to what is held
			JSONObject up = StubServer.find("uploads", "updataid", q.optString("updataid"));
			if (up == null) {
				return r.put("result", "false").put("notice", "没有该上传");
			}
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			byte[] held = StubServer.files.get(fileName(up));
			if (held != null) {
				all.write(held);
			}
			all.write(StubServer.body);
			StubServer.files.put(fileName(up), all.toByteArray());
			if (all.size() < up.getLong("datasize")) {
				return r.put("result", "false").put("notice", "数据不完整").put("location", all.size());
			}
			return complete(up, r);
		}
		case "ktv/addworks": {
			// a work of the account from a whole upload
			JSONObject account = StubServer.find("accounts", "accountid", q.optString("accountid"));
			JSONObject up = StubServer.find("uploads", "dataid", q.optString("dataid"));
			if (account == null) {
				return r.put("result", "false").put("notice", "请先登录");
			}
			if (q.optString("dataid").isEmpty() || up == null || q.optString("worksname").isEmpty()) {
				return r.put("result", "false").put("notice", "作品文件不存在");
			}
			String worksId = String.valueOf(StubServer.nextId("works", "worksid"));
			StubServer.data.getJSONArray("works").put(new JSONObject().put("worksid", worksId)
					.put("worksname", q.getString("worksname")).put("accountid", account.getString("accountid"))
					.put("nickname", account.getString("nickname")).put("iconurl", account.optString("iconurl"))
					.put("signature", account.optString("signature")).put("listenedcount", "0")
					.put("citycode", account.optString("citycode")).put("gender", account.optString("gender"))
					.put("fileurl", up.getString("fileurl")).put("duration", q.optString("duration"))
					.put("description", "").put("addtime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
					.put("votecount", 0).put("sharecount", 0).put("supportcount", 0).put("ordernum", 0)
					.put("entryflag", false).put("source", q.optString("source")).put("activityname", ""));
			return r.put("worksid", worksId).put("description", "");
		}
		default:
			return null;
		}
	}

	private static String fileName(JSONObject up) throws Exception {
		return up.getString("updataid") + "." + up.getString("dataext");
	}

	/** A whole upload: its bytes must have the md5 it was named by; it then gets a data id and its url. */
	private static JSONObject complete(JSONObject up, JSONObject r) throws Exception {
		byte[] held = StubServer.files.get(fileName(up));
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(held)));
		if (held.length != up.getLong("datasize") || !md5.equalsIgnoreCase(up.getString("updataid"))) {
			StubServer.files.remove(fileName(up));
			return r.put("result", "false").put("notice", "文件校验失败，请重新上传").put("location", 0);
		}
		if (up.getString("dataid").isEmpty()) {
			up.put("dataid", String.valueOf(StubServer.nextId("uploads", "dataid")));
			up.put("fileurl", "http://api.example/files/" + fileName(up));
		}
		return r.put("dataid", up.getString("dataid")).put("fileurl", up.getString("fileurl"));
	}
}
