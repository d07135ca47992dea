/*
 * Holds one listed file: its type code, size, path, modification time, display name, a backup flag
 * and a mutable select flag that starts false. equals and hashCode use type, size, time, path and
 * name only, so toggling selection or backup changes neither equality nor the hash. compareTo
 * sorts by time, newest first.
 */
package com.talnovex.CleanSpirit.module.other.bean;

import java.io.Serializable;

public class OtherData implements Serializable, Comparable<OtherData>
{
    private int type;
    private long size;
    private String path;
    private long time;
    private String name;
    private boolean isSelect;
    private boolean backup;

    public OtherData(int type, long size, String path, long time, String name, boolean backup)
    {
        this.type = type;
        this.size = size;
        this.path = path;
        this.time = time;
        this.name = name;
        this.isSelect = false;
        this.backup = backup;
    }

    public boolean isBackup()
    {
        return backup;
    }

    public void setBackup(boolean backup)
    {
        this.backup = backup;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    public void setName(String name)
    {
        this.name = name;
    }


    public boolean isSelect()
    {
        return isSelect;
    }

    public void setSelect(boolean select)
    {
        isSelect = select;
    }

    public String getPath()
    {
        return path;
    }

    public int getType()
    {
        return type;
    }

    public long getSize()
    {
        return size;
    }

    public long getTime()
    {
        return time;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public boolean equals(Object o)
    {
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
    public int hashCode()
    {
        int result = path != null ? path.hashCode() : 0;
        result = 31 * result + type;
        result = 31 * result + (int) (size ^ (size >>> 32));
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public int compareTo(OtherData o)
    {
        // The difference is other minus this, so a newer other gives a positive result and this
        // sorts after it. Gaps beyond plus or minus 100000 are divided by 10000 to shrink them
        // before the int cast: this.time 1,000,000 and o.time 3,000,000 give 2,000,000 and then
        // 200, while a gap of 50,000 stays 50,000.
        long diff = o.time - this.time;
        if(diff > 100000 || diff < -100000){
            diff = diff / 10000;
        }
       return (int)diff;
    }
}
