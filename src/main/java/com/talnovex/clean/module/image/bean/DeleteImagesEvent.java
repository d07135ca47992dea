/*
 * Carries a list of deleted image paths; the list is kept by reference, so later changes to it
 * show through getList.
 */
package com.talnovex.clean.module.image.bean;

import java.util.List;

/**
 * Paths of the images deleted from a grid.
 */
public class DeleteImagesEvent {

    private final List<String> list;

    public DeleteImagesEvent(List<String> list) {
        this.list = list;
    }

    public List<String> getList() {
        return list;
    }
}
