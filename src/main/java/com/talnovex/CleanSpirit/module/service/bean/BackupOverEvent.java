/*
 * Empty marker event that ServiceProxy posts when the service reports upload over.
 */
package com.talnovex.CleanSpirit.module.service.bean;

public class BackupOverEvent {
}
