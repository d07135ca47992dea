/*
 * Immutable event carrying one count, stored unchecked, so zero or negative values pass through.
 */
package com.talnovex.clean.module.video.bean;

/**
 * Number of videos just deleted from the group the user opened.
 */
public class DeleteVideoNumEvent {

    private final int num;

    public DeleteVideoNumEvent(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
