/*
 * Immutable message carrying one path, fixed at construction and read through its getter; it holds
 * no other state.
 */
package com.talnovex.clean.module.cloud.bean;

/**
 * Local path of an image whose cloud copy was deleted.
 */
public class DeleteCloudImageEvent {

    private final String localPath;

    public DeleteCloudImageEvent(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }
}
