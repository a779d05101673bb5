/*
 * Walks the contest entry form against the stub server, from sign-in to submission, and then
 * checks each refusal the form gives. Child screens are started for a result: open builds the
 * started activity from a peeked intent, and back later takes that intent off the queue and hands
 * the child's result code and data to its caller. Each open is therefore matched by a back once
 * the child has its result. openForm waits for the account info to reach the form, fill types only
 * into enabled fields, and locked marks disabled ones, so the assertions show what the server
 * filled in.
 */
package com.evdazo.voc.module.competition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.voc.R;
import com.evdazo.voc.ServerTest;
import com.evdazo.voc.framework.MainUI;
import com.evdazo.voc.module.sing.SongItem;
import com.evdazo.voc.module.sing.UploadInfoModel;
import com.evdazo.voc.module.sing.WorkDBManager;
import com.evdazo.voc.module.user.LoginActivity;
import com.evdazo.voc.utils.authentication.sinaweibo.AccessTokenKeeper;
import com.evdazo.voc.utils.view.PullToRefreshListView;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;

import stubserver.StubServer;

/** The contest entry from MainUI's entry tile: sign-in, the form, the pickers, the submit and what follows; the form's checks. */
public class EntryTest extends ServerTest {
	/** Builds the activity that the caller started, and hands its result back to the caller. */
	private static <T extends Activity> T open(Activity caller, Class<T> type) {
		// Peeking leaves the intent queued for back to take later, so nested pickers must be
		// backed innermost first.
		return Robolectric.buildActivity(type, shadowOf(caller).peekNextStartedActivityForResult().intent).setup().get();
	}

