/*
 * Robolectric tests that edit a profile on UserInfo, opened from the home page's profile button
 * against a stub server, and check what is stored and what the home page shows afterwards.
 * openProfile signs in, opens the home page, clicks its button, captures the intent started for a
 * result and builds UserInfo from that intent. save clicks the top bar's right image, waits for
 * the page to finish and forwards its result to the home page. It then reads the account back from
 * the stub server. save uses the fields that openProfile sets, so it must come after it.
 */
package com.evdazo.voc.module.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.module.competition.CityPage;

import stubserver.StubServer;

/** Edit profile (module/user/UserInfo) from the home page's profile button: saved, and shown on return. */
public class UserInfoTest extends ServerTest {
	/**
	 * Set by openProfile and read by save to look up the stored account.
	 */
	private String accountId;
	private HomePage home;
	/**
	 * The request that the home page started; save hands back this same intent so that
	 * receiveResult matches it.
	 */
	private ShadowActivity.IntentForResult opened;

	/** The profile page of the signed-in account as its home page's button opens it. */
	private UserInfo openProfile(String id) throws Exception {
		signIn(accountId = id);
		home = HomePageTest.openOwn();
		home.findViewById(R.id.composer_button_data).performClick();
		opened = shadowOf(home).getNextStartedActivityForResult();
		// setup() takes the activity through create, start and resume, so its views are filled
		// before the test reads them.
		return Robolectric.buildActivity(UserInfo.class, opened.intent).setup().get();
	}

	/** Saves and hands the result back to the home page, as Android does when the profile page finishes; the fields stored. */
	private String save(UserInfo info) throws Exception {
		info.tbGetImageRight().performClick();
		// Saving is asynchronous, so the test polls until the page has finished.
		idleUntil("the save", info::isFinishing);
		shadowOf(home).receiveResult(opened.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		JSONObject a = StubServer.find("accounts", "accountid", accountId);
		// Five fields are joined by single spaces, so an empty field shows as two adjacent spaces.
		return a.getString("gender") + " " + a.getString("birthday") + " " + a.getString("cityname") + " " + a.getString("citycode") + " " + a.getString("signature");
	}

	@Test
	public void editedProfileIsSavedAndShown() throws Exception {
		UserInfo info = openProfile("1001");
		assertEquals("1990年05月01日", HomePageTest.text(info, R.id.tv_user_birthday));
		assertEquals("北京", HomePageTest.text(info, R.id.tv_user_address));

		info.findViewById(R.id.gender_switcher).performClick();
		info.findViewById(R.id.tv_user_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 9 is October, which the next assertion expects as
		// 10月08日.
		picker.updateDate(1992, 9, 8);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the callbacks posted by the dialog so that the birthday label is updated before it
		// is checked.
		ShadowLooper.idleMainLooper();
		assertEquals("1992年10月08日", HomePageTest.text(info, R.id.tv_user_birthday));
		// the city through CityPage, which hands back the row picked
		info.findViewById(R.id.tv_user_address).performClick();
		ShadowActivity.IntentForResult city = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(CityPage.class.getName(), city.intent.getComponent().getClassName());
		// The reply copies the request and adds the city that was picked, as CityPage hands it
		// back.
		shadowOf(info).receiveResult(city.intent, Activity.RESULT_OK, new Intent(city.intent).putExtra("cityCode", "021").putExtra("cityName", "上海"));
		((EditText) info.findViewById(R.id.et_user_nickname)).setText("小雨点");
		((EditText) info.findViewById(R.id.et_user_signature)).setText("唱给你听");
		// the avatar: a picture from the gallery, cropped, uploaded before the save
		info.findViewById(R.id.img_user_avatar).performClick();
		HomePageTest.pickPicture(info, "DCIM/me.png");
		// Both conditions are needed: one upload must be recorded and the progress bar must be
		// hidden again.
		idleUntil("the upload", () -> StubServer.data.optJSONArray("uploads").length() == 1
				&& info.findViewById(R.id.top_progressbar).getVisibility() == View.GONE);

		// The stored birthday uses hyphens (1992-10-08), and the city name and code come from the
		// CityPage reply.
		assertEquals("男 1992-10-08 上海 021 唱给你听", save(info));
		// The account's icon URL must equal the URL of the single upload.
		assertEquals(StubServer.data.getJSONArray("uploads").getJSONObject(0).getString("url"),
				StubServer.find("accounts", "accountid", "1001").getString("iconurl"));
		idleUntil("the new profile", () -> HomePageTest.text(home, R.id.tv_user_signature).equals("唱给你听"));
		// Besides the new city, the home page shows 天秤座, the sign that October 8 falls in.
		assertEquals("来自 上海   天秤座", HomePageTest.text(home, R.id.tv_user_address));
		assertEquals("小雨点", HomePageTest.text(home, R.id.tv_user_name));
		idleUntil("the works again", () -> HomePageTest.works(home).size() == 10);
	}

	@Test
	public void avatarUploadWithNoServerEndsItsLoading() throws Exception {
		UserInfo info = openProfile("1001");
		// the network is gone when the cropped picture is uploaded
		StubServer.stop();
		try {
			info.findViewById(R.id.img_user_avatar).performClick();
			HomePageTest.pickPicture(info, "DCIM/me.png");
			// The progress bar is shown as soon as the upload starts.
			assertEquals(View.VISIBLE, info.findViewById(R.id.top_progressbar).getVisibility());
			idleUntil("the failed upload", () -> info.findViewById(R.id.top_progressbar).getVisibility() == View.GONE);
		} finally {
			// Restarting from the seed in finally leaves the server up for later tests even when
			// an assertion fails.
			StubServer.start("stubs/server/seed.json");
		}
	}

	@Test
	public void savingKeepsCityAndNoBirthday() throws Exception {
		// 1002 has no birthday; only the signature is changed
		UserInfo info = openProfile("1002");
		((EditText) info.findViewById(R.id.et_user_signature)).setText("多多指教");
		// The two adjacent spaces mark the empty birthday, and the city 上海 021 is kept unchanged.
		assertEquals("男  上海 021 多多指教", save(info));
	}
}
