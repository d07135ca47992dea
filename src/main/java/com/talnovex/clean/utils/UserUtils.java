package com.talnovex.clean.utils;

import android.text.TextUtils;

import com.talnovex.clean.app.MyApplication;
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

    public static boolean isLoggedIn() {
        return isLogin();
    }

    /**
     * The WeChat open id stored at login, an empty string when logged out.
     */
    public static String openId() {
        return SqLiteProxy.instance().queryString2("app_setting.db",
                "select value from app_setting where key = ?", new String[]{"open_id"});
    }

    /**
     * The token the user endpoints take in their path: the open id the server registered at
     * cloud login.
     */
    public static String getToken() {
        return openId();
    }

    /**
     * VIP users have a userType above 0 (1 = VIP), as the screens check it.
     */
    public static boolean isVip() {
        return (int) SPUtils.get(MyApplication.getContext(), "userType", 0) > 0;
    }

}
