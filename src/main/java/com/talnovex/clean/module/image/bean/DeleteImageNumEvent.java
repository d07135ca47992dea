/*
 * Carries a single deletion count, fixed when the event is built and read back through getNum.
 */
package com.talnovex.clean.module.image.bean;

/**
 * Number of images just deleted from the group the user opened.
 */
public class DeleteImageNumEvent {

    private final int num;

    public DeleteImageNumEvent(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
