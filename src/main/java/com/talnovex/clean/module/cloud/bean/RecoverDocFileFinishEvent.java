/*
 * Immutable message with a single path fixed at construction; the getter returns it unchanged.
 */
package com.talnovex.clean.module.cloud.bean;

/**
 * Local path of a document restored from the cloud.
 */
public class RecoverDocFileFinishEvent {

    private final String path;

    public RecoverDocFileFinishEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
