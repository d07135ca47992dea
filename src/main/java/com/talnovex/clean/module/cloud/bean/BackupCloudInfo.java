/*
 * Data holders for a server reply, with a no-arg constructor and a getter and setter per field and
 * no other logic. Every field starts at 0 or null and keeps that value until its setter runs. The
 * outer class adds one DataBean to the envelope inherited from BaseRet2. DataBean holds three
 * count and size pairs and three lists. Each list entry is a BackupFile describing one backed-up
 * item.
 */
package com.talnovex.clean.module.cloud.bean;

import com.talnovex.clean.repository.remote.bean.BaseRet2;

import java.util.List;

/**
 * Reply of cloud/info4: per kind (image, video, document) the number and bytes of the user's
 * backups and the newest few of them.
 */
public class BackupCloudInfo extends BaseRet2 {

    /**
     * Stays null until setData runs, so callers must check it before reading any count.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Counts and sizes are longs, so totals beyond 2^31, e.g. several gigabytes of video, fit
         * without overflow.
         */
        private long imageNum;
        private long imageSize;
        private long videoNum;
        private long videoSize;
        private long docNum;
        private long docSize;
        /**
         * Only the newest entries of each kind, not the whole backup. A list may be null, or
         * shorter than the count above, e.g. videoNum 40 with three entries here.
         */
        private List<BackupFile> lastImage;
        private List<BackupFile> lastVideo;
        private List<BackupFile> lastDoc;

        public long getImageNum() {
            return imageNum;
        }

        public void setImageNum(long imageNum) {
            this.imageNum = imageNum;
        }

        public long getImageSize() {
            return imageSize;
        }

        public void setImageSize(long imageSize) {
            this.imageSize = imageSize;
        }

        public long getVideoNum() {
            return videoNum;
        }

        public void setVideoNum(long videoNum) {
            this.videoNum = videoNum;
        }

        public long getVideoSize() {
            return videoSize;
        }

        public void setVideoSize(long videoSize) {
            this.videoSize = videoSize;
        }

        public long getDocNum() {
            return docNum;
        }

        public void setDocNum(long docNum) {
            this.docNum = docNum;
        }

        public long getDocSize() {
            return docSize;
        }

        public void setDocSize(long docSize) {
            this.docSize = docSize;
        }

        public List<BackupFile> getLastImage() {
            return lastImage;
        }

        public void setLastImage(List<BackupFile> lastImage) {
            this.lastImage = lastImage;
        }

        public List<BackupFile> getLastVideo() {
            return lastVideo;
        }

        public void setLastVideo(List<BackupFile> lastVideo) {
            this.lastVideo = lastVideo;
        }

        public List<BackupFile> getLastDoc() {
            return lastDoc;
        }

        public void setLastDoc(List<BackupFile> lastDoc) {
            this.lastDoc = lastDoc;
        }

        /**
         * One backed-up item: its path on the device, its thumbnail and cloud locations, and one
         * int key each for the file and for its thumbnail.
         */
        public static class BackupFile {
            private String localPath;
            private String thumbnail;
            private String cloudPath;
            /**
             * Keys are plain ints passed through unchanged; nothing here reads or checks them, and
             * an unset key also reads 0.
             */
            private int encryptKey;
            private int thumbEncryptKey;

            public String getLocalPath() {
                return localPath;
            }

            public void setLocalPath(String localPath) {
                this.localPath = localPath;
            }

            public String getThumbnail() {
                return thumbnail;
            }

            public void setThumbnail(String thumbnail) {
                this.thumbnail = thumbnail;
            }

            public String getCloudPath() {
                return cloudPath;
            }

            public void setCloudPath(String cloudPath) {
                this.cloudPath = cloudPath;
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
        }
    }
}
