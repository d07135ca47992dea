/*
 * Always uses the TITLE row type; only the contentType and the text differ between titles.
 */
package com.talnovex.clean.module.home.bean;

/** A section title of the home card list. */
public class TitleItem extends BaseItem {
	private final String title;

	public TitleItem(ContentType contentType, String title) {
		super(ItemType.TITLE.ordinal(), contentType);
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
