/*
 * Sort orders the presenter applies; DEFAULT leaves order unchanged.
 */
package com.talnovex.clean.module.grid.bean;

public enum SortType {
    BY_LAST_MODIFIED_DES,
    BY_LAST_MODIFIED_ASC,
    BY_SIZE_DES,
    BY_SIZE_ASC,
    DEFAULT
}
