/*
 * Carries one app_path row as four strings with getters and setters. names and packages are kept
 * as the raw comma-separated text, so callers split them themselves.
 */
package com.talnovex.clean.sqlite.bean;

import com.talnovex.clean.sqlite.annotation.Field;

/**
 * Row of app_path.db table app_path: a storage folder, the apps that write it (comma-separated
 * names and package names) and a description for folders of no known app.
 */
public class AppPath {
    @Field
    private String names;
    @Field
    private String packages;
    @Field
    private String des;
    @Field
    private String path;

    public String getNames() {
        return names;
    }

    public void setNames(String names) {
        this.names = names;
    }

    public String getPackages() {
        return packages;
    }

    public void setPackages(String packages) {
        this.packages = packages;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
