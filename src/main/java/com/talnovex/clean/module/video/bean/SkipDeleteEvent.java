/*
 * Marker event: its type alone is the message, and it has no fields.
 */
package com.talnovex.clean.module.video.bean;

/**
 * Posted when a delete skipped files; carries nothing.
 */
public class SkipDeleteEvent {

    public SkipDeleteEvent() {
    }
}
