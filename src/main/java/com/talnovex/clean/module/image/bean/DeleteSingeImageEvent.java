/*
 * Carries one path as an immutable event, set in the constructor and read back through getPath.
 */
package com.talnovex.clean.module.image.bean;

/**
 * Path of one image that was deleted.
 */
public class DeleteSingeImageEvent {

    private final String path;

    public DeleteSingeImageEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
