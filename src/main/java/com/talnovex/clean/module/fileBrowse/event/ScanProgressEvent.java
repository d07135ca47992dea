package com.talnovex.clean.module.fileBrowse.event;

/**
 * Fraction (0..1) of the folder list scanned so far.
 */
public class ScanProgressEvent {

    private final float progress;

    public ScanProgressEvent(float progress) {
        this.progress = progress;
    }

    public float getProgress() {
        return progress;
    }
}
