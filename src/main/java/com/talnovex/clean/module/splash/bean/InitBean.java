/*
 * Mirrors the folder/appPath reply in nested holders. The top level has the code and a DataBean,
 * which holds the next query time and the PathListBean entries. Every field is filled through
 * setters and stays null or zero until then, so data and pathList can be null.
 */
package com.talnovex.clean.module.splash.bean;

import java.util.List;

/**
 * Answer of folder/appPath: the app-to-folder entries changed since a time, and the time to ask
 * from next.
 */
public class InitBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Stored as given; nothing here converts or compares it.
         */
        private long time;
        private List<PathListBean> pathList;

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public List<PathListBean> getPathList() {
            return pathList;
        }

        public void setPathList(List<PathListBean> pathList) {
            this.pathList = pathList;
        }

        /** One folder: its path, the packages and names of the apps that own it, a description. */
        public static class PathListBean {
            private String path;
            /**
             * names and packages are one string each, however many apps they cover; this class
             * does not split them.
             */
            private String names;
            private String packages;
            private String des;

            public String getPath() {
                return path;
            }

            public void setPath(String path) {
                this.path = path;
            }

            public String getNames() {
                return names;
            }

            public void setNames(String names) {
                this.names = names;
            }

            public String getPackages() {
                return packages;
            }

            public void setPackages(String packages) {
                this.packages = packages;
            }

            public String getDes() {
                return des;
            }

            public void setDes(String des) {
                this.des = des;
            }
        }
    }
}
