/*
 * Creates every storage directory listed in Constants, in order. It stops with an IOException at
 * the first path that is neither an existing directory nor creatable, leaving the later paths
 * untouched.
 */
package com.evdazo.voc.module.sing;

import com.evdazo.voc.Constants;

import java.io.File;
import java.io.IOException;

public class StorageUtils {

	/**
	 * 创建各存储目录
	 */
	public static void mkdir() throws IOException {
		String[] dirs = { Constants.STORE_ROOT, Constants.STORE_CACHE, Constants.STORE_TEMP,
				Constants.STORE_DOWNLOAD, Constants.STORE_MUSIC, Constants.STORE_ACCOMPANY,
				Constants.STORE_LRC, Constants.STORE_RECORD, Constants.STORE_WORKS,
				Constants.STORE_MV, Constants.STORE_CRASH };
		for (String dir : dirs) {
			File f = new File(dir);
			// A path already taken by a plain file fails here, because mkdirs cannot turn it into
			// a directory.
			if (!f.isDirectory() && !f.mkdirs()) {
				throw new IOException("mkdir failed: " + dir);
			}
		}
	}
}
