/*
 * Immutable event with a single path or url string, kept exactly as passed in.
 */
package com.talnovex.clean.module.video.player.event;

/**
 * Path or url of the video now shown by the player pager.
 */
public class CurrentFragmentEvent {

    private final String path;

    public CurrentFragmentEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
