/*
 * Opens the city picker with source 0, then checks the order of its rows and what picking a row
 * returns.
 */
package com.evdazo.voc.module.competition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.evdazo.voc.ServerTest;
import com.evdazo.voc.R;

/** The city list (EntryPage's source 0: user/getcitylist) sorted by pinyin under letter rows that can't be picked. */
public class CityListTest extends ServerTest {
	@Test
	public void citiesSortedByPinyinUnderLetters() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityPage.class).putExtra("source", 0);
		CityPage page = Robolectric.buildActivity(CityPage.class, intent).setup().get();
		ListView list = (ListView) page.findViewById(R.id.lv_city);
		// The list fills once the server's reply arrives; until then its count is 0.
		idleUntil("the cities", () -> list.getAdapter().getCount() > 0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(((CityBean) list.getAdapter().getItem(i)).getCityName());
		}
		// Pinyin puts 成都 (cheng) before 重庆 (chong) and 杭州 (hang) before 合肥 (he), and each letter
		// row heads its group.
		assertEquals("[b, 北京, c, 成都, 重庆, g, 广州, h, 杭州, 合肥, s, 上海, 深圳, t, 天津, w, 武汉]", rows.toString());
		// Position 2 is the letter row c, so the picker stays open.
		shadowOf(list).performItemClick(2);
		assertFalse(page.isFinishing());
		// Position 3 is the first city under c, and picking it sets the result with that city's
		// code and name.
		shadowOf(list).performItemClick(3);
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals("028 成都", shadowOf(page).getResultIntent().getStringExtra("cityCode") + " " + shadowOf(page).getResultIntent().getStringExtra("cityName"));
	}
}
