/*
 * Carries a count of skipped images as an immutable value, fixed at construction and read back
 * through getCount.
 */
package com.talnovex.clean.module.image.bean;

/**
 * Number of images a clean skipped (kept because they are not backed up yet).
 */
public class CleanSkipImageEvent {

    private final int count;

    public CleanSkipImageEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
