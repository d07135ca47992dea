/*
 * Carries a count between threads. getCount boxes the stored long, so it returns 0 before any set.
 */
package com.talnovex.clean.sqlite.model;

/**
 * Monitor that a caller waits on while the connection's thread counts; the thread sets the count and notifies.
 */
public class CountLock {
    private long count;

    public void setCount(long count) {
        this.count = count;
    }

    public Long getCount() {
        return count;
    }
}
