/* Part of the stand-in back end (StubServer): home's own calls: update, search, share count, help pages (issue: home's own jobs). */
package stubserver;

import org.json.JSONObject;

class HomeCalls implements StubServer.Calls {
	@Override
	public Object answer(String path, JSONObject q, JSONObject r) throws Exception {
		switch (path) {
		default:
			return null;
		}
	}
}
