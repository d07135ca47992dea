/*
 * Immutable row value built once from its four parts. thumb is stored as the very list passed in,
 * so later changes the caller makes to that list show through getThumb.
 */
package com.talnovex.clean.module.cloud.bean;

import java.util.List;

/**
 * One row of the cloud overview: a kind's name, its newest files (pictures or names), how many
 * files and how many bytes.
 */
public class BackupInfo {
    private final String backupName;
    private final List<String> thumb;
    /**
     * Longs, so e.g. 1200 files totalling 5 GB fit.
     */
    private final long num;
    private final long size;

    public BackupInfo(String backupName, List<String> thumb, long num, long size) {
        this.backupName = backupName;
        this.thumb = thumb;
        this.num = num;
        this.size = size;
    }

    public String getBackupName() {
        return backupName;
    }

    public List<String> getThumb() {
        return thumb;
    }

    public long getNum() {
        return num;
    }

    public long getSize() {
        return size;
    }
}
