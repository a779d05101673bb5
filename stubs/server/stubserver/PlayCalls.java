/* Part of the stand-in back end (StubServer): a work's page: plays, votes, voters, SMS votes (issue: the online work player). */
package stubserver;

import org.json.JSONObject;

class PlayCalls implements StubServer.Calls {
	@Override
	public Object answer(String path, JSONObject q, JSONObject r) throws Exception {
		switch (path) {
		default:
			return null;
		}
	}
}
