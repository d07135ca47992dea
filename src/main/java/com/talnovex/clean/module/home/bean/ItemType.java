/*
 * Item kinds; CleanItem passes CLEAN's ordinal, so constant order matters.
 */
package com.talnovex.clean.module.home.bean;

public enum ItemType {
	TITLE,

	FEATURE,

	CLEAN,

	UPLOAD_TIP
}
