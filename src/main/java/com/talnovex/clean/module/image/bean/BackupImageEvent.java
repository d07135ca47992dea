/*
 * Carries one image path as an immutable event, set once in the constructor and read back through
 * getPath.
 */
package com.talnovex.clean.module.image.bean;

/**
 * Path of an image that is now backed up in the cloud.
 */
public class BackupImageEvent {

    private final String path;

    public BackupImageEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
