package com.ddidda.detect;

import com.talnovex.clean.utils.MyLog;

/**
 * Stands in for the log helper of com.ddidda.detect (not published): the two members the program
 * calls, written through the app's own log.
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        MyLog.d(tag, msg);
    }

    public static String getStackTrace(Throwable t) {
        return MyLog.getStackTrace(t);
    }
}
