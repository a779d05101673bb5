/*
 * Empties Constants.hasUpdateModleList before each subclass test, so update marks left by an
 * earlier test never carry over.
 */
package com.evdazo.voc.module.news;

import org.junit.Before;

import com.evdazo.voc.Constants;
import com.evdazo.voc.ServerTest;

/** The news, video and cover tests: each starts with no module marked updated. */
public abstract class NewsTestBase extends ServerTest {
	@Before
	public void noModuleUpdated() {
		Constants.hasUpdateModleList.clear();
	}
}
