/*
 * Event type with no fields, so the event's type alone is its whole message.
 */
package com.talnovex.clean.module.cloud.bean;

public class RequestMoreCloudEvent {
}
