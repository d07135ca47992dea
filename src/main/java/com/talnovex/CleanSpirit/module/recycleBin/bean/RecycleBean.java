/*
 * Holds one recycle-bin entry for display: where the file now sits, where it came from, its source
 * label and delete time. The selection flag starts false, and the creation time and file type are
 * set after construction.
 */
package com.talnovex.CleanSpirit.module.recycleBin.bean;

import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;

public class RecycleBean {
    private String newPath; // 新的存放路径
    private String oldPath; // 原来的路径
    private String form; // 来源应用
    private String deleteTime; // 删除时间
    /**
     * Toggled by taps in selection mode and by select-all. The presenter reads it to choose which
     * entries to restore or delete.
     */
    private boolean isSelect; // 是否选中
    private String createTime; // 创建时间
    /**
     * Must be set before the adapter binds this row, because binding calls getType() on it.
     */
    private FileType type;   // 类型（视频、图片、文档）

    public RecycleBean(String newPath, String oldPath, String form,
                       String deleteTime) {
        this.newPath = newPath;
        this.oldPath = oldPath;
        this.form = form;
        this.deleteTime = deleteTime;
        this.isSelect = false;
    }

    public String getNewPath() {
        return newPath;
    }

    public void setNewPath(String newPath) {
        this.newPath = newPath;
    }

    public String getOldPath() {
        return oldPath;
    }

    public void setOldPath(String oldPath) {
        this.oldPath = oldPath;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public FileType getType() {
        return type;
    }

    public void setType(FileType type) {
        this.type = type;
    }
}
