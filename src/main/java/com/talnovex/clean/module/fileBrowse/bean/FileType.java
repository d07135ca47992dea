/*
 * Categories used to label browsed entries, from folders to media and document types.
 */
package com.talnovex.clean.module.fileBrowse.bean;

public enum FileType {
    FOLDER,
    IMAGE,
    VIDEO,
    MUSIC,
    WORD,
    PPT,
    PDF,
    XLS,
    TXT,
    OTHER,
    BIG_FIL, APK, ZIP
    ;
}
