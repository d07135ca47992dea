/*
 * Phases of a scan, recorded in AppStatusInfo and checked there.
 */
package com.talnovex.CleanSpirit.cache.bean;

public enum ScanStatus {
    SCANNING, SIMPLY_SCAN_FINISH, SCAN_FINISH
}
