/*
 * A plain holder for the upgrade-check reply: the BaseRet2 envelope wraps one DataBean. The class
 * only stores the values and leaves every decision to its callers.
 */
package com.talnovex.clean.app.bean;

import com.talnovex.clean.repository.remote.bean.BaseRet2;

/**
 * Reply of the upgrade check: the newest version's name, description and apk url, and whether
 * the update is forced (is_force greater than 0).
 */
public class UpgradeBean extends BaseRet2 {

    /**
     * Stays null until setData runs or the reply fills it, so callers check it before they read
     * the version fields.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String description;
        private String version_name;
        /**
         * An int flag, not a boolean. An unset field reads 0, so under the greater-than-0 rule a
         * missing flag counts as not forced, and 1 counts as forced.
         */
        private int is_force;
        private String apk_url;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getVersion_name() {
            return version_name;
        }

        public void setVersion_name(String version_name) {
            this.version_name = version_name;
        }

        public int getIs_force() {
            return is_force;
        }

        public void setIs_force(int is_force) {
            this.is_force = is_force;
        }

        public String getApk_url() {
            return apk_url;
        }

        public void setApk_url(String apk_url) {
            this.apk_url = apk_url;
        }
    }
}
