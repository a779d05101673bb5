/* Part of the stand-in back end (StubServer): news, videos and covers (issue: news, videos and covers). */
package stubserver;

import org.json.JSONObject;

class NewsCalls implements StubServer.Calls {
	@Override
	public Object answer(String path, JSONObject q, JSONObject r) throws Exception {
		switch (path) {
		default:
			return null;
		}
	}
}
