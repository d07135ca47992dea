package com.talnovex.clean.module.grid.bean;

/**
 * One cell of the media grids: its id (a local path, or "id|local|cloud|thumb" for cloud files),
 * the icon to load, size, time, the date title of its group, and whether it is selected or in the
 * cloud.
 */
public class GridBean {
    private final String id;
    private final String icon;
    private final long size;
    private final long time;
    private String title;
    private boolean select;
    private boolean cloudTag;

    public GridBean(String id, String icon, long size, long time, boolean cloudTag) {
        this.id = id;
        this.icon = icon;
        this.size = size;
        this.time = time;
        this.cloudTag = cloudTag;
    }

    public GridBean(GridBean bean) {
        this(bean.id, bean.icon, bean.size, bean.time, bean.cloudTag);
        this.title = bean.title;
        this.select = bean.select;
    }

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isCloudTag() {
        return cloudTag;
    }

    public void setCloudTag(boolean cloudTag) {
        this.cloudTag = cloudTag;
    }
}
