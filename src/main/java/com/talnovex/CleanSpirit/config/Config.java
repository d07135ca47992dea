/*
 * Fixed settings shared across the app: server and file-storage base URLs, keys and identifiers,
 * and build flags for test and monkey modes.
 */
package com.talnovex.CleanSpirit.config;

public class Config {
    public static final String KEY = "YOUR_KEY";

    public static final String BASE_URL2 = "http://www.app-server.example/cleaner-app";
    public static final String IMAGE_DOMAIN = "http://backup-cloud-YOUR_APP_ID.file.myqcloud.com/";
    // 每次扫描间隔时间 ms
    public static final int REPEAT_SCAN_TIME = 100 * 1000;

    public static final String RSA_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCarm0dm0v/392fGXLXN9aGYike12NEPGghhEMeQcXte+yr/dtdgq2Yn1MtnszLLeWU+tWfwmQC687nV3wTsrNVQ5qsHc/g1Kxjc62e5cJ1MyVGnk0TlFcYTTVUAhTE1JDNeaaLxfQcFmw51AK2f8GD8N0Dw/K+J4Kno6TS4XWgkwIDAQAB";
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final boolean TEST_OPEN_ID = false;
    public static final String DEBUG_OPEN_ID = "";
    public static final boolean MONKEY_SWITCH = false;
}
