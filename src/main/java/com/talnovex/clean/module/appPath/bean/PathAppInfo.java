/*
 * Plain holder that a folder lookup fills in and a screen reads back. Every field starts non-null
 * (status UNKNOWN, empty lists, empty description), so a lookup that sets nothing still hands
 * readers no nulls. The setters keep the caller's list itself rather than a copy, so later changes
 * to that list show here.
 */
package com.talnovex.clean.module.appPath.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * What PathApp found out about a folder: whether its app is installed, the app names and icon
 * files (installed apps), or a description when no app is known.
 */
public class PathAppInfo {
    private PathStatus pathStatus = PathStatus.UNKNOWN;
    private List<String> iconList = new ArrayList<>();
    private List<String> appNameList = new ArrayList<>();
    private String des = "";

    public PathStatus getPathStatus() {
        return pathStatus;
    }

    public void setPathStatus(PathStatus pathStatus) {
        this.pathStatus = pathStatus;
    }

    public List<String> getIconList() {
        return iconList;
    }

    public void setIconList(List<String> iconList) {
        this.iconList = iconList;
    }

    public List<String> getAppNameList() {
        return appNameList;
    }

    public void setAppNameList(List<String> appNameList) {
        this.appNameList = appNameList;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
