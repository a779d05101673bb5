/* Part of the stand-in back end (StubServer): the works wall, cities, contest entry, ranks and PK pages (issue: works wall, contest entry and ranks). */
package stubserver;

import org.json.JSONObject;

class ContestCalls implements StubServer.Calls {
	@Override
	public Object answer(String path, JSONObject q, JSONObject r) throws Exception {
		switch (path) {
		default:
			return null;
		}
	}
}
