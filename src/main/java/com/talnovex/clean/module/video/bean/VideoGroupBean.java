/*
 * Summary of one source's videos; num is the only mutable field, so a sorted list must be sorted
 * again after setNum.
 */
package com.talnovex.clean.module.video.bean;

import java.util.List;

/**
 * A group of local videos from one source (app): how many, up to six newest paths for the
 * thumbnails, total size in bytes. Groups with more videos come first.
 */
public class VideoGroupBean implements Comparable<VideoGroupBean> {
    private final String source;
    private int num;
    private final List<String> videoPath;
    private final long size;

    public VideoGroupBean(String source, int num, List<String> videoPath, long size) {
        this.source = source;
        this.num = num;
        this.videoPath = videoPath;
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

    public List<String> getVideoPath() {
        return videoPath;
    }

    public long getSize() {
        return size;
    }

    @Override
    public int compareTo(VideoGroupBean o) {
        // The arguments are swapped to sort by descending count: a group of 5 against one of 3
        // gives -1, so the 5 comes first; equal counts compare as 0.
        return Integer.compare(o.num, num);
    }
}
