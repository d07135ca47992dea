/*
 * Shared helper for signed-in tests. as logs a user in through the BackendServer's store and
 * writes the open_id row and the user_id preference; out removes the open_id row again. await
 * polls a condition while running the main looper, so posted work and background threads can
 * finish.
 */
package com.talnovex.clean.module.setting;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.utils.SPUtils;

import java.util.function.BooleanSupplier;

import standin.BackendServer;

/** Test helper: a user signed in as the program stores it (open_id row, pref user_id), and waiting. */
public final class SignedIn {
    private SignedIn() {
    }

    /** Signs the WeChat user in on the stand-in and stores the sign-in in the app; returns the user id. */
    public static int as(BackendServer server, String openId) {
        JSONObject login = new JSONObject();
        login.put("openId", openId);
        // The login response's data is converted to a JSONObject to read the userId it holds.
        int userId = ((JSONObject) JSONObject.toJSON(server.store().cloudLogin(login).get("data"))).getIntValue("userId");
        // The table is created if it does not exist yet, and insert or replace overwrites an
        // open_id left by an earlier sign-in.
        SqLiteProxy.instance().execSql("app_setting.db", "create table if not exists app_setting(key text primary key, value text)");
        SqLiteProxy.instance().execSql("app_setting.db", "insert or replace into app_setting(key, value) values(?, ?)", new Object[]{"open_id", openId});
        SPUtils.put(MyApplication.getContext(), "user_id", userId);
        return userId;
    }

    /** Signs out again: the database outlives the test. */
    public static void out() {
        // Only the open_id row is removed; the user_id preference stays.
        SqLiteProxy.instance().execSql("app_setting.db", "delete from app_setting where key = ?", new Object[]{"open_id"});
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // Each pass idles the main looper and then sleeps 10 ms so other threads can progress; a
        // condition that already holds returns at once.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle and check after the deadline, so the result reflects the final state;
        // false means the condition never held within about 10 seconds.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
