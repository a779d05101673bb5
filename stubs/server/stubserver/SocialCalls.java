/* Part of the stand-in back end (StubServer): follows, fans, messages to fans, favourites, comments, recommending, coupons and messages (issue: follows, fans...). */
package stubserver;

import org.json.JSONObject;

class SocialCalls implements StubServer.Calls {
	@Override
	public Object answer(String path, JSONObject q, JSONObject r) throws Exception {
		switch (path) {
		default:
			return null;
		}
	}
}
