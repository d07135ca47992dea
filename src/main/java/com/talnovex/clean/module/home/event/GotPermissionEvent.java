/*
 * Empty event type; receivers can only react to its arrival.
 */
package com.talnovex.clean.module.home.event;

public class GotPermissionEvent {
}
