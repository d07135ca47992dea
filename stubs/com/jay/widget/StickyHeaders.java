/*
 * Stands in for the sticky-layoutmanager library (com.jay.widget, not served by any registry):
 * the adapter side of the sticky headers.
 */
package com.jay.widget;

/** An adapter whose rows at some positions are headers that stay pinned at the top while their section scrolls. */
public interface StickyHeaders {
    boolean isStickyHeader(int position);
}
