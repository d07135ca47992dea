/*
 * Immutable base; each subclass sets type in its constructor from an ItemType ordinal, so a row's
 * type cannot change after it is created.
 */
package com.talnovex.clean.module.home.bean;

/**
 * One row of the home card list: its view type (an ItemType ordinal) and what it stands for.
 */
public class BaseItem {
	private final int type;
	private final ContentType contentType;

	public BaseItem(int type, ContentType contentType) {
		this.type = type;
		this.contentType = contentType;
	}

	public int getType() {
		return type;
	}

	public ContentType getContentType() {
		return contentType;
	}
}
