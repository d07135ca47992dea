/*
 * Holds app-wide constants read elsewhere: an RSA_KEY string, the service and image base URLs, the
 * KEY and APP_ID values, the repeat scan interval, and the MONKEY_SWITCH and TEST_OPEN_ID flags,
 * both set to false.
 */
package com.talnovex.clean.config;

public class Config {
    public static final String RSA_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCarm0dm0v/392fGXLXN9aGYike"
            + "12NEPGghhEMeQcXte+yr/dtdgq2Yn1MtnszLLeWU+tWfwmQC687nV3wTsrNVQ5qsHc/g1Kxjc62e5cJ1MyVGnk0TlFcYTTVU"
            + "AhTE1JDNeaaLxfQcFmw51AK2f8GD8N0Dw/K+J4Kno6TS4XWgkwIDAQAB";
    public static final String BASE_URL2 = "https://www.service.example/cleaner-app";

    public static final String KEY = "YOUR_KEY";

    public static final boolean MONKEY_SWITCH = false;
    //循环扫描间隔
    public static final int REPEAT_SCAN_TIME = 100000;

    public static final String IMAGE_DOMAIN = "http://backup-cloud.storage.example/";

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final boolean TEST_OPEN_ID = false;
    public static final String DEBUG_OPEN_ID = "";
}
