/*
 * Holds one entry in the file browser: its path, timestamp, type, size, linked app names and
 * icons, a UI check flag and a contain-type code. The presenter builds it from database rows. Its
 * scan thread then fills in app info, path status, the refined type and the contain type through
 * the setters. compareTo puts larger sizes first. equals and hashCode use the data fields but
 * ignore the check flag and path status, so ticking an item leaves its identity in hash-based
 * collections unchanged.
 */
package com.talnovex.clean.module.fileBrowse.bean;

import com.talnovex.clean.module.appPath.bean.PathStatus;

import java.util.List;

public class FolderModel implements Comparable<FolderModel> {
    private PathStatus pathStatus = null;

    /**
     * Starts at 0 from the constructor, and the presenter's scan thread overwrites it with
     * SdCardUtils.containType().
     */
    private int containType;
    private boolean isCheck;
    private String path;
    private long time;
    private FileType type;
    private List<String> appName;
    private List<String> appIcon;
    /**
     * The -1 default never lasts past construction, because the only constructor assigns size.
     */
    private long size = -1;

    public FolderModel(String path, long time, FileType type, List<String> appName, List<String> appIcon, long size) {
        this.containType = 0;
        this.isCheck = false;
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

    @Override
    public int compareTo(FolderModel folderModel) {
        // Subtracting this size from the other's gives a descending order. With this at 3 and
        // other at 5 the result is 2, so the bigger item sorts first. A difference above 1,000,000
        // or below -100,000 is divided by 10000 before the int cast. With this at 3,000,000 and
        // other at 1,000,000, temp is -2,000,000 and the result is -200.
        long temp = folderModel.getSize() - size;
        if (temp > 1000000 || temp < -100000) {
            temp /= 10000;
        }
        return (int) temp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FolderModel model = (FolderModel) o;

        if (time != model.time) return false;
        if (size != model.size) return false;
        if (containType != model.containType) return false;
        if (path != null ? !path.equals(model.path) : model.path != null) return false;
        if (type != model.type) return false;
        if (appName != null ? !appName.equals(model.appName) : model.appName != null)
            return false;
        return appIcon != null ? appIcon.equals(model.appIcon) : model.appIcon == null;

    }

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
