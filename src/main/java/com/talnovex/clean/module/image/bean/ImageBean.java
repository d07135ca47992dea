/*
 * Holds one image's source, path, size and time, all fixed at construction, plus a backup flag
 * that setBackup can change later. compareTo orders by time alone.
 */
package com.talnovex.clean.module.image.bean;

/**
 * A local image of a source group: path, size in bytes, last-modified time in ms, whether it is
 * backed up. Sorted newest first.
 */
public class ImageBean implements Comparable<ImageBean> {
    private final String source;
    private final String path;
    private final long size;
    private final long time;
    private boolean backup;

    public ImageBean(String source, String path, long size, long time, boolean backup) {
        this.source = source;
        this.path = path;
        this.size = size;
        this.time = time;
        this.backup = backup;
    }

    public String getSource() {
        return source;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

    public boolean isBackup() {
        return backup;
    }

    public void setBackup(boolean backup) {
        this.backup = backup;
    }

    @Override
    public int compareTo(ImageBean o) {
        // The arguments are reversed for descending order. With times 2000 and 1000, the 2000 bean
        // compares as smaller and sorts first. Equal times compare as 0.
        return Long.compare(o.time, time);
    }
}
