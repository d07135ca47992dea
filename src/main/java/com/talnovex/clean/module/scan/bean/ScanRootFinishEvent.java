/*
 * Event value pairing a root path with a coastTime number; both can be changed after construction,
 * and the field's default of 0 is always overwritten by the only constructor.
 */
package com.talnovex.clean.module.scan.bean;

public class ScanRootFinishEvent {
    private String rootPath;
    private long coastTime = 0;

    public ScanRootFinishEvent(String rootPath, long coastTime) {
        this.rootPath = rootPath;
        this.coastTime = coastTime;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public long getCoastTime() {
        return coastTime;
    }

    public void setCoastTime(long coastTime) {
        this.coastTime = coastTime;
    }
}
