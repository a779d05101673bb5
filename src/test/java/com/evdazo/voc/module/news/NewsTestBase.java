package com.evdazo.voc.module.news;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;

import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;

/** The news, video and cover tests: each starts with no module marked updated, and reads the app's message toast. */
public abstract class NewsTestBase extends ServerTest {
	@Before
	public void noModuleUpdated() {
		Constants.hasUpdateModleList.clear();
	}

	/** The text of the last message that showMsg put in its toast. */
	public static String message() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.framework_message_tv)).getText().toString();
	}
}
