/*
 * Immutable event carrying one integer scan progress value; Scanner posts it on EventBus.
 */
package com.talnovex.CleanSpirit.module.scan.bean;

public class ScanSimplyProgressEvent {
    private final int progress;

    public ScanSimplyProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
