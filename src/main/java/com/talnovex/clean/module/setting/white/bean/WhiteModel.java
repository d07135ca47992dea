/*
 * Plain holder for one white-list row, filled through setters with no checks. Strings stay null
 * and numbers zero until set.
 */
package com.talnovex.clean.module.setting.white.bean;

/**
 * One row of the white list: the folder, its size in bytes, the app that owns it (name and icon)
 * and the SdCardUtils flags of the media kinds it holds.
 */
public class WhiteModel {
    private String path;
    private String name;
    /**
     * A long, so folders larger than 2 GB fit.
     */
    private long size;
    private String appName;
    private String appIcon;
    /**
     * A bit set, so several media kinds combine in one int.
     */
    private int containType;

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

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public int getContainType() {
        return containType;
    }

    public void setContainType(int containType) {
        this.containType = containType;
    }
}
