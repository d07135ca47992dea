package com.talnovex.clean.sqlite.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Debug logging helper that prefixes tags and renders stack traces as text.
 */
public final class LogUtils {
    public static void d(String tag, String msg) {
        Log.d("Sqlite - " + tag, msg);
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            // The trace is written into the StringWriter, and the finally block closes the
            // PrintWriter even if printing throws.
            throwable.printStackTrace(pw);
            return sw.toString();
        } finally {
            pw.close();
        }
    }
}
