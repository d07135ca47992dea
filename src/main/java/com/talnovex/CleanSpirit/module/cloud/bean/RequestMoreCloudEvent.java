/*
 * Event type with no fields, so posting it carries no data beyond its class.
 */
package com.talnovex.CleanSpirit.module.cloud.bean;

public class RequestMoreCloudEvent {
}
