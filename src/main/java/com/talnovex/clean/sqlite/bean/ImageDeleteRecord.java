/*
 * Read-only view of a recycle-bin record. It has no setters, so its three fields are set only by
 * whatever fills the object from the row.
 */
package com.talnovex.clean.sqlite.bean;

import com.talnovex.clean.sqlite.annotation.Field;

/**
 * A row of image_delete_record: a file moved into the recycle bin (newPath) from oldPath at
 * deleteDate (millis).
 */
public class ImageDeleteRecord {

    @Field
    private String newPath;

    @Field
    private String oldPath;

    @Field
    private long deleteDate;

    public String getNewPath() {
        return newPath;
    }

    public String getOldPath() {
        return oldPath;
    }

    public long getDeleteDate() {
        return deleteDate;
    }
}
