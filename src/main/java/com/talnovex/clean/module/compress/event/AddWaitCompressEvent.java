/*
 * Immutable message with one path, set in the constructor and only read back through getPath.
 */
package com.talnovex.clean.module.compress.event;

/**
 * Path of a file just added to the compress queue.
 */
public class AddWaitCompressEvent {

    private final String path;

    public AddWaitCompressEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
