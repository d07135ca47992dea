/*
 * Carries one immutable count, set once in the constructor.
 */
package com.talnovex.clean.module.service.bean;

/**
 * Number of files still waiting to be uploaded.
 */
public class BackupLastEvent {

    private final int num;

    public BackupLastEvent(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
