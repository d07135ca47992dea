/*
 * Lists content kinds, grouped after the TITLE1, TITLE2 and TITLE3 constants.
 */
package com.talnovex.clean.module.home.bean;

public enum ContentType {
	TITLE1,

	CLEAN,
	BACKUP,


	TITLE2,
	UPLOAD_TIP,

	IMAGE,
	VIDEO,
	DOC,



	TITLE3,
	FILE_BROWSE,
	RECYCLE_BIN,
}
