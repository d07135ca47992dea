/*
 * Immutable carrier for one integer progress value, read back through getProgress.
 */
package com.talnovex.clean.app.bean;

public class ProgressEvent {
    int progress;

    public ProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
