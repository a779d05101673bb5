package com.evdazo.voc.module.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.module.competition.CityPage;

import stubserver.StubServer;

/** Edit profile (module/user/UserInfo) from the home page's profile button: saved, and shown on return. */
public class UserInfoTest extends ServerTest {
	/** The profile page as the home page's button opens it, with the request it was started for. */
	static ShadowActivity.IntentForResult openProfile(HomePage home) {
		home.findViewById(R.id.composer_button_data).performClick();
		return shadowOf(home).getNextStartedActivityForResult();
	}

	/** Saves and hands the result back to the home page, as Android does when the profile page finishes. */
	static void save(HomePage home, ShadowActivity.IntentForResult opened, UserInfo info) throws Exception {
		info.tbGetImageRight().performClick();
		idleUntil("the save", info::isFinishing);
		shadowOf(home).receiveResult(opened.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
	}

	@Test
	public void editedProfileIsSavedAndShown() throws Exception {
		signIn("1001");
		HomePage home = HomePageTest.openOwn();
		ShadowActivity.IntentForResult opened = openProfile(home);
		UserInfo info = Robolectric.buildActivity(UserInfo.class, opened.intent).setup().get();
		assertEquals("1990年05月01日", HomePageTest.text(info, R.id.tv_user_birthday));
		assertEquals("北京", HomePageTest.text(info, R.id.tv_user_address));

		info.findViewById(R.id.gender_switcher).performClick();
		info.findViewById(R.id.tv_user_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1992, 9, 8);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("1992年10月08日", HomePageTest.text(info, R.id.tv_user_birthday));
		// the city through CityPage, which hands back the row picked
		info.findViewById(R.id.tv_user_address).performClick();
		ShadowActivity.IntentForResult city = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(CityPage.class.getName(), city.intent.getComponent().getClassName());
		shadowOf(info).receiveResult(city.intent, Activity.RESULT_OK, new Intent(city.intent).putExtra("cityCode", "021").putExtra("cityName", "上海"));
		((EditText) info.findViewById(R.id.et_user_signature)).setText("唱给你听");
		// the avatar: a picture from the gallery, cropped, uploaded before the save
		info.findViewById(R.id.img_user_avatar).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_local_pic).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
		File picked = HomePageTest.picture("DCIM/me.png");
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(picked.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		idleUntil("the upload", () -> StubServer.data.optJSONArray("uploads").length() == 1
				&& info.findViewById(R.id.top_progressbar).getVisibility() == View.GONE);
		save(home, opened, info);

		JSONObject a = StubServer.find("accounts", "accountid", "1001");
		assertEquals("男 1992-10-08 上海 021 唱给你听", a.getString("gender") + " " + a.getString("birthday") + " " + a.getString("cityname") + " "
				+ a.getString("citycode") + " " + a.getString("signature"));
		assertEquals(StubServer.data.getJSONArray("uploads").getJSONObject(0).getString("url"), a.getString("iconurl"));
		idleUntil("the new profile", () -> HomePageTest.text(home, R.id.tv_user_signature).equals("唱给你听"));
		assertEquals("来自 上海   天秤座", HomePageTest.text(home, R.id.tv_user_address));
		idleUntil("the works again", () -> HomePageTest.works(home).size() == 10);
	}

	@Test
	public void savingKeepsCityAndNoBirthday() throws Exception {
		// 1002 has no birthday; only the signature is changed
		signIn("1002");
		HomePage home = HomePageTest.openOwn();
		ShadowActivity.IntentForResult opened = openProfile(home);
		UserInfo info = Robolectric.buildActivity(UserInfo.class, opened.intent).setup().get();
		((EditText) info.findViewById(R.id.et_user_signature)).setText("多多指教");
		save(home, opened, info);

		JSONObject a = StubServer.find("accounts", "accountid", "1002");
		assertEquals("男  上海 021 多多指教", a.getString("gender") + " " + a.getString("birthday") + " " + a.getString("cityname") + " "
				+ a.getString("citycode") + " " + a.getString("signature"));
	}
}
