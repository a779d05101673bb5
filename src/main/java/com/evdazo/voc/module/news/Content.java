/*
 * Holds one section of an article: a block of text, an image URL and that image's caption. All
 * three are set once in the constructor and only read afterwards.
 */
package com.evdazo.voc.module.news;

/**
 * One part of an article: its text and an image with its caption.
 */
public class Content {
	private String letter;
	private String imageUrl;
	private String imageDesc;

	public Content(String letter, String imageUrl, String imageDesc) {
		this.letter = letter;
		this.imageUrl = imageUrl;
		this.imageDesc = imageDesc;
	}

	public String getLetter() {
		return letter;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getImageDesc() {
		return imageDesc;
	}
}
