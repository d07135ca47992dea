/*
 * Holds the caller's list by reference, not a copy, so later changes to that list show through
 * getStringList.
 */
package com.talnovex.clean.module.video.bean;

import java.util.List;

/**
 * Paths of the videos deleted from a grid.
 */
public class DeleteVideosEvent {

    private final List<String> stringList;

    public DeleteVideosEvent(List<String> stringList) {
        this.stringList = stringList;
    }

    public List<String> getStringList() {
        return stringList;
    }
}
