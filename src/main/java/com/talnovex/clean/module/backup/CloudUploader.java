/*
 * Answers whether a local path counts as backed up, checking an in-memory set filled by add before
 * counting matching rows in the backuped table. The set is synchronized so threads can share it.
 */
package com.talnovex.clean.module.backup;

import com.talnovex.clean.sqlite.DatabaseHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Which local files are in the cloud: those of the backuped table and those handed to the backup
 * queue in this run.
 */
public final class CloudUploader {

    private static final CloudUploader INSTANCE = new CloudUploader();

    private final Set<String> added = Collections.synchronizedSet(new HashSet<>());

    private CloudUploader() {
    }

    public static CloudUploader getInstance() {
        return INSTANCE;
    }

    public boolean contains(String path) {
        if (added.contains(path)) {
            return true;
        }
        Long count = DatabaseHelper.getInstance().queryCount("backuped.db",
                "select count(1) from backuped where localPath = ?", new String[]{path});
        // A null count reads as not backed up.
        return count != null && count > 0;
    }

    public void add(String path) {
        added.add(path);
    }

    /**
     * Only the in-memory mark goes; a row already in backuped still makes contains true.
     */
    public void remove(String path) {
        added.remove(path);
    }
}
