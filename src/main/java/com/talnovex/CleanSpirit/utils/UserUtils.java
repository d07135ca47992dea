package com.talnovex.CleanSpirit.utils;

import android.text.TextUtils;

import com.talnovex.clean.sqlite.SqLiteProxy;

public final class UserUtils {

    /**
     * Logged in means a non-empty open_id value is stored in app_setting.
     */
    public static boolean isLogin(){
        String open_id = SqLiteProxy.instance().queryString2("app_setting.db",
                "select value from app_setting where key = ?", new String[]{"open_id"});
        return !TextUtils.isEmpty(open_id);
    }

}
