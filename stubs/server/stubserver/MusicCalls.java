/* Part of the stand-in back end (StubServer): music, artists, trainees and the widget's works (issue: music player, singer page, widget). */
package stubserver;

import org.json.JSONObject;

class MusicCalls implements StubServer.Calls {
	@Override
	public Object answer(String path, JSONObject q, JSONObject r) throws Exception {
		switch (path) {
		default:
			return null;
		}
	}
}
