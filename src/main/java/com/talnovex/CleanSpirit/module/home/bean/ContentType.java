/*
 * Content kinds for home-list entries; CleanItem uses CLEAN.
 */
package com.talnovex.CleanSpirit.module.home.bean;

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
    RECYCLE_BIN
}
