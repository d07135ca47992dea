/*
 * Categories the file browser assigns to listed entries, covering folders, documents, media,
 * packages and archives.
 */
package com.talnovex.CleanSpirit.module.fileBrowse.bean;

public enum FileType {
    FOLDER, IMAGE, VIDEO, MUSIC, WORD, PPT, PDF, XLS, TXT, OTHER, BIG_FIL, APK, ZIP
}
