/*
 * Adds the source group and path to GridBean. The first constructor derives the grid id and icon
 * from path; the second copies an existing GridBean and then sets the selection.
 */
package com.talnovex.clean.module.video.bean;

import com.talnovex.clean.module.grid.bean.GridBean;

/**
 * A local video of a source group: its path is also its grid id, and its icon is the file URL
 * Glide takes a frame from. Sorted newest first.
 */
public class VideoBean extends GridBean implements Comparable<VideoBean> {
    private final String source;
    private final String path;

    public VideoBean(String source, String path, long size, long time, boolean backup) {
        super(path, "file://" + path, size, time, backup);
        this.source = source;
        this.path = path;
    }

    public VideoBean(GridBean bean, String source, String path, boolean select) {
        super(bean);
        this.source = source;
        this.path = path;
        setSelect(select);
    }

    public String getSource() {
        return source;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int compareTo(VideoBean o) {
        // The arguments are swapped to sort by descending time: a bean at 200 against one at 100
        // gives -1, so the newer one sorts first.
        return Long.compare(o.getTime(), getTime());
    }
}
