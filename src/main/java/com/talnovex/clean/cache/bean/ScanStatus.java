/*
 * Three scan phases: in progress, simple scan done, full scan done.
 */
package com.talnovex.clean.cache.bean;

public enum ScanStatus {
    SCANNING,
    SIMPLY_SCAN_FINISH,
    SCAN_FINISH
}
