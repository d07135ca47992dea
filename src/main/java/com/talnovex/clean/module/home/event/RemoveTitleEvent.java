/*
 * Empty event class; nothing but its type is conveyed here.
 */
package com.talnovex.clean.module.home.event;

public class RemoveTitleEvent {
}
