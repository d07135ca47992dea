/*
 * Carries one deleted image path as an immutable event; the path is fixed in the constructor.
 */
package com.talnovex.clean.module.image.bean;

/**
 * Path of an image deleted from the full-screen viewer.
 */
public class DeleteImageEvent {

    private final String path;

    public DeleteImageEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
