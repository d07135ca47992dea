/*
 * Empty class; when posted, its type alone carries the message.
 */
package com.talnovex.CleanSpirit.module.home.event;

public class RemoveTitleEvent {

}
