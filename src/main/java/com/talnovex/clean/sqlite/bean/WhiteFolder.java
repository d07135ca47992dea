/*
 * Read-only pair of a skipped folder's path and its shown name; no setters exist.
 */
package com.talnovex.clean.sqlite.bean;

import com.talnovex.clean.sqlite.annotation.Field;

/**
 * A row of white_folder(path, name): a folder that cleaning skips.
 */
public class WhiteFolder {
    @Field
    private String path;
    @Field
    private String name;

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
