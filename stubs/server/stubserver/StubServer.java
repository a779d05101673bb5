/*
 * Stands in for the app's own back end (api.example and the other hosts that stubs/hosts maps here): an HTTP
 * server on 127.0.0.1:80, started in-process by the tests. It keeps its data in memory, starts from the seed JSON
 * file that the run hands it, and answers each call from that data and from what earlier calls stored.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {
	/** The data now held: the seed plus what the calls stored. */
	public static JSONObject data;
	/** Files that calls stored (uploads), by name: served at files/<name> before stubs/server/files/. */
	public static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** The raw body of the call being answered (uploads, multipart). */
	public static byte[] body;
	private static String seed;
	private static HttpServer server;
	/** Each concern's calls, one file each: asked in turn for a path that the core does not answer. */
	private static final Calls[] CALLS = { new AccountCalls(), new UserCalls(), new SocialCalls(), new SingCalls(),
			new PlayCalls(), new ContestCalls(), new NewsCalls(), new MusicCalls(), new HomeCalls() };

	/** One concern's calls: the reply to a path that it answers (a JSONObject, or a String of HTML), else null. */
	public interface Calls {
		Object answer(String path, JSONObject q, JSONObject r) throws Exception;
	}

	public static void start(String seedFile) throws Exception {
		seed = new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8);
		reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", StubServer::handle);
		server.start();
	}

	public static synchronized void reset() throws Exception {
		data = new JSONObject(seed);
		files.clear();
	}

	public static void stop() {
		server.stop(0);
	}

	private static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			// one call a connection: no kept-alive connection outlives a test class's server
			ex.getResponseHeaders().set("Connection", "close");
			if (path.startsWith("files/")) {
				serveFile(ex, path.substring(6));
				return;
			}
			// the app sends its parameters as a JSON object body; the query adds Md5Verify, ua, platform, version, channel
			JSONObject q = new JSONObject();
			String query = ex.getRequestURI().getRawQuery();
			for (String p : query == null ? new String[0] : query.split("&")) {
				String[] kv = p.split("=", 2);
				q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			byte[] raw = ex.getRequestBody().readAllBytes();
			String text = new String(raw, StandardCharsets.UTF_8).trim();
			if (text.startsWith("{")) {
				JSONObject b = new JSONObject(text);
				for (Iterator<String> it = b.keys(); it.hasNext();) {
					String k = it.next();
					q.put(k, b.get(k));
				}
			}
			Object answer = answer(path, q, raw);
			byte[] reply = answer.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", answer instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, reply.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	/** A stored or shipped file, whole or from a Range's start (206), with its Content-Length. */
	private static void serveFile(HttpExchange ex, String name) throws Exception {
		byte[] all;
		synchronized (StubServer.class) {
			all = files.get(name);
		}
		Path shipped = Paths.get("stubs/server/files", name).normalize();
		if (all == null && shipped.startsWith("stubs/server/files") && Files.isRegularFile(shipped)) {
			all = Files.readAllBytes(shipped);
		}
		if (all == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6).split("-")[0]) : 0;
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range != null) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
		}
		ex.sendResponseHeaders(range != null ? 206 : 200, all.length - from);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(all, from, all.length - from);
		}
	}

	/** The first item of the list whose field holds the value, or null. */
	public static JSONObject find(String list, String field, String value) throws Exception {
		JSONArray all = data.getJSONArray(list);
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString(field).equals(value)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** A page of the list as the app asks for it (1-based pageindex, size): info and hasmore. */
	public static JSONObject page(JSONArray list, JSONObject q, JSONObject r) throws Exception {
		int size = q.optInt("size", 10), from = (q.optInt("pageindex", 1) - 1) * size;
		JSONArray info = new JSONArray();
		for (int i = from; i < list.length() && i < from + size; i++) {
			info.put(list.get(i));
		}
		return r.put("info", info).put("hasmore", list.length() > from + size);
	}

	/** The next id for a list: one more than the largest of its field. */
	public static long nextId(String list, String field) throws Exception {
		long max = 0;
		JSONArray all = data.getJSONArray(list);
		for (int i = 0; i < all.length(); i++) {
			max = Math.max(max, all.getJSONObject(i).optLong(field));
		}
		return max + 1;
	}

	/** Where the id stands in a list of ids, or -1. */
	public static int indexOf(JSONArray ids, String id) throws Exception {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getString(i).equals(id)) {
				return i;
			}
		}
		return -1;
	}

	/** How many items of the list have the value in the field (a work's comments). */
	public static int count(String list, String field, String value) throws Exception {
		int n = 0;
		JSONArray all = data.getJSONArray(list);
		for (int i = 0; i < all.length(); i++) {
			n += all.getJSONObject(i).optString(field).equals(value) ? 1 : 0;
		}
		return n;
	}

	/** How many accounts hold the id in their list of that field (fans in attentions, a work's favourites). */
	public static int holders(String field, String id) throws Exception {
		int n = 0;
		JSONArray all = data.getJSONArray("accounts");
		for (int i = 0; i < all.length(); i++) {
			n += indexOf(all.getJSONObject(i).getJSONArray(field), id) >= 0 ? 1 : 0;
		}
		return n;
	}

	private static synchronized Object answer(String path, JSONObject q, byte[] raw) throws Exception {
		body = raw;
		JSONObject r = new JSONObject().put("result", "true").put("notice", "");
		JSONArray info = new JSONArray();
		switch (path) {
		case "more/checkversion": {
			JSONObject v = data.getJSONObject("version");
			r.put("enable", String.valueOf(v.getInt("code") > q.optInt("version")));
			return r.put("verurl", v.getString("url")).put("remark", v.getString("remark"));
		}
		case "more/signclient": {
			// the day's first sign-in of an account is stored and rewarded
			String day = LocalDate.now().toString();
			boolean first = !day.equals(data.getJSONObject("signs").optString(q.optString("accountid")));
			data.getJSONObject("signs").put(q.optString("accountid"), day);
			return r.put("description", first ? data.getString("signreward") : "");
		}
		case "user/getsysmessagelist": {
			// newer system messages (type "1") for everyone, newer other messages for the account, newest first
			JSONArray all = data.getJSONArray("messages");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject m = all.getJSONObject(i);
				boolean sys = "1".equals(m.getString("messagetype"));
				if (m.getLong("msgid") > q.optLong(sys ? "sysmsgid" : "msgid")
						&& (sys || m.getString("accountid").equals(q.optString("accountid")))) {
					info.put(m);
				}
			}
			return r.put("info", info);
		}
		case "cover/GetCoverMessageListNew":
			return r.put("info", data.getJSONArray("covers"));
		case "more/GetEnrollCount":
			return r.put("count", data.getJSONArray("contestants").length());
		case "more/addadvice":
			if (q.optString("content").isEmpty()) {
				return r.put("result", "false").put("notice", "内容为空");
			}
			data.getJSONArray("advices").put(new JSONObject().put("accountid", q.optString("accountid"))
					.put("phoneid", q.optString("phoneid")).put("content", q.getString("content")));
			return r;
		default:
			for (Calls calls : CALLS) {
				Object answer = calls.answer(path, q, r);
				if (answer != null) {
					return answer;
				}
			}
			return r.put("result", "false").put("notice", "no such call: " + path);
		}
	}
}
