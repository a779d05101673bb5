/*
 * Loads one picture through AsyncImageLoader in three ways. The first call finds nothing cached,
 * returns null and later hands the bitmap to the callback from StubServer. After the file is
 * removed from the server, the same loader returns it from memory. A second loader, with empty
 * memory, can only answer from its cache folder.
 */
package com.evdazo.voc.piccache;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.graphics.Bitmap;

import com.evdazo.voc.ServerTest;

import stubserver.StubServer;

/** The picture cache: a picture loaded from the server, then again from memory and from the cache folder. */
public class AsyncImageLoaderTest extends ServerTest {
	@Test
	public void loadsFromServerThenFromItsCaches() throws Exception {
		// The server offers the bytes of a PNG from the stub files under the name pic.png.
		StubServer.files.put("pic.png", Files.readAllBytes(Paths.get("stubs/server/files/avatar.png")));
		String url = "http://api.example/files/pic.png";
		List<Bitmap> loaded = new ArrayList<Bitmap>();
		AsyncImageLoader loader = new AsyncImageLoader(RuntimeEnvironment.getApplication(), true, 64, 2, (u, b) -> loaded.add(b));
		// Nothing is cached yet, so the call returns null and the bitmap arrives later through the
		// callback.
		assertNull(loader.loadImage(url));
		idleUntil("the picture", () -> !loaded.isEmpty());
		assertNotNull(loaded.get(0));

		// gone from the server: the memory cache, then (a new loader) the cache folder still give it
		StubServer.files.remove("pic.png");
		assertNotNull(loader.loadImage(url));
		loader.stopThread();
		AsyncImageLoader later = new AsyncImageLoader(RuntimeEnvironment.getApplication(), true, 64, 1, (u, b) -> loaded.add(b));
		assertNotNull(later.loadImage(url));
		later.stopThread();
	}
}
