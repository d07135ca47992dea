/*
 * Describes one cleanable path with its size, a checked flag and a folder flag, and can be passed
 * as a Parcel. Equality and hashing use only path and size, so the checked state never affects
 * them.
 */
package com.talnovex.clean.module.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CleanChild implements Parcelable {

    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates an empty array of
     * the requested length.
     */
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

    private String path;

    private long size;

    private boolean isCheck;

    private boolean isFolder;
    /**
     * New children start checked, so a caller must clear the flag with setCheck(false).
     */
    public CleanChild(String path, long size, boolean isFolder) {
        this.path = path;
        this.size = size;
        this.isFolder = isFolder;
        this.isCheck = true;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one side alone shifts
     * every later field.
     */
    protected CleanChild(Parcel in) {
        path = in.readString();
        size = in.readLong();
        isCheck = in.readByte() != 0;
        isFolder = in.readByte() != 0;
    }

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

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public boolean isFolder() {
        return isFolder;
    }

    public boolean isCheck() {
        return isCheck;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        CleanChild child = (CleanChild) obj;
        // isCheck and isFolder are ignored, so the same path and size with different checked
        // states compare equal.
        if (size != child.size) return false;
        return path != null ? path.equals(child.path) : child.path == null;

    }

    @Override
    public int hashCode() {
        int result = path != null ? path.hashCode() : 0;
        // Folds the 64-bit size into 32 bits by XOR of its halves; size 5 folds to 5, giving 31 *
        // pathHash + 5.
        result = 31 * result + (int) (size ^ (size >>> 32));
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeByte((byte) (isCheck ? 1 : 0));
        dest.writeByte((byte) (isFolder ? 1 : 0));
    }

    @Override
    public String toString() {
        return "CleanChild{" +
                "path='" + path + '\'' +
                '}';
    }
}
