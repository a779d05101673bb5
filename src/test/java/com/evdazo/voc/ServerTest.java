package com.evdazo.voc;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import com.evdazo.voc.utils.DBTools;
import com.evdazo.voc.utils.PreferencesManager;

import android.content.Context;
import android.os.Environment;
import android.widget.TextView;
import android.widget.Toast;

import stubserver.StubServer;

/** Runs the app against the stand-in server (stubs/server), seeded from stubs/server/seed.json for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start("stubs/server/seed.json");
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	@Before
	public void seed() throws Exception {
		StubServer.reset();
		// host: a phone with its storage mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// host: on SDK 35 an activity launch with this SDK-sandbox flag on reads ActivityThread's system context,
		// which Robolectric leaves null; off, LocalActivityManager (HomeUI's ActivityGroup) starts its activities
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		// the music database helper is a process-wide singleton: each test's app gets its own, set in one step, so that
		// a thread of the test before that reaches DBTools.getObj late can't make it again on that test's app
		ReflectionHelpers.setStaticField(DBTools.class, "obj",
				ReflectionHelpers.callConstructor(DBTools.class, ClassParameter.from(Context.class, RuntimeEnvironment.getApplication())));
	}

	/** The music pages' song fetches end in their test, their replies handled there: not failed on the next class's server, nor shown there. */
	@After
	public void songFetchesEnd() throws InterruptedException {
		idleUntil("the songs' fetches", () -> Thread.getAllStackTraces().values().stream()
				.noneMatch(t -> Arrays.stream(t).anyMatch(f -> f.getClassName().startsWith("com.evdazo.voc.module.audio.MusicList"))));
		ShadowLooper.idleMainLooper();
	}

	/** Signs in as LoginActivity does on success: the seeded account's id, name and password in the prefs, then Constants. */
	protected static void signIn(String accountId) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PreferencesManager pre = new PreferencesManager(app);
		pre.setUserId(accountId);
		pre.setUserName(StubServer.find("accounts", "accountid", accountId).getString("loginname"));
		pre.setUserPassword(StubServer.find("accounts", "accountid", accountId).getString("password"));
		Constants.InitValue(app);
	}

	/** The text of the latest toast, BaseActivity.showMsg's own view included; null when none was shown. */
	protected static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		TextView tv = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.framework_message_tv);
		return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Idles the main looper in small steps until done holds: the replies arrive on loopj's threads. */
	protected static void idleUntil(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			if (i == 1500) {
				throw new AssertionError("timed out waiting for " + what);
			}
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}
}
