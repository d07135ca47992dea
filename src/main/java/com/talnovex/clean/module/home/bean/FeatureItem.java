/*
 * The row type is chosen once from contentType: UPLOAD_TIP gets the UPLOAD_TIP type and every
 * other content gets the FEATURE type. The icon and first title are fixed, while the second line
 * and the shown flag change later.
 */
package com.talnovex.clean.module.home.bean;

/**
 * A card of the home list: icon, title and second line (a count or a tip). Until shown it stays
 * covered and cannot be tapped. The upload tip uses its own row layout.
 */
public class FeatureItem extends BaseItem {
	private final int icon;
	private final String title1;
	private String title2;
	/**
	 * Starts false, so a new card is covered until setShow(true).
	 */
	private boolean show;

	public FeatureItem(ContentType contentType, int icon, String title1, String title2) {
		super((contentType == ContentType.UPLOAD_TIP ? ItemType.UPLOAD_TIP : ItemType.FEATURE).ordinal(), contentType);
		this.icon = icon;
		this.title1 = title1;
		this.title2 = title2;
	}

	public int getIcon() {
		return icon;
	}

	public String getTitle1() {
		return title1;
	}

	public String getTitle2() {
		return title2;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
