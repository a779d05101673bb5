/*
 * Supplies a title string for a given position index.
 */
package com.evdazo.voc.utils.view.viewflow;

public interface TitleProvider {
	
	String getTitle(int position);

}
