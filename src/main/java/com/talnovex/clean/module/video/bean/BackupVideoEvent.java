/*
 * Immutable event holding one path, set once at construction and read through getPath.
 */
package com.talnovex.clean.module.video.bean;

/**
 * Path of a video that is now backed up in the cloud.
 */
public class BackupVideoEvent {

    private final String path;

    public BackupVideoEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
