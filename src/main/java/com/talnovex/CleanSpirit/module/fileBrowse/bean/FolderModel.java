/*
 * Holds one row of the file browser: a path with its modification time, FileType, size, app names
 * and icons, check state, contain type and PathStatus. The presenter builds each row from index
 * data and fills in app labels, type and contain type later during its background scan. compareTo
 * sorts rows by size with the largest first, and equals and hashCode cover the same set of fields.
 */
package com.talnovex.CleanSpirit.module.fileBrowse.bean;

import com.talnovex.CleanSpirit.module.appPath.bean.PathStatus;

import java.util.List;

public class FolderModel implements Comparable<FolderModel> {
    private String path;
    private long time;
    private FileType type;
    private List<String> appName;
    private List<String> appIcon;
    private PathStatus pathStatus = null;

    /**
     * Stays -1 only until construction, because the single constructor always overwrites it.
     */
    private long size = -1;

    public FolderModel(String path, long time, FileType type, List<String> appName, List<String> appIcon, long size) {
        this.path = path;
        this.time = time;
        this.type = type;
        this.appName = appName;
        this.appIcon = appIcon;
        this.size = size;
        isCheck = false;
    }

    public PathStatus getPathStatus() {
        return pathStatus;
    }

    public void setPathStatus(PathStatus pathStatus) {
        this.pathStatus = pathStatus;
    }

    /**
     * Set by the presenter's scan from SdCardUtils.containType(); it stays 0 until that scan
     * reaches this row.
     */
    private int containType = 0;

    public int getContainType() {
        return containType;
    }

    public void setContainType(int containType) {
        this.containType = containType;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    private boolean isCheck = false;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public List<String> getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(List<String> appIcon) {
        this.appIcon = appIcon;
    }

    public List<String> getAppName() {
        return appName;
    }

    public void setAppName(List<String> appName) {
        this.appName = appName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public FileType getType() {
        return type;
    }

    public void setType(FileType type) {
        this.type = type;
    }

    /**
     * Larger sizes sort first. Differences over 1000000 or below -100000 are divided by 10000
     * before the cast to int, which keeps their sign. For example, this at 1000000 and o at
     * 5000000 give 4000000, scaled to 400, so this sorts after o.
     */
    @Override
    public int compareTo(FolderModel o) {
        long diff = o.getSize() - this.size;
        if (diff > 1000000 || diff < -100000) {
            diff = diff / 10000;
        }
        return (int) diff;
    }

    /**
     * Compares every field except isCheck and pathStatus, so ticking a row's check box does not
     * change its equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FolderModel that = (FolderModel) o;

        if (time != that.time) return false;
        if (size != that.size) return false;
        if (containType != that.containType) return false;
        if (path != null ? !path.equals(that.path) : that.path != null) return false;
        if (type != that.type) return false;
        if (appName != null ? !appName.equals(that.appName) : that.appName != null)
            return false;
        return appIcon != null ? appIcon.equals(that.appIcon) : that.appIcon == null;
    }

    /**
     * Hashes the same fields that equals compares, which keeps the two consistent.
     */
    @Override
    public int hashCode() {
        int result = path != null ? path.hashCode() : 0;
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (appName != null ? appName.hashCode() : 0);
        result = 31 * result + (appIcon != null ? appIcon.hashCode() : 0);
        result = 31 * result + (int) (size ^ (size >>> 32));
        result = 31 * result + containType;
        return result;
    }
}
