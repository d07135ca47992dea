/*
 * Immutable message holding one path, set once in the constructor; CompressAdapter posts it after
 * it has removed that file's row.
 */
package com.talnovex.clean.module.compress.event;

/**
 * Path of a file taken out of the compress queue.
 */
public class DeleteWaitCompressEvent {

    private final String path;

    public DeleteWaitCompressEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
