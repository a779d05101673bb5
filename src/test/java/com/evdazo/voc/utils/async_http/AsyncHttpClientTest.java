/*
 * Posts through ResponseJsonClient.post with a handler that records each callback as a string in
 * calls, then waits for "finish". An empty advice yields a failure carrying the server's notice,
 * and a non-empty one yields success. A cover-list post with caching on succeeds; the identical
 * second post first gets the cached body, then a fresh success. getCache returns the stored body
 * for the same URL and parameters.
 */
package com.evdazo.voc.utils.async_http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import android.content.ContentValues;

import com.evdazo.voc.Constants;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.utils.net.ResponseJsonClient;

/** The async client through ResponseJsonClient.post: replies routed by their result, the cache served first. */
public class AsyncHttpClientTest extends ServerTest {
	private final List<String> calls = new ArrayList<String>();

	private void post(String path, String key, String value, boolean isCache) throws Exception {
		// Cleared for each post, so each assertion sees only that request's callbacks.
		calls.clear();
		ContentValues cv = new ContentValues();
		cv.put(key, value);
		ResponseJsonClient.post(Constants.getModuleInterfaceServer(null) + path, cv, isCache, new JsonHttpResponseHandler() {
			@Override
			public void onCache(String content) {
				// Records only whether the cached body holds the known notice text, not the body
				// itself.
				calls.add("cache " + content.contains("本周新歌伴奏已上线"));
			}

			@Override
			public void onSuccess(JSONObject response) {
				calls.add("success");
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				// The error JSON carries the server's notice, "内容为空" for empty content.
				calls.add("failure " + errorResponse.optString("notice"));
			}

			@Override
			public void onFinish() {
				calls.add("finish");
			}
		});
		// "finish" comes last in every asserted sequence, so once it appears all callbacks have
		// run.
		idleUntil(path, () -> calls.contains("finish"));
	}

	@Test
	public void routesRepliesByResultAndServesTheCacheFirst() throws Exception {
		post("more/addadvice", "content", "", false);
		assertEquals(Arrays.asList("failure 内容为空", "finish"), calls);
		post("more/addadvice", "content", "好", false);
		assertEquals(Arrays.asList("success", "finish"), calls);

		post("cover/GetCoverMessageListNew", "type", "2", true);
		assertEquals(Arrays.asList("success", "finish"), calls);
		post("cover/GetCoverMessageListNew", "type", "2", true);
		// The cache is served before the network reply, which still follows.
		assertEquals(Arrays.asList("cache true", "success", "finish"), calls);
		ContentValues cv = new ContentValues();
		cv.put("type", "2");
		assertTrue(ResponseJsonClient.getCache(Constants.getModuleInterfaceServer(null) + "cover/GetCoverMessageListNew", cv)
				.contains("本周新歌伴奏已上线"));
	}
}
