/*
 * Empty marker class; its type alone is the message it carries.
 */
package com.talnovex.clean.module.home.event;

public class CleanFinishEvent {
}