	private static void back(Activity caller, Activity picker) {
		// The picker's result code and intent reach the caller as its activity result.
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	private static void fill(EntryPage entry, int id, String value) {
		EditText field = (EditText) entry.findViewById(id);
		// Disabled fields hold the account's values and are left as they are.
		if (field.isEnabled()) {
			field.setText(value);
		}
	}

	/** Opens the form and waits for user/getuserinfo's reply: the field it sets first (the name, else the gender's mark). */
	private static EntryPage openForm(Intent intent) throws Exception {
		EntryPage entry = Robolectric.buildActivity(EntryPage.class, intent).setup().get();
		// Whichever the reply sets first ends the wait: the name field locked, or the gender mark
		// shown.
		idleUntil("the user's info", () -> !entry.findViewById(R.id.et_entry_username).isEnabled()
				|| entry.findViewById(R.id.iv_gender_left).getVisibility() == View.VISIBLE);
		return entry;
	}

	private static String locked(EntryPage entry, int id) {
		TextView field = (TextView) entry.findViewById(id);
		return field.getText() + (field.isEnabled() ? "" : " (locked)");
	}

	private static void pickCity(EntryPage entry, String name) throws Exception {
		entry.findViewById(R.id.rl_zone).performClick();
		CityPage cities = open(entry, CityPage.class);
		ListView list = (ListView) cities.findViewById(R.id.lv_city);
		idleUntil("the cities", () -> list.getAdapter().getCount() > 0);
		((EditText) cities.findViewById(R.id.et_condition)).setText(name);
		// The typed name filters the list, so position 0 is its first match.
		shadowOf(list).performItemClick(0);
		back(entry, cities);
	}

	private static void pickZone(EntryPage entry, int activity, int zone) throws Exception {
		entry.findViewById(R.id.rl_activity).performClick();
		ActivityPage activities = open(entry, ActivityPage.class);
		ListView list = (ListView) activities.findViewById(R.id.lv_activity);
		// Waiting for more rows than the index ensures that position exists before the click.
		idleUntil("the activities", () -> list.getAdapter().getCount() > activity);
		shadowOf(list).performItemClick(activity);
		ZonePage zones = open(activities, ZonePage.class);
		ListView zoneList = (ListView) zones.findViewById(R.id.lv_zone);
		idleUntil("the zones", () -> zoneList.getAdapter().getCount() > zone);
		shadowOf(zoneList).performItemClick(zone);
		// The zone picker's result goes to the activity picker, and that picker's result goes to
		// the form.
		back(activities, zones);
		back(entry, activities);
	}

	@Test
	public void entryIsHeldSharedAndMarked() throws Exception {
		// a bound Weibo account, and the work recorded on the phone
		Weibo.setTestAccount(7, "小雨的微博");
		Weibo.posted.clear();
		AccessTokenKeeper.keepAccessToken(RuntimeEnvironment.getApplication(), new Oauth2AccessToken(Weibo.tokenOf(7), "86400"), "7");
		UploadInfoModel recorded = new UploadInfoModel();
		recorded.setWorkName("夜曲");
		recorded.setWorkId("1111");
		recorded.setWorkPath("/sdcard/voc/work1111.mp3");
		recorded.setWorkStatus(UploadInfoModel.STATUS_DONE);
		recorded.setSongItem(new SongItem());
		// The recorded work is stored as done but not entered; the last assertion finds it
		// entered.
		WorkDBManager.insertData(RuntimeEnvironment.getApplication(), recorded);

		// signed out, the entry tile asks for sign-in first
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		// With no one signed in, the tile opens the sign-in screen for a result.
		main.findViewById(R.id.frame_main_setting_rl).performClick();
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		signIn("1001");
		// Returning RESULT_OK from sign-in makes the tile go on to the entry form.
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());
		EntryPage entry = openForm(shadowOf(main).getNextStartedActivity());

		// the account's details from user/getuserinfo are filled in and locked; the empty ID number stays open
		idleUntil("the locked details", () -> !entry.findViewById(R.id.et_entry_number).isEnabled());
		assertEquals("王小雨 (locked)|小雨 (locked)|13800000001 (locked)|北京|", locked(entry, R.id.et_entry_username) + "|" + locked(entry, R.id.et_entry_stagename)
				+ "|" + locked(entry, R.id.et_entry_number) + "|" + locked(entry, R.id.tv_entry_zone) + "|" + locked(entry, R.id.et_entry_idcard));
		fill(entry, R.id.et_entry_idcard, "110101199005010022");
		entry.findViewById(R.id.tv_entry_female).performClick();
		// Activity 1, zone 0: its title and zone name fill the activity field.
		pickZone(entry, 1, 0);
		assertEquals("校园歌手大赛 广州赛区", ((TextView) entry.findViewById(R.id.et_entry_activity)).getText().toString());

		// the work: partner "我的作品", then the second page of the works not entered yet
		idleUntil("the partners", () -> !ReflectionHelpers.<List<?>> getField(entry, "partnerList").isEmpty());
		entry.findViewById(R.id.rl_works).performClick();
		PartnerPage partners = open(entry, PartnerPage.class);
		ListView buttons = (ListView) partners.findViewById(R.id.lv);
		((ViewGroup) buttons.getAdapter().getView(0, null, buttons)).getChildAt(0).performClick();
		// The first row's first child opens the works list, also for a result, from the partner
		// screen.
		WorksPage works = open(partners, WorksPage.class);
		ListView rows = ((PullToRefreshListView) works.findViewById(R.id.lv_works)).getRefreshableView();
		WorksAdapter adapter = (WorksAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		idleUntil("the first page", () -> adapter.getCount() == 10);
		// The footer loads the next page, so ten rows become eleven.
		works.findViewById(R.id.list_footer_content).performClick();
		idleUntil("the second page", () -> adapter.getCount() == 11);
		// Row 10 is on the second page; its check button picks it, and the right title image
		// confirms the choice.
		adapter.getView(10, null, rows).findViewById(R.id.ib_cb).performClick();
		works.tbGetImageRight().performClick();
		back(partners, works);
		back(entry, partners);
		assertEquals("夜曲", ((TextView) entry.findViewById(R.id.et_entry_works)).getText().toString());

		// The right title image submits the form, and the screen finishes once the server accepts
		// it.
		entry.tbGetImageRight().performClick();
		idleUntil("the entry", entry::isFinishing);
		assertEquals("参赛成功！", toast());
		// the server holds the contestant (now counted) and the entered work
		JSONObject me = StubServer.find("accounts", "accountid", "1001");
		assertEquals("110101199005010022 女 北京", me.getString("idnumber") + " " + me.getString("gender") + " " + me.getString("cityname"));
		assertEquals(4, StubServer.data.getJSONArray("contestants").length());
		JSONObject entered = StubServer.find("entries", "worksid", "1111");
		// Activity 1 in the picker is id 2 on the server, and its first zone is z020.
		assertEquals("2 z020", entered.getString("activityid") + " " + entered.getString("zonecode"));
		// the success page, the share to the bound Weibo account, the work's row marked entered
		Intent page = shadowOf(entry).getNextStartedActivity();
		// The success page is fetched over HTTP from the URL the next activity was given.
		try (InputStream in = new URL(page.getDataString()).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("小雨《夜曲》</h1><p>广州赛区第1名"));
		}
		idleUntil("the Weibo share", () -> !Weibo.posted.isEmpty());
		assertEquals("我用作品《夜曲》报名参加了校园歌手大赛广州赛区，快来为我投票吧！", Weibo.posted.get(0));
		// The work's row in the phone's database has moved from STATUS_DONE to STATUS_CANSAI.
		assertEquals(UploadInfoModel.STATUS_CANSAI, WorkDBManager.getAllWorkInDB(RuntimeEnvironment.getApplication()).get(0).getWorkStatus());
	}

