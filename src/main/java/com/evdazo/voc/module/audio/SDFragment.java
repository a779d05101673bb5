/*
 * Support-library fragment that holds an Artist; dataRefresh is an empty hook that subclasses can
 * override.
 */
package com.evdazo.voc.module.audio;

import android.support.v4.app.Fragment;

public class SDFragment extends Fragment {

	private Artist title;

	public void setTitle(Artist title) {
		this.title = title;
	}

	public Artist getTitle() {
		return this.title;
	}

	public void dataRefresh() {

	}
}
