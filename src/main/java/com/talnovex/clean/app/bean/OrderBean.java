/*
 * A plain holder for the pay-order reply: the BaseRet2 envelope wraps one DataBean of three
 * strings. Nothing here checks them, so any of them may be null.
 */
package com.talnovex.clean.app.bean;

import com.talnovex.clean.repository.remote.bean.BaseRet2;

/**
 * Reply of a pay order request: the WeChat prepay order (app id, prepay id, nonce) that the
 * caller turns into a PayReq.
 */
public class OrderBean extends BaseRet2 {

    /**
     * Stays null until setData runs or the reply fills it, so callers check it before they read
     * the prepay fields.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String appid;
        private String prepay_id;
        private String nonce_str;

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getPrepay_id() {
            return prepay_id;
        }

        public void setPrepay_id(String prepay_id) {
            this.prepay_id = prepay_id;
        }

        public String getNonce_str() {
            return nonce_str;
        }

        public void setNonce_str(String nonce_str) {
            this.nonce_str = nonce_str;
        }
    }
}
