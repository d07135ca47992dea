/*
 * Grid orderings: last-modified time or size, each descending or ascending, or default.
 */
package com.talnovex.CleanSpirit.module.grid.bean;

public enum  SortType {
    BY_LAST_MODIFIED_DES,
    BY_LAST_MODIFIED_ASC,
    BY_SIZE_DES,
    BY_SIZE_ASC,
    DEFAULT
}
