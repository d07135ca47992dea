/*
 * Models one file or folder entry by its path, byte size, folder flag and selection flag. It
 * implements Parcelable so entries can be passed inside an Intent or Bundle. Equality and hashing
 * use only path and size, so changing the selection never changes an entry's identity.
 */
package com.talnovex.CleanSpirit.module.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CleanChild implements Parcelable {
    private String path;
    private long size;
    private boolean isCheck;
    private boolean isFolder;

    public CleanChild(String path, long size, boolean isFolder) {
        this.path = path;
        this.size = size;
        this.isFolder = isFolder;
        // New entries start selected and stay so until setCheck(false) is called.
        this.isCheck = true;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other corrupts every field after the change.
     */
    protected CleanChild(Parcel in) {
        path = in.readString();
        size = in.readLong();
        isCheck = in.readByte() != 0;
        isFolder = in.readByte() != 0;
    }

    public static final Creator<CleanChild> CREATOR = new Creator<CleanChild>() {
        @Override
        public CleanChild createFromParcel(Parcel in) {
            return new CleanChild(in);
        }

        @Override
        public CleanChild[] newArray(int size) {
            return new CleanChild[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isFolder() {
        return isFolder;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(size);
        // Each boolean is written as a single byte, 1 or 0, and read back as true when it is
        // nonzero.
        dest.writeByte((byte) (isCheck ? 1 : 0));
        dest.writeByte((byte) (isFolder ? 1 : 0));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CleanChild that = (CleanChild) o;

        // isCheck and isFolder are left out of the comparison. Toggling selection therefore keeps
        // an entry equal to itself and keeps its hash stable inside sets or maps.
        if (size != that.size) return false;
        return path != null ? path.equals(that.path) : that.path == null;
    }

    @Override
    public int hashCode() {
        int result = path != null ? path.hashCode() : 0;
        // Folds the 64-bit size into 32 bits by XORing its high and low halves.
        result = 31 * result + (int) (size ^ (size >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "CleanChild{" +
                "path='" + path + '\'' +
                '}';
    }
}
