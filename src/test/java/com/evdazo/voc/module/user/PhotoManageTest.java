/*
 * Checks the photo album opened from account 1001's own home page. The test deletes the first of
 * two photos and makes the one left the avatar, confirming each step in a dialog. It checks the
 * server's stored account after each step. Finally it hands the album's result back to the home
 * page and waits for the new avatar file in ImageLoader's disc cache.
 */
package com.evdazo.voc.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.view.ViewGroup;

import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;
import com.nostra13.universalimageloader.core.ImageLoader;

import stubserver.StubServer;

/** The photo album (PhotoManageActivity) from the home page's head image: delete a photo, set one as the avatar. */
public class PhotoManageTest extends ServerTest {
	@Test
	public void deletesAndSetsAvatar() throws Exception {
		signIn("1001");
		// The signed-in user's own home page.
		HomePage home = HomePageTest.openOwn();
		home.findViewById(R.id.module_user_head_bg).performClick();
		// The head background opens a popup window, found through the application shadow; its
		// manage button starts the album for a result.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_manage_pic).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
		PhotoManageActivity album = Robolectric.buildActivity(PhotoManageActivity.class, opened.intent).setup().get();
		ViewGroup dots = (ViewGroup) album.findViewById(R.id.pageIndicator);
		// One page-indicator dot per photo, so two dots means both photos loaded.
		idleUntil("the photos", () -> dots.getChildCount() == 2);

		// the first photo deleted after the confirmation
		album.findViewById(R.id.delete_button).performClick();
		// Nothing is deleted until the confirm dialog's positive button is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_positive_btn).performClick();
		idleUntil("the deletion", () -> dots.getChildCount() == 1);
		assertEquals("删除成功", toast());
		// Only photo 2 remains on the server; org.json escapes the slashes when it writes the
		// array.
		assertEquals("[{\"photoid\":\"2\",\"photourl\":\"http:\\/\\/api.example\\/files\\/photo2.png\"}]",
				StubServer.find("accounts", "accountid", "1001").getJSONArray("photos").toString());

		// the one left set as the avatar; back on the home page the header loads it
		album.findViewById(R.id.set_as_avatar_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_positive_btn).performClick();
		idleUntil("the avatar", () -> "设置成功".equals(toast()));
		String url = "http://api.example/files/photo2.png";
		assertEquals(url, StubServer.find("accounts", "accountid", "1001").getString("iconurl"));
		// Finished first so the album's result code and intent are final before they are handed
		// back.
		album.finish();
		shadowOf(home).receiveResult(opened.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		assertEquals("头像设置成功", toast());
		// The header writes the new avatar into ImageLoader's disc cache; a file there with
		// non-zero length shows it was downloaded.
		idleUntil("the new picture", () -> ImageLoader.getInstance().getDiscCache().get(url).exists());
		assertTrue(ImageLoader.getInstance().getDiscCache().get(url).length() > 0);
	}
}
