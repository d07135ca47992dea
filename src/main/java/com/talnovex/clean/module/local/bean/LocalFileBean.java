/*
 * Models one local file for the local lists and the viewer, or a day header when the path is
 * empty. The fields are mutable and there is a no-argument constructor so a JSON mapper can fill
 * them. Source and path start empty, so an unset bean reads as a header. The day and month strings
 * are derived from time on each call. Ordering uses time only, while equality and hashing use all
 * five fields.
 */
package com.talnovex.clean.module.local.bean;

import com.talnovex.clean.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * A local file as the local lists show it: the app it came from, its path, size, time and whether
 * it is backed up. A bean with an empty path is a date header of the lists. Newest first. The
 * viewer gets its list as JSON (hence the no-argument constructor and setters).
 */
public class LocalFileBean implements Comparable<LocalFileBean> {
    private String source = "";
    private String path = "";
    private long size;
    private long time;
    private boolean backup;

    public LocalFileBean() {
    }

    public LocalFileBean(String source, String path, long size, long time, boolean backup) {
        this.source = source;
        this.path = path;
        this.size = size;
        this.time = time;
        this.backup = backup;
    }

    /** A date header for the files of time's day. */
    public LocalFileBean(String source, long time) {
        // The path is empty, the size 0 and the backup flag false: every list tells a header from
        // a file by the empty path alone.
        this(source, "", 0L, time, false);
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean getBackup() {
        return backup;
    }

    public void setBackup(boolean backup) {
        this.backup = backup;
    }

    /** The day, as TimeUtils.date writes it (the lists' headers). */
    public String getCreateDay() {
        return TimeUtils.date(time);
    }

    /** "yyyy-MM" (the date chips). */
    public String getCreateMonth() {
        // A new formatter is made on each call because a SimpleDateFormat must not be shared
        // between threads. The fixed locale keeps the output the same on every device.
        return new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(new Date(time));
    }

    @Override
    public int compareTo(LocalFileBean other) {
        // Newest first. Two beans with the same time compare as 0 even when equals says they
        // differ.
        return Long.compare(other.time, time);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocalFileBean)) return false;
        LocalFileBean that = (LocalFileBean) o;
        // Every field counts, so indexOf and removal by value find a bean only if its backup flag
        // also matches. Changing a field of a bean held in a hash set loses it there.
        return size == that.size && time == that.time && backup == that.backup
                && Objects.equals(source, that.source) && Objects.equals(path, that.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, path, size, time, backup);
    }
}
