/*
 * Adds nothing to ZoneAdapter; it only passes the context on, so rank zones are drawn exactly like
 * contest zones.
 */
package com.evdazo.voc.module.rank;

import android.content.Context;

import com.evdazo.voc.module.competition.ZoneAdapter;

/**
 * Rows of the rank zone picker, drawn as the contest zone picker's.
 */
public class RankZoneAdapter extends ZoneAdapter {

	public RankZoneAdapter(Context context) {
		super(context);
	}
}
