/*
 * Holds one upload-queue row: path is the file, name and size are what the list shows, and state
 * moves the file between waiting, uploading and paused.
 */
package com.talnovex.clean.sqlite.bean;

import com.talnovex.clean.sqlite.annotation.Field;

/**
 * A row of wait_backup2: a file queued for backup, its shown name, size and state (0 waiting,
 * 1 uploading, 2 paused). progress is not stored: the upload list keeps it while it shows the row.
 */
public class WaitBackupFile {
    @Field
    private String path;
    @Field
    private String name;
    @Field
    private long size;
    @Field
    private int state;

    private int progress;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
