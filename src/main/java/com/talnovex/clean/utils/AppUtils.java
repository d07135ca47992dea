/*
 * Reads the installed package's own PackageInfo through packageInfo, which logs a missing package
 * and returns null. The version getters then map null to 0 or an empty string, so they never throw
 * for a missing package. The channel and language come from resources instead.
 */
package com.talnovex.clean.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talnovex.clean.R;

/**
 * Version and channel of the installed app.
 */
public final class AppUtils {

    private AppUtils() {
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 requests no extra sections, only the basic fields such as versionCode and
            // versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.d("AppUtils", MyLog.getStackTrace(e));
            return null;
        }
    }

    /**
     * Version code from the package manager, 0 when the package is not found.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Version name from the package manager, an empty string when unknown.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Distribution channel, the string resource the main screen also reads.
     */
    public static String getChannel(Context context) {
        return context.getString(R.string.channel);
    }

    /**
     * Whether the app's resources are shown in English (CloudPayActivity rewrites product names then).
     */
    @SuppressWarnings("deprecation")
    public static boolean isEnglish(Context context) {
        // Compares only the language part, so en-US and en-GB both count as English while zh-CN
        // does not.
        return "en".equals(context.getResources().getConfiguration().locale.getLanguage());
    }
}
