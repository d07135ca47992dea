/*
 * Small device helpers. openFile hands a File's absolute path to FileUtils.openFile, and the two
 * memory getters read the system's free and total memory.
 */
package com.talnovex.clean.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.talnovex.clean.app.MyApplication;

import java.io.File;

public final class CommonUtils {

    private CommonUtils() {
    }

    public static void openFile(Context context, File file) {
        FileUtils.openFile(context, file.getAbsolutePath());
    }

    /** Memory the system has free, in bytes. */
    public static long availMemory() {
        return memoryInfo().availMem;
    }

    /** The device's memory, in bytes. */
    public static long totalMemory() {
        return memoryInfo().totalMem;
    }

    /**
     * A fresh MemoryInfo is filled on every call through the application context, so it needs no
     * Activity and each getter asks the system again.
     */
    private static ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) MyApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }
}
