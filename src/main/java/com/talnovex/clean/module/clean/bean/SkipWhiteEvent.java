/*
 * Immutable value set once in the constructor and read through two getters, e.g. 4 files totalling
 * 2048 bytes.
 */
package com.talnovex.clean.module.clean.bean;

/**
 * Number and total size of the files a clean skipped because they are in a white-listed folder.
 */
public class SkipWhiteEvent {

    private final int skipNum;
    private final long skipSize;

    public SkipWhiteEvent(int skipNum, long skipSize) {
        this.skipNum = skipNum;
        this.skipSize = skipSize;
    }

    public int getSkipNum() {
        return skipNum;
    }

    public long getSkipSize() {
        return skipSize;
    }
}
