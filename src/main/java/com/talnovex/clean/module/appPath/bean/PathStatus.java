/*
 * Three constants, UNKNOWN, INSTALL and UNINSTALL, declared in that ordinal order.
 */
package com.talnovex.clean.module.appPath.bean;

public enum PathStatus {
    UNKNOWN,
    INSTALL,
    UNINSTALL,
}
