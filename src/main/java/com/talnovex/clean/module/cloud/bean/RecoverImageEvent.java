/*
 * Carries one path set in the constructor and never changed afterwards; there is nothing else in
 * it.
 */
package com.talnovex.clean.module.cloud.bean;

/**
 * Local path of an image restored from the cloud.
 */
public class RecoverImageEvent {

    private final String localPath;

    public RecoverImageEvent(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }
}
