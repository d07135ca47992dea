/*
 * Carries one immutable count, fixed when the event is built.
 */
package com.talnovex.clean.module.backup.bean;

/**
 * Posted when a backup run fails; num is the number of files still waiting.
 */
public class BackupFailEvent {

    private final int num;

    public BackupFailEvent(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
