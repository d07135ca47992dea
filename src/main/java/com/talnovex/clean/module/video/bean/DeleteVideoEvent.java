/*
 * Immutable single-path event; the path is stored as given, with no null check.
 */
package com.talnovex.clean.module.video.bean;

/**
 * Path of one video that was deleted.
 */
public class DeleteVideoEvent {

    private final String path;

    public DeleteVideoEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
