/*
 * Immutable event carrying a name and an integer progress value, both fixed at construction and
 * read through getters.
 */
package com.talnovex.CleanSpirit.module.backup.bean;

public class BackupProgressEvent {

    private final String name;

    private final int per;


    public BackupProgressEvent(String name, int per) {
        this.name = name;
        this.per = per;
    }

    public String getName() {
        return name;
    }

    public int getPer() {
        return per;
    }
}
