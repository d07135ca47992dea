package com.talnovex.clean.module.fileBrowse.bean;

/**
 * Index in the folder list of a row whose size was just worked out, and that size.
 */
public class FolderSizeEvent {

    private final int index;
    private final long size;

    public FolderSizeEvent(int index, long size) {
        this.index = index;
        this.size = size;
    }

    public int getIndex() {
        return index;
    }

    public long getSize() {
        return size;
    }
}
