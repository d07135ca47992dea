/*
 * Holds one file entry for the document list: its type code, path, size in bytes, modification
 * time, name, and the user's selection and cloud backup flags. Equality and hashing use only type,
 * path, size, time and name, so toggling the selection or backup flag never changes whether two
 * entries are equal. Entries sort newest first.
 */
package com.talnovex.clean.module.other.bean;

import java.io.Serializable;

public class OtherData implements Serializable, Comparable<OtherData> {
    private int type;
    private String path;
    private long size;
    private long time;
    private String name;
    private boolean isSelect;
    private boolean backup;

    public OtherData(int type, long size, String path, long time, String name, boolean backup) {
        this.type = type;
        this.size = size;
        this.path = path;
        this.time = time;
        this.name = name;
        // A new entry always starts unselected, whatever its backup state.
        this.isSelect = false;
        this.backup = backup;
    }

    public boolean isBackup() {
        return backup;
    }

    public void setBackup(boolean backup) {
        this.backup = backup;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OtherData data = (OtherData) o;

        if (type != data.type) return false;
        if (size != data.size) return false;
        if (time != data.time) return false;
        if (path != null ? !path.equals(data.path) : data.path != null) return false;
        return name != null ? name.equals(data.name) : data.name == null;
    }

    @Override
    public int hashCode() {
        int result = path != null ? path.hashCode() : 0;
        result = 31 * result + type;
        result = 31 * result + (int) (size ^ (size >>> 32));
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public int compareTo(OtherData data) {
        // The result is positive when the other entry is newer, so newer entries sort first. A gap
        // beyond 100000 is divided by 10000 to fit an int while keeping its sign. For example,
        // this.time 1000 and other time 501000 give 500000, which is returned as 50. A gap of
        // 90000 is returned unchanged.
        final long minus = data.getTime() - this.time;
        return (int) (minus > 100000 || minus < -100000 ? minus / 10000 : minus);
    }
}
