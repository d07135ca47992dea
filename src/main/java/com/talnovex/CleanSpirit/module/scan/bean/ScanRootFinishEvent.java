/*
 * Carries the root path of a finished scan and a long duration value. The constructor's first zero
 * assignment is overwritten by the argument, so getCoastTime returns what was passed.
 */
package com.talnovex.CleanSpirit.module.scan.bean;

public class ScanRootFinishEvent {
    private String rootPath;
    private long coastTime;

    public ScanRootFinishEvent(String rootPath, long coastTime) {
        this.coastTime = 0;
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
