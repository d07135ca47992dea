/*
 * Hands out one identifier per installation, created on first use: the first call stores the
 * current time in milliseconds under the "DEVICE_ID" preference, and later calls read it back.
 */
package com.talnovex.CleanSpirit.utils;

import android.content.Context;
import android.text.TextUtils;

import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.utils.SPUtils;

public class UserIDUtil {

    private UserIDUtil() {
    }

    private static class Holder {
        private static final UserIDUtil INSTANCE = new UserIDUtil();
    }

    public static UserIDUtil getInstance() {
        return Holder.INSTANCE;
    }

    public String getDeviceId(Context context) {
        String deviceId = (String) SPUtils.get(context, "DEVICE_ID", "");
        if (TextUtils.isEmpty(deviceId)) {
            // Read with the caller's context but written with the application context.
            deviceId = String.valueOf(System.currentTimeMillis());
            SPUtils.put(MyApplication.getContext(), "DEVICE_ID", deviceId);
        }
        return deviceId;
    }

}
