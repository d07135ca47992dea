/*
 * Immutable event carrying a single int progress value fixed at construction.
 */
package com.talnovex.clean.module.scan.bean;

public class ScanSimplyProgressEvent {

    private final int progress;

    public ScanSimplyProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

}
