/*
 * String helpers for file names taken from paths and URLs, display lengths that weigh Chinese or
 * non-ASCII characters more, and null-like checks.
 */
package com.talnovex.clean.utils;

import android.text.TextUtils;

public class StringUtils {

    /**
     * Text after the last "/", or the MD5 of the whole string when there is no "/" or it ends in
     * one; "a/b/c.apk" gives "c.apk".
     */
    public static String getUrlFileName(String str) {
        int index = str.lastIndexOf("/");
        System.out.println("index:" + index);
        if (index == -1) {
            return MD5Util.getMD5Str(str);
        }
        String fileName = str.substring(index + 1);
        if (TextUtils.isEmpty(fileName)) {
            return MD5Util.getMD5Str(str);
        }
        return fileName;
    }

    /**
     * Same split as getUrlFileName, but falls back to the path itself.
     */
    public static String getPathFileName(String path) {
        int index = path.lastIndexOf("/");
        System.out.println("index:" + index);
        if (index == -1) {
            return path;
        }
        String fileName = path.substring(index + 1);
        if (TextUtils.isEmpty(fileName)) {
            return path;
        }
        return fileName;
    }

    /**
     * True for char codes 0 to 127, so any ASCII character including digits and symbols, not only
     * letters.
     */
    public static boolean isLetter(char ch) {
        return ch / 128 == 0;
    }

    /**
     * Also treats blank text and the word "null" in any case as null.
     */
    public static boolean isNull(String str) {
        if (str == null || str.trim().equals("") || str.trim().equalsIgnoreCase("null"))
            return true;
        return false;
    }

    /**
     * Get the real length of string
     *
     * @param str string to be count
     * @return length, counting each non-ASCII char as two
     */
    public static int length(String str) {
        if (str == null)
            return 0;
        char[] ch = str.toCharArray();
        int length = 0;
        for (int i = 0; i < ch.length; i++) {
            length++;
            if (!isLetter(ch[i])) {
                length++;
            }
        }
        return length;
    }

    /**
     * Counts ideographs in U+4E00 to U+9FA5 as 1 and every other char as 0.5, rounded up: "ab中"
     * gives 2, "abc" gives ceil(1.5) = 2.
     */
    public static double getLength(String str) {
        double beautifyLength = 0;
        for (int i = 0; i < str.length(); i++) {
            String sub = str.substring(i, i + 1);
            if (sub.matches("[\u4e00-\u9fa5]")) {
                beautifyLength += 1;
            } else {
                beautifyLength += 0.5;
            }
        }
        return Math.ceil(beautifyLength);
    }

    /**
     * Folder part between the storage root and the file name: root "/r" with "/r/a/b/f.txt" gives
     * "a/b", and a file directly under the root gives "".
     */
    public static String getParent(String path) {
        int lastIndex = path.lastIndexOf("/");
        String rootPath = SdCardUtils.rootPath(path);
        int length = rootPath.length() + 1;
        String parent = "";
        if (length < lastIndex && path.length() >= rootPath.length()) {
            parent = path.substring(length, lastIndex);
        }
        return parent;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Object name of a local file in the cloud bucket: its file name (callers add a time prefix
     * where names must be unique).
     */
    public static String toCloudName(String path) {
        return getPathFileName(path);
    }

    /**
     * Name shown for a file queued for backup.
     */
    public static String buildFileName(String path) {
        return getPathFileName(path);
    }

}
