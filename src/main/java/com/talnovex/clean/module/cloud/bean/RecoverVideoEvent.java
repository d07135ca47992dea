/*
 * Holds a single final path given at construction, and exposes it through one getter and nothing
 * more.
 */
package com.talnovex.clean.module.cloud.bean;

/**
 * Local path of a video restored from the cloud.
 */
public class RecoverVideoEvent {

    private final String localPath;

    public RecoverVideoEvent(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }
}
