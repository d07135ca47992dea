/*
 * Holds one recycle-bin entry: where the file now sits (newPath), where it is restored to
 * (oldPath), display text and a selection flag. The constructor fills only the first four fields
 * and clears the flag. createTime and type stay null until their setters run.
 */
package com.talnovex.clean.module.recycleBin.bean;

import com.talnovex.clean.module.fileBrowse.bean.FileType;

public class RecycleBean {
    private String newPath;
    private String oldPath;
    private String form;
    private String deleteTime;
    private String createTime;
    private boolean isSelect;
    /**
     * Must be set before the entry reaches RecycleAdapter or RecyclePresenter.restore, which both
     * dereference it without a null check.
     */
    private FileType type;


    public RecycleBean(String newPath, String oldPath, String form, String deleteTime) {
        this.newPath = newPath;
        this.oldPath = oldPath;
        this.form = form;
        this.deleteTime = deleteTime;
        // New entries always start unselected, so a select-all pass is the only bulk way to mark
        // them.
        isSelect = false;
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
