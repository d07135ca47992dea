/*
 * Carries no fields, so only its class distinguishes this event.
 */
package com.talnovex.clean.module.home.event;

public class CustomEndEvent {
}
