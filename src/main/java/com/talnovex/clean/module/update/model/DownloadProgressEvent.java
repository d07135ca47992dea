/*
 * Immutable holder for one progress value, stored as given with no clamping to 0–100.
 */
package com.talnovex.clean.module.update.model;

/**
 * Progress of the app update download, in percent.
 */
public class DownloadProgressEvent {

    private final int progress;

    public DownloadProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
