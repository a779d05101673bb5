/*
 * Parses exactly as ZoneBean does and adds only a fixed serialVersionUID for the serialized list
 * that RankZonePage reads back.
 */
package com.evdazo.voc.module.rank;

import com.evdazo.voc.module.competition.ZoneBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A zone of a rank list (rank/getrankzonelist), read as a contest zone; a list of them goes to
 * RankZonePage as a Serializable extra.
 */
public class RankZoneBean extends ZoneBean {
	private static final long serialVersionUID = 1L;

	public RankZoneBean(JSONObject jObj) throws JSONException {
		super(jObj);
	}
}
