/*
 * Holds one source's image group: a count, the thumbnail path list and a total size. Only the
 * count can change. compareTo sorts by count alone.
 */
package com.talnovex.clean.module.image.bean;

import java.util.List;

/**
 * A group of local images from one source (app): how many, up to six newest paths for the
 * thumbnails, total size in bytes. Groups with more images come first.
 */
public class ImageGroupBean implements Comparable<ImageGroupBean> {
    private final String source;
    private int num;
    private final List<String> path;
    private final long size;

    public ImageGroupBean(String source, int num, List<String> path, long size) {
        this.source = source;
        this.num = num;
        // The list is stored as given, not copied.
        this.path = path;
        this.size = size;
    }

    public String getSource() {
        return source;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public List<String> getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    @Override
    public int compareTo(ImageGroupBean o) {
        // The reversed arguments sort larger groups first: counts 12 and 3 put the 12 group ahead.
        // After setNum, a list must be sorted again to keep this order.
        return Integer.compare(o.num, num);
    }
}
