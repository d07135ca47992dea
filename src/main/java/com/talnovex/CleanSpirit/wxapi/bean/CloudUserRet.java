/*
 * A plain holder for the cloud-login reply: the BaseRet2 envelope wraps one DataBean, and only
 * getters and setters touch its fields. No values are checked or derived here.
 */
package com.talnovex.CleanSpirit.wxapi.bean;

import com.talnovex.clean.repository.remote.bean.BaseRet2;

/**
 * Reply of user/cloudLogin: the cloud account of the signed-in user, with its open id and the
 * cloud space in bytes (total and used).
 */
public class CloudUserRet extends BaseRet2 {

    /**
     * Stays null until setData runs or the reply fills it, so callers need it non-null before they
     * read any DataBean field.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String openId;
        private long totalSize;
        /**
         * Stored as a long, like totalSize, so byte counts above the int limit of 2147483647 still
         * fit.
         */
        private long usedSize;
        private int integral;
        private int snsUserId;

        public String getOpenId() {
            return openId;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public long getTotalSize() {
            return totalSize;
        }

        public void setTotalSize(long totalSize) {
            this.totalSize = totalSize;
        }

        public long getUsedSize() {
            return usedSize;
        }

        public void setUsedSize(long usedSize) {
            this.usedSize = usedSize;
        }

        /** The points balance. */
        public int getIntegral() {
            return integral;
        }

        public void setIntegral(int integral) {
            this.integral = integral;
        }

        /** The account's user of the Moments feed. */
        public int getSnsUserId() {
            return snsUserId;
        }

        public void setSnsUserId(int snsUserId) {
            this.snsUserId = snsUserId;
        }
    }
}
