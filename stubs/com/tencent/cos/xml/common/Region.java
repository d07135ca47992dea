// Stands in for com.tencent.cos.xml.common.Region (Tencent COS Android SDK): the region names a
// bucket lives in. Only the region the app uses.
package com.tencent.cos.xml.common;

public enum Region {
    AP_Guangzhou("ap-guangzhou");

    private final String region;

    Region(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }
}
