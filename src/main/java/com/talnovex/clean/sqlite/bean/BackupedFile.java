/*
 * Bean for a saved backup path, whose single field carries @Field so that FieldHolder maps it by
 * reflection.
 */
package com.talnovex.clean.sqlite.bean;

import com.talnovex.clean.sqlite.annotation.Field;

/**
 * 保存备份的信息路径
 */

public class BackupedFile {
    @Field
    private String localPath;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
