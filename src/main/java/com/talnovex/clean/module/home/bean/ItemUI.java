/*
 * Five constants; those after ICON are marked as feature-related.
 */
package com.talnovex.clean.module.home.bean;

public enum ItemUI {

	ICON,

	//feature
	TITLE1,
	TITLE2,
	PROGRESS,
	BUTTON
}
