/*
 * Mutable holder for one media row, filled column by column through setters and read back through
 * getters.
 */
package com.talnovex.clean.sqlite.bean;

import com.talnovex.clean.sqlite.annotation.Field;

/**
 * Row of media.db table media: a scanned media file, its FileType ordinal, its size in KB and the
 * app or folder it came from (filled in later by "update media set source").
 */
public class MediaFile {
    @Field
    private String path;
    /**
     * size is in KB, so a 3 MB file holds 3072.
     */
    @Field
    private long size;
    @Field
    private int type;
    /**
     * source stays null until the later update fills it in.
     */
    @Field
    private String source;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
