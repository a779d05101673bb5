/* Part of the stand-in back end (StubServer): a user's info, profile, works, photos and uploaded pictures (issue: the home page). */
package stubserver;

import org.json.JSONObject;

class UserCalls implements StubServer.Calls {
	@Override
	public Object answer(String path, JSONObject q, JSONObject r) throws Exception {
		switch (path) {
		default:
			return null;
		}
	}
}
