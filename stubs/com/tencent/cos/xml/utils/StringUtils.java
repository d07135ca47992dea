// Stands in for com.tencent.cos.xml.utils.StringUtils (Tencent COS Android SDK): the one string
// check the app borrows from it.
package com.tencent.cos.xml.utils;

public class StringUtils {
    /** True for null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
