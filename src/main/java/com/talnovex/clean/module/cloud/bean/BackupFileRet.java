/*
 * Data holder for a paged list reply: the BaseRet2 envelope plus a list of DataBean rows. Each row
 * is a backed-up file with its id, locations, size, creation time and two key numbers. Each row
 * also carries two booleans that only the app sets, so one object is both the parsed reply and the
 * list item's state.
 */
package com.talnovex.clean.module.cloud.bean;

import com.talnovex.clean.repository.remote.bean.BaseRet2;

import java.util.List;

/**
 * Reply of cloud/backupList3, cloud/backupList2 and cloud/search: one page of the user's backed-up
 * files with the keys their file and thumbnail are stored with; select and recover are the list
 * screens' own marks.
 */
public class BackupFileRet extends BaseRet2 {

    /**
     * Null until set; one element per file of the page.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private long id;
        private String localPath;
        private String cloudPath;
        private String thumbnail;
        /**
         * Size and creation time are longs; createDate stays the raw number given, and any
         * formatting is left to the caller.
         */
        private long fileSize;
        private long createDate;
        private int encryptKey;
        private int thumbEncryptKey;
        /**
         * Not reply fields: both start false and change only through their setters, so a fresh
         * page begins with nothing selected or marked.
         */
        private boolean select;
        private boolean recover;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public String getCloudPath() {
            return cloudPath;
        }

        public void setCloudPath(String cloudPath) {
            this.cloudPath = cloudPath;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public long getCreateDate() {
            return createDate;
        }

        public void setCreateDate(long createDate) {
            this.createDate = createDate;
        }

        public int getEncryptKey() {
            return encryptKey;
        }

        public void setEncryptKey(int encryptKey) {
            this.encryptKey = encryptKey;
        }

        public int getThumbEncryptKey() {
            return thumbEncryptKey;
        }

        public void setThumbEncryptKey(int thumbEncryptKey) {
            this.thumbEncryptKey = thumbEncryptKey;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public boolean isRecover() {
            return recover;
        }

        public void setRecover(boolean recover) {
            this.recover = recover;
        }
    }
}
