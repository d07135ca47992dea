/*
 * Immutable event that holds one int control code, fixed in the constructor and read through
 * getControl.
 */
package com.talnovex.clean.module.compress.event;

public final class CompressControlEvent {
    private final int control;

    public CompressControlEvent(final int control) {
        this.control = control;
    }

    public final int getControl() {
        return this.control;
    }
}
