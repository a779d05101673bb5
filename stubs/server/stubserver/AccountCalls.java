/* Part of the stand-in back end (StubServer): sign-in, registration and binding of third-party accounts (issue: sign in). */
package stubserver;

import org.json.JSONObject;

class AccountCalls implements StubServer.Calls {
	@Override
	public Object answer(String path, JSONObject q, JSONObject r) throws Exception {
		switch (path) {
		default:
			return null;
		}
	}
}
