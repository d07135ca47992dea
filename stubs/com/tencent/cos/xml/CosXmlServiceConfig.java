// Stands in for com.tencent.cos.xml.CosXmlServiceConfig (Tencent COS Android SDK): app id, region
// and scheme of the storage, which make up the objects' access URLs.
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    private final String appid;
    private final String region;
    private final boolean https;
    /**
     * Only stored; in the SDK this flag turns on request logging.
     */
    private final boolean debuggable;

    private CosXmlServiceConfig(Builder builder) {
        this.appid = builder.appid;
        this.region = builder.region;
        this.https = builder.https;
        this.debuggable = builder.debuggable;
    }

    public String getAppid() {
        return appid;
    }

    public String getRegion() {
        return region;
    }

    public String getProtocol() {
        return https ? "https" : "http";
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public static class Builder {
        private String appid;
        private String region;
        private boolean https;
        private boolean debuggable;

        public Builder setAppidAndRegion(String appid, String region) {
            this.appid = appid;
            this.region = region;
            return this;
        }

        public Builder isHttps(boolean https) {
            this.https = https;
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