	@Test
	public void formChecksInTheCodesOrder() throws Exception {
		// an account that has filled in nothing yet
		JSONObject me = StubServer.find("accounts", "accountid", "1001");
		for (String k : new String[] { "username", "nickname", "idnumber", "msisdn", "cityname", "citycode" }) {
			// Every detail is blank, so nothing is locked and the test must fill each field.
			me.put(k, "");
		}
		me.put("gender", "男");
		signIn("1001");
		EntryPage entry = openForm(new Intent(RuntimeEnvironment.getApplication(), EntryPage.class));
		// the account's 男 is marked; the other option still reads 女
		assertEquals("女", ((TextView) entry.findViewById(R.id.tv_entry_female)).getText().toString());
		// The refusals come in this order, one per submit, and each case corrects only the field
		// just refused.
		String[] refusals = { "请输入真实姓名", "请输入艺名", "请选择所在城市", "请输入身份证号", "请输入手机号码", "手机号码格式不正确", "请选择参赛活动", "请选择参赛作品" };
		for (int i = 0; i < refusals.length; i++) {
			entry.tbGetImageRight().performClick();
			assertEquals(refusals[i], toast());
			switch (i) {
			case 0: fill(entry, R.id.et_entry_username, "王小雨"); break;
			case 1: fill(entry, R.id.et_entry_stagename, "小雨"); break;
			case 2: pickCity(entry, "北京"); break;
			case 3: fill(entry, R.id.et_entry_idcard, "110101199005010022"); break;
			// An 11-digit number starting 128 passes the empty check but fails the format check;
			// one starting 138 is then accepted.
			case 4: fill(entry, R.id.et_entry_number, "12800000001"); break;
			case 5: fill(entry, R.id.et_entry_number, "13800000001"); break;
			case 6: pickZone(entry, 0, 0); break;
			// The last refusal, for the work, needs no fix.
			default: break;
			}
		}
		// The entries still number 13 and the form stays open, so no submit got through.
		assertTrue(StubServer.data.getJSONArray("entries").length() == 13 && !entry.isFinishing());
	}
}
