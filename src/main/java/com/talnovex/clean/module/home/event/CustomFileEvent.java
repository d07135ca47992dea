/*
 * The object is posted on EventBus. CleanPresenter ignores it when paths is null and skips any
 * path it already holds.
 */
package com.talnovex.clean.module.home.event;

import java.util.List;

/**
 * Payload of the custom_clean message of the custom-clean server (Base64 of this object's JSON):
 * the paths of the files and folders to delete. Getters and setters let fastjson fill it.
 */
public class CustomFileEvent {

    private List<String> paths;

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }
}
