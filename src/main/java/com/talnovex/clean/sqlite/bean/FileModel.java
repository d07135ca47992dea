/*
 * Row bean for a file entry: path, size, parent path and depth level, each marked with @Field so
 * that FieldHolder picks them up for reflection mapping. The constructors fill different subsets,
 * and fields left out stay null or 0. Identity depends only on path and parent, so models
 * differing just in size or level count as duplicates in sets and maps.
 */
package com.talnovex.clean.sqlite.bean;

import com.talnovex.clean.sqlite.annotation.Field;

public class FileModel {
    @Field
    private String path;
    @Field
    private long size;
    @Field
    private String parent;
    @Field
    private int level = 0;

    public FileModel() {}

    public FileModel(long size, String path) {
        this.path = path;
        this.size = size;
    }

    public FileModel(String path, String parent, long size) {
        this.path = path;
        this.parent = parent;
        this.size = size;
    }

    public FileModel(String path, String parent, long size, int level) {
        this.path = path;
        this.parent = parent;
        this.size = size;
        this.level = level;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return "FileModel{" +
                "path='" + path + '\'' +
                ", parent='" + parent + '\'' +
                ", size=" + size +
                ", level=" + level +
                '}';
    }

    /**
     * Compares path and parent only, null-safely; for example ("a", "p", 10) equals ("a", "p",
     * 99), but ("a", null) differs from ("a", "p").
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FileModel model = (FileModel) o;

        if (path != null ? !path.equals(model.path) : model.path != null) {
            return false;
        }
        return parent != null ? parent.equals(model.parent) : model.parent == null;

    }

    /**
     * Built from the same two fields as equals, with null counted as 0, so equal models get equal
     * hashes.
     */
    @Override
    public int hashCode() {
        int result = path != null ? path.hashCode() : 0;
        result = 31 * result + (parent != null ? parent.hashCode() : 0);
        return result;
    }
}
