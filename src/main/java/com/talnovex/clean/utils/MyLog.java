/*
 * Every level method prints to logcat and then passes the line to write. write appends one
 * timestamped line to the file set by init. Before init, or when the folder could not be made,
 * lines reach logcat only. All the alias methods end in d or e, and all file access is serialized
 * on LOCK.
 */
package com.talnovex.clean.utils;

import android.content.Context;
import android.util.Log;

import com.talnovex.clean.sqlite.utils.LogUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's one logger: every line goes to logcat and, once init has run, is appended to a small
 * log file that the feedback screen sends along (getLogPath).
 */
public final class MyLog {
    private static final String LOG_DIR = "log";
    private static final String LOG_NAME = "app.log";
    /**
     * The file is kept small: past this size the current file becomes app.log.1 and a new one
     * starts.
     */
    private static final long MAX_SIZE = 512 * 1024;
    private static final Object LOCK = new Object();
    /**
     * volatile so a file set by init on one thread is seen by loggers on others; write and
     * getLogPath copy it to a local once.
     */
    private static volatile File logFile;

    private MyLog() {
    }

    /**
     * Sets up the log file under the app's files folder; later calls keep the first file.
     */
    public static void init(Context context) {
        // Later calls return at once, so the first folder stays in use, and a null context leaves
        // logging to logcat only.
        if (logFile != null || context == null) {
            return;
        }
        File dir = new File(context.getApplicationContext().getFilesDir(), LOG_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w("MyLog", "can not create " + dir);
            return;
        }
        logFile = new File(dir, LOG_NAME);
    }

    /**
     * Path of the log file, or an empty string before init.
     */
    public static String getLogPath() {
        File file = logFile;
        return file == null ? "" : file.getAbsolutePath();
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null", since logcat does not accept a null
        // message.
        Log.d(tag, String.valueOf(msg));
        write("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        write("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        write("W", tag, msg);
    }

    public static void w(String tag, Throwable throwable) {
        w(tag, getStackTrace(throwable));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        e(tag, msg + "\n" + getStackTrace(throwable));
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String msg) {
        d("MyLog", msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void loge(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        e(tag, msg, throwable);
    }

    public static void error(String tag, Throwable throwable) {
        e(tag, getStackTrace(throwable));
    }

    public static void logException(String tag, Throwable throwable) {
        e(tag, getStackTrace(throwable));
    }

    /**
     * Renders the full stack trace as a string for logging.
     */
    public static String getStackTrace(Throwable throwable) {
        // A null throwable gives "", so error(tag, null) logs an empty message instead of failing.
        return throwable == null ? "" : LogUtils.getStackTrace(throwable);
    }

    private static void write(String level, String tag, String msg) {
        File file = logFile;
        if (file == null) {
            return;
        }
        // A new SimpleDateFormat for each line, since that class is not meant to be shared between
        // threads. The time is formatted outside the lock to keep the locked part short.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        synchronized (LOCK) {
            // The size check runs before each append, so the file can go past 512 KiB by one line.
            // app.log.1 is replaced at each rotation, so at most two files exist, together about 1
            // MiB.
            if (file.length() > MAX_SIZE) {
                File old = new File(file.getPath() + ".1");
                if (old.exists()) {
                    old.delete();
                }
                file.renameTo(old);
            }
            // Appends. After a rotation app.log has been renamed away, so FileWriter creates a new
            // file.
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
            } catch (IOException ex) {
                // A failed write goes to android Log directly, never through write, so a logging
                // error does not loop back into the file.
                Log.w("MyLog", "write log fail: " + ex.getMessage());
            }
        }
    }
}
