/*
 * Tests HomeUI's update flow. serverHolds writes a newer version code and a file URL into
 * StubServer's data. upgrade waits for the ConfirmDialog offer and taps its positive button.
 * Progress is read from the notification with id 0 by applying its RemoteViews. The intent behind
 * a tap on that notice is given to a new or existing HomeUI, which either retries the download or
 * starts the installer. Every HomeUI that downloads is recorded, so the @After step waits for its
 * result and its last progress refresh before the next test.
 */
package com.evdazo.voc.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.TextView;

import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.utils.view.ConfirmDialog;

import stubserver.StubServer;

/** HomeUI's version check: the update offered for a newer code, downloaded with its notice, retried, installed. */
public class HomeUpdateTest extends ServerTest {
	/**
	 * Both the installed app and every parsed package file get this one signature, so their
	 * signatures always match and only the package name can differ.
	 */
	private static final Signature THIS_APP = new Signature("cafe");
	/** The HomeUIs whose download ran in this test. */
	private final List<HomeUI> downloading = new ArrayList<HomeUI>();

	@Before
	public void phone() {
		// the host: a phone with room on its card (HomeUI warns below 50 MB), the app installed signed with its key
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// The package info is edited in place through the shadow package manager, so later queries
		// for this app return the signatures set here.
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { THIS_APP };
	}

	/** Each download ends here, its success or failure and its progress thread's last refresh with it, not in the next test. */
	@After
	public void downloadsEnd() throws Exception {
		// A dowloadResult other than 0 means the download ended, whether it succeeded or failed.
		for (HomeUI home : downloading) {
			idleUntil("the download's end", () -> home.dowloadResult != 0);
		}
		// Sleeping past the 500 ms lets each progress thread post its last refresh; idling the
		// main looper then runs it here rather than in the next test.
		Thread.sleep(600);
		ShadowLooper.idleMainLooper();
	}

	/** The server holds version code 2 (the app is 1) at files/<file>. */
	private static void serverHolds(String file) throws Exception {
		// Changes the shared data in place, so the version check of any HomeUI built after this
		// sees code 2 and that URL.
		StubServer.data.getJSONObject("version").put("code", 2).put("url", "http://api.example/files/" + file);
	}

	/** The last ConfirmDialog shown (MainUI shows its loading dialog too), or null. */
	private static ConfirmDialog offer() {
		ConfirmDialog offer = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Keeps the last ConfirmDialog seen and skips other dialog types, such as MainUI's
			// loading dialog.
			offer = d instanceof ConfirmDialog ? (ConfirmDialog) d : offer;
		}
		return offer;
	}

	/** The offer of this HomeUI shown: "升级" tapped. */
	private void upgrade(HomeUI home) throws Exception {
		downloading.add(home);
		idleUntil("the offer", () -> offer() != null);
		ConfirmDialog offer = offer();
		assertEquals("已有新版本可用,是否升级?\n修复已知问题", ((TextView) offer.findViewById(R.id.confirm_txt_message)).getText().toString());
		assertEquals("升级", offer.getPositiveButton().getText().toString());
		offer.getPositiveButton().performClick();
	}

	private static Notification notice() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	private static String noticeText() {
		Notification n = notice();
		// Applies the notice's contentView to read the progress text. It returns an empty string
		// when no notice is posted, so the polling comparisons never dereference null.
		return n == null ? "" : ((TextView) n.contentView.apply(RuntimeEnvironment.getApplication(), null).findViewById(R.id.framework_progress_txt)).getText().toString();
	}

	/** The tap on the notice: the intent that it sends to HomeUI. */
	private static Intent tap() {
		// The PendingIntent's saved intent is what a tap would deliver to HomeUI.
		return shadowOf(notice().contentIntent).getSavedIntent();
	}

	/** What the host's package parser reads from the file: its package; the signatures, which Robolectric's parser can't read, this app's. */
	private static void hostReads(String path) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo file = pm.getPackageArchiveInfo(path, 0);
		// The parsed package keeps its own package name but gets THIS_APP as signature, and it is
		// registered so later getPackageArchiveInfo calls for this path return it.
		file.signatures = new Signature[] { THIS_APP };
		shadowOf(pm).setPackageArchiveInfo(path, file);
	}

	@Test
	public void downloadsRetriesAndInstalls() throws Exception {
		// the package named by the server is not there yet: the download fails
		serverHolds("voc-1.1.apk");
		upgrade(Robolectric.buildActivity(HomeUI.class).setup().get());
		// Right after the tap, before any byte arrives, the notice reads 0% of 0.00M.
		assertEquals("升级程序下载中0%(0.00M/0.00M)", noticeText());
		idleUntil("the failure", () -> "下载失败，点击重试".equals(noticeText()));
		// the progress thread of this HomeUI sends its last refresh within 500 ms
		Thread.sleep(600);
		ShadowLooper.idleMainLooper();

		// now it is; the tap on the notice retries, in a HomeUI made afresh
		byte[] apk = Files.readAllBytes(Paths.get("stubs/server/files/voc.apk"));
		// The file is now served under the name the version URL points to, so the retry can
		// succeed.
		StubServer.files.put("voc-1.1.apk", apk);
		// Building HomeUI from the tap intent is the retry.
		ActivityController<HomeUI> home = Robolectric.buildActivity(HomeUI.class, tap()).setup();
		downloading.add(home.get());
		idleUntil("the download", () -> "下载已完成，点击安装".equals(noticeText()));
		// this HomeUI checks the version too: its offer shown here, not in the next test
		idleUntil("its offer", () -> home.get().notifyVerionDownloadurl != null);
		String path = Constants.STORE_DOWNLOAD + "voc-1.1.apk";
		// The download is stored at STORE_DOWNLOAD plus the file name and must match the served
		// bytes exactly.
		assertArrayEquals(apk, Files.readAllBytes(Paths.get(path)));

		hostReads(path);
		// The tap after completion starts a VIEW intent with the package-archive type and the
		// file's absolute path.
		home.newIntent(tap());
		Intent install = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(path).getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void offeredOnlyForANewerCode() throws Exception {
		// the seed holds the app's own code
		HomeUI same = Robolectric.buildActivity(HomeUI.class).setup().get();
		// With the seed's code equal to the app's, the reply arrives and no offer is shown.
		idleUntil("the version reply", () -> same.notifyVerionDownloadurl != null);
		assertNull(offer());

		serverHolds("voc.apk");
		upgrade(Robolectric.buildActivity(HomeUI.class).setup().get());
	}

	@Test
	public void anotherPackageIsNotInstalled() throws Exception {
		serverHolds("other.apk");
		ActivityController<HomeUI> home = Robolectric.buildActivity(HomeUI.class).setup();
		upgrade(home.get());
		idleUntil("the download", () -> "下载已完成，点击安装".equals(noticeText()));
		String path = Constants.STORE_DOWNLOAD + "other.apk";
		hostReads(path);
		// The file's package is com.example.other, not this app's, so although the signature
		// matches, the tap starts nothing.
		assertEquals("com.example.other", RuntimeEnvironment.getApplication().getPackageManager().getPackageArchiveInfo(path, 0).packageName);
		home.newIntent(tap());
		assertNull(shadowOf(home.get()).getNextStartedActivity());
	}
}
