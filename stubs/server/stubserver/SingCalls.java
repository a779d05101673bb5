/* Part of the stand-in back end (StubServer): the accompaniment catalogue and work uploads (issue: sing). */
package stubserver;

import org.json.JSONObject;

class SingCalls implements StubServer.Calls {
	@Override
	public Object answer(String path, JSONObject q, JSONObject r) throws Exception {
		switch (path) {
		default:
			return null;
		}
	}
}
