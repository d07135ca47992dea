/*
 * Immutable holder of an integer progress value, set once at construction.
 */
package com.talnovex.CleanSpirit.app.bean;

public class ProgressEvent {
    int progress;

    public ProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
