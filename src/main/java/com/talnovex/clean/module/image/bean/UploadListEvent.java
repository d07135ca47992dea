/*
 * Carries the list of paths sent to upload; the list is held by reference and returned as is by
 * getList.
 */
package com.talnovex.clean.module.image.bean;

import java.util.List;

/**
 * Paths of the images handed to the cloud upload.
 */
public class UploadListEvent {

    private final List<String> list;

    public UploadListEvent(List<String> list) {
        this.list = list;
    }

    public List<String> getList() {
        return list;
    }
}
