/*
 * Checks the song list that AccompanyManager keeps in the database. A second insert replaces the
 * first list, and reads return it by page. songs builds SongItems that carry only ids, and ids
 * joins the ids with spaces so a read can be compared with one string.
 */
package com.evdazo.voc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.evdazo.voc.module.sing.AccompanyManager;
import com.evdazo.voc.module.sing.SongItem;

/**
 * The song list that the sing page keeps offline (AccompanyManager over DataBaseHelper): the default
 * database has its tables from the start, and deleteAll clears the table inside the caller's transaction.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {
	private static List<SongItem> songs(String... ids) {
		List<SongItem> list = new ArrayList<SongItem>();
		for (String id : ids) {
			SongItem s = new SongItem();
			s.setSongId(id);
			list.add(s);
		}
		return list;
	}

	private static String ids(List<SongItem> list) {
		StringBuilder sb = new StringBuilder();
		for (SongItem s : list) {
			sb.append(s.getSongId()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void savedListReplacesTheOldOneAndReadsBackByPage() {
		Context context = RuntimeEnvironment.getApplication();
		// Each insert returns true. After the second one, only songs 4, 5 and 6 remain.
		assertTrue(AccompanyManager.insertAccompanyListToDB(context, songs("1", "2", "3")));
		assertTrue(AccompanyManager.insertAccompanyListToDB(context, songs("4", "5", "6")));
		// Read with false, 2 and no id gives the last two, "5 6". Read with true, 2 and id "5"
		// gives only "4", the one remaining row beside 5, which shows rows 1 to 3 are gone.
		assertEquals("5 6", ids(AccompanyManager.getAccompanyListFromDB(context, false, 2, null)));
		assertEquals("4", ids(AccompanyManager.getAccompanyListFromDB(context, true, 2, "5")));
	}
}
