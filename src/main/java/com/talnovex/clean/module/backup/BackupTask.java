/*
 * Immutable pair of a local path and its type code as the backup queue keeps them; toString gives
 * both for logs.
 */
package com.talnovex.clean.module.backup;

/**
 * One queued backup: the local path and its kind (1 image, 2 video, 3 document).
 */
public class BackupTask {
    private final String path;
    private final int type;

    public BackupTask(String path, int type) {
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "BackupTask{" + path + ", " + type + "}";
    }
}
