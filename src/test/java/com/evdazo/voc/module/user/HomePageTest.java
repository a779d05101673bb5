/*
 * Tests the user home page, signed in and signed out, against the stub server. It covers profile
 * fields, works paged by the footer and reset by a pull refresh, deleting a work through the
 * context menu, following another account, the composer buttons, and the head image's menu. It
 * also covers an avatar picked from the gallery, cropped and uploaded. works reads the list
 * through its wrapped adapter, and openOwn reaches the page the way MainUI does and waits for the
 * works. pickPicture and picture play the gallery and crop activities by answering their results.
 */
package com.evdazo.voc.module.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.framework.MainUI;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.view.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import stubserver.StubServer;

/** The user home page (module/user/HomePage): info, works paged, delete, follow, avatar. */
public class HomePageTest extends ServerTest {
	/** The works' names as the list shows them. */
	static List<String> works(Activity home) {
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.lv_user_musics)).getRefreshableView();
		// The list's adapter is a HeaderViewListAdapter; taking the wrapped adapter keeps header
		// and footer rows out of the count.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built afresh with getView, so the names come from every work in the
			// adapter, not just the rows on screen.
			names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_music_name)).getText().toString());
		}
		return names;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** One's own page from MainUI's top-right icon, signed in. */
	static HomePage openOwn() throws Exception {
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		// When signed in, the top-right icon starts the own HomePage, which is then built from
		// that intent.
		main.findViewById(R.id.img_top_right).performClick();
		HomePage home = Robolectric.buildActivity(HomePage.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Returns once at least one work has loaded.
		idleUntil("the works", () -> works(home).size() > 0);
		return home;
	}

	@Test
	public void showsInfoAndWorksPageByPage() throws Exception {
		signIn("1001");
		HomePage home = openOwn();
		assertEquals("小雨", text(home, R.id.tv_user_name));
		assertEquals("爱唱歌", text(home, R.id.tv_user_signature));
		assertEquals("来自 地球   金牛座", text(home, R.id.tv_user_address));
		// 12 is the works count, although only the first 10 are listed at first.
		assertEquals("12", text(home, R.id.tv_user_works));
		assertEquals(Arrays.asList("夜曲", "知足", "遇见", "勇气", "红豆", "传奇", "晴天", "稻香", "后来", "小幸运"), works(home));

		// "more" adds the second page; a pull to refresh gives the first again, and "more" then the second
		home.findViewById(R.id.list_footer_content).performClick();
		idleUntil("the second page", () -> works(home).size() == 12);
		assertEquals(Arrays.asList("甜蜜蜜", "月亮代表我的心"), works(home).subList(10, 12));
		// After 12 of 12 the footer is gone, and the refresh brings it back, since the next tap on
		// it loads page two.
		assertEquals(View.GONE, home.findViewById(R.id.list_footer_content).getVisibility());
		PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.lv_user_musics);
		// The refresh listener is called directly instead of dragging the list.
		pull.getOnRefreshListener().onRefresh();
		idleUntil("the first page again", () -> works(home).size() == 10);
		home.findViewById(R.id.list_footer_content).performClick();
		idleUntil("the second page again", () -> works(home).size() == 12);
		assertEquals("月亮代表我的心", works(home).get(11));
	}

	@Test
	public void deletesOwnWork() throws Exception {
		signIn("1001");
		HomePage home = openOwn();
		// a long press on the first work, "删除作品" in its menu, then "删除" in the confirmation
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.lv_user_musics)).getRefreshableView();
		// Selecting past the header rows puts the first work at the top. Idling the main looper
		// then lays the list out, so child 0 is that work's row.
		list.setSelection(list.getHeaderViewsCount());
		ShadowLooper.idleMainLooper();
		View row = list.getChildAt(0);
		// The context menu shows as an AlertDialog whose item 0 is the delete entry; the dialog
		// after it is the confirmation.
		list.showContextMenuForChild(row);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu.getListView()).performItemClick(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_positive_btn).performClick();
		// The list drops to 9 rather than reloading to 10, and work 1111, which was first, is gone
		// from the server.
		idleUntil("the work to go", () -> works(home).size() == 9);
		assertEquals("知足", works(home).get(0));
		assertNull(StubServer.find("works", "worksid", "1111"));
	}

	@Test
	public void ownPageAfterSignIn() throws Exception {
		// MainUI's icon signed out: sign-in (request 1001), then the own page
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		main.findViewById(R.id.img_top_right).performClick();
		// When signed out, the icon starts LoginActivity for a result instead.
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Signing in before the result is delivered sets up what the login screen leaves behind;
		// MainUI then opens HomePage.
		signIn("1001");
		shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		assertEquals(HomePage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// the own page opened signed out: its fail page starts the sign-in, and the page loads after it
		new PreferencesManager(RuntimeEnvironment.getApplication()).clearUserInfo();
		// The preferences are cleared and Constants is set up again from the application, so the
		// page opens signed out.
		Constants.InitValue(RuntimeEnvironment.getApplication());
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		home.findViewById(R.id.failpage).performClick();
		login = shadowOf(home).getNextStartedActivityForResult();
		// The fail page asks for sign-in with request code 1001. A RESULT_OK for it makes the page
		// load, which hides the fail page and shows the composer button.
		assertEquals(1001, login.requestCode);
		signIn("1001");
		shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		idleUntil("the works", () -> works(home).size() == 10);
		assertEquals("小雨", text(home, R.id.tv_user_name));
		assertEquals(View.GONE, home.findViewById(R.id.failpage).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.composer_buttons_show_hide_button).getVisibility());
	}

	@Test
	public void opensItsPages() throws Exception {
		signIn("1001");
		HomePage home = openOwn();
		// buttons and pages are parallel arrays: each click must start the class at the same
		// index. On one's own page the top-right icon opens the settings HomePage of module more.
		int[] buttons = { R.id.composer_button_data, R.id.composer_button_money, R.id.composer_button_favorite, R.id.composer_button_fans,
				R.id.composer_button_attention, R.id.img_top_right };
		Class<?>[] pages = { UserInfo.class, MyMoney.class, Favorites.class, MyFans.class, Attention.class, com.evdazo.voc.module.more.HomePage.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(pages[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// On the own page the head image opens a popup menu, whose manage button starts
		// PhotoManageActivity with request code 100.
		home.findViewById(R.id.module_user_head_bg).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_manage_pic).performClick();
		ShadowActivity.IntentForResult album = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(PhotoManageActivity.class.getName(), album.intent.getComponent().getClassName());
		assertEquals(100, album.requestCode);
	}

	@Test
	public void followsAndUnfollowsAnother() throws Exception {
		signIn("1001");
		// as the works lists, PlayActivity and the follow lists open it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePage.class).putExtra("accountId", "1003");
		HomePage home = Robolectric.buildActivity(HomePage.class, intent).setup().get();
		idleUntil("the info", () -> text(home, R.id.tv_user_name).equals("美美"));
		assertEquals("0", text(home, R.id.attentionnum));

		// The same button follows and unfollows. Each time the test waits for the count, then
		// checks the toast and the server's stored follows.
		home.findViewById(R.id.attention).performClick();
		idleUntil("the follow", () -> text(home, R.id.attentionnum).equals("1"));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		// The quotes match the whole id as a JSON string, so an id that merely contains 1003 does
		// not count.
		assertTrue(StubServer.find("accounts", "accountid", "1001").getJSONArray("attentions").toString().contains("\"1003\""));

		home.findViewById(R.id.attention).performClick();
		idleUntil("the unfollow", () -> text(home, R.id.attentionnum).equals("0"));
		assertEquals("取消关注", ShadowToast.getTextOfLatestToast());
		assertFalse(StubServer.find("accounts", "accountid", "1001").getJSONArray("attentions").toString().contains("\"1003\""));

		// another's head image opens their album
		home.findViewById(R.id.module_user_head_bg).performClick();
		// On another account's page the head image starts the album at once, with the id under the
		// accoutid key.
		assertEquals("1003", shadowOf(home).getNextStartedActivity().getStringExtra("accoutid"));
	}

	@Test
	public void avatarFromGalleryIsUploaded() throws Exception {
		signIn("1001");
		HomePage home = openOwn();
		home.findViewById(R.id.module_user_head_bg).performClick();
		pickPicture(home, "DCIM/picked.png");

		idleUntil("the avatar", () -> "头像设置成功".equals(toast()));
		// The first upload record holds the URL the server gave the file. The account's photourl
		// now points at it, and the file name is digits followed by .jpg.
		JSONObject upload = StubServer.data.getJSONArray("uploads").getJSONObject(0);
		String url = upload.getString("url");
		assertEquals(url, StubServer.find("accounts", "accountid", "1001").getString("photourl"));
		assertTrue(upload.getString("filename").matches("\\d+\\.jpg"));
		// the header loads the picture that the server serves back at the new URL
		idleUntil("the new picture", () -> ImageLoader.getInstance().getDiscCache().get(url).exists());
		// The cached file must match, byte for byte, what the server holds under the URL's last
		// segment; a URL ending in /123.jpg, for example, maps to the key 123.jpg.
		assertArrayEquals(StubServer.files.get(url.substring(url.lastIndexOf('/') + 1)), Files.readAllBytes(ImageLoader.getInstance().getDiscCache().get(url).toPath()));
	}

	/**
	 * In the open picture menu, the gallery: it picks a new small PNG on the external storage, and the crop that the
	 * activity asks for then writes it where it was told.
	 */
	static void pickPicture(Activity a, String path) throws Exception {
		// The local picture button starts the gallery for a result, and the answer carries the
		// picked file's Uri as data.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_local_pic).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
		File picked = picture(path);
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		// The activity then asks for a crop of that same Uri and names an output Uri in
		// EXTRA_OUTPUT.
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes the output itself by copying the picked file there, then delivers
		// RESULT_OK.
		Files.copy(picked.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
	}

	/** A small PNG on the external storage, as a picture in the gallery. */
	static File picture(String path) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		// Creates the parent folders, such as DCIM, in case they do not exist.
		f.getParentFile().mkdirs();
		// A 16 by 16 ARGB bitmap is filled with one colour and saved as PNG; the quality of 100
		// has no effect, because PNG is lossless.
		Bitmap bmp = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.rgb(200, 80, 60));
		try (FileOutputStream fos = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		return f;
	}
}
