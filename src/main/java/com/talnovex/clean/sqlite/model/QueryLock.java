/*
 * Carries query rows between threads. getRetList returns an empty list, not null, until setRetList
 * replaces it.
 */
package com.talnovex.clean.sqlite.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Monitor that a caller waits on while the connection's thread queries; the thread sets the rows and notifies.
 */
public class QueryLock<T> {
    private List<T> retList = new ArrayList<>();

    public void setRetList(List<T> retList) {
        this.retList = retList;
    }

    public List<T> getRetList() {
        return retList;
    }
}
