/*
 * Drives MainActivity's My tab to reach SettingActivity or UserActivity while signed in against a
 * BackendServer. It then checks what each screen writes locally and on the server. pressOnMyTab
 * starts the server, signs in and seeds the profile preferences. settings() and the profile tests
 * build the activity from the Intent it returns. confirmAndCheckSignedOut holds the checks shared
 * by log out and delete account. tearDown undoes the sign-in, stops the server and clears two
 * system properties.
 */
package com.talnovex.clean.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.main.MainActivity;
import com.talnovex.clean.module.setting.user.UserActivity;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/** Settings from the My tab: the upload switch, log out and delete account against the stand-in; the profile from the user area. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Set only in pressOnMyTab; all five tests reach it first, which tearDown's server.stop()
     * relies on.
     */
    private BackendServer server;
    /**
     * The server-side id of the signed-in account, looked up in server.store() after log out or
     * delete.
     */
    private int userId;

    /**
     * Sign-out comes before the server stops; the two properties are cleared so the next test
     * starts without them.
     */
    @After
    public void tearDown() {
        SignedIn.out();
        server.stop();
        System.clearProperty("cleaner.server");
        System.clearProperty("cleaner.rsaKey");
    }

    /** Signed in as Lin (VIP), the My tab's button {@code id} pressed: the activity it starts. */
    private Intent pressOnMyTab(int id) throws Exception {
        server = BackendServer.start(0).useInThisProcess();
        userId = SignedIn.as(server, "wx-settings");
        // With userType 1 the settings header shows the nickname as "Lin[VIP]", as settings()
        // checks.
        SPUtils.put(MyApplication.getContext(), "nick_name", "Lin");
        SPUtils.put(MyApplication.getContext(), "HEAD_PATH", "http://media.example/a/lin.jpg");
        SPUtils.put(MyApplication.getContext(), "userType", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.tab_my);
        // Idling the main looper lets the tab switch settle before the button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(id).performClick();
        // The Intent is only recorded, not launched; callers build the activity from it.
        return shadowOf(main).getNextStartedActivity();
    }

    private SettingActivity settings() throws Exception {
        Intent intent = pressOnMyTab(R.id.settings);
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertEquals("Lin[VIP]", ((TextView) settings.findViewById(R.id.user_name)).getText().toString());
        return settings;
    }

    /**
     * Reads one value from app_setting.db by key.
     */
    private static String setting(String key) {
        return SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{key});
    }

    /** Confirms the dialog of row {@code id}; then the sign-in is cleared as the screen clears it. */
    private static void confirmAndCheckSignedOut(SettingActivity settings, int id) {
        settings.findViewById(id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Each default differs from the expected value ("x", 1). A preference that is missing
        // rather than cleared to "" or 0 therefore fails the check.
        assertEquals("", setting("open_id"));
        assertEquals("", SPUtils.get(settings, "nick_name", "x"));
        assertEquals("", SPUtils.get(settings, "HEAD_PATH", "x"));
        // Casting to Object makes assertEquals compare boxed Integer values.
        assertEquals((Object) 0, SPUtils.get(settings, "userType", 1));
        assertEquals(settings.getString(R.string.unbound_tip), ((TextView) settings.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.exit).getVisibility());
    }

    @Test
    public void theSwitchWritesUploadSettingAndLogOutKeepsTheAccount() throws Exception {
        SettingActivity settings = settings();
        View uploadSwitch = settings.findViewById(R.id.upload_setting_switch);
        // The first click must write "open" and the second "close", so the switch starts off.
        uploadSwitch.performClick();
        assertEquals("open", setting("upload_setting"));
        uploadSwitch.performClick();
        assertEquals("close", setting("upload_setting"));

        confirmAndCheckSignedOut(settings, R.id.exit);
        // Log out only clears local state; the account stays in the server's store.
        assertNotNull(server.store().user(userId));
    }

    @Test
    public void deleteAccountSignsOutAndRemovesTheUserFromTheStandIn() throws Exception {
        SettingActivity settings = settings();
        confirmAndCheckSignedOut(settings, R.id.delete_account);
        assertTrue(SignedIn.await(() -> server.store().user(userId) == null));
    }

    @Test
    public void aDeleteTheServerNeverGetsIsToldToTheUser() throws Exception {
        SettingActivity settings = settings();
        // With the server stopped before the confirm, local sign-out still happens, and the failed
        // request must show delete_fail as the latest toast.
        server.stop();
        confirmAndCheckSignedOut(settings, R.id.delete_account);
        assertTrue(SignedIn.await(() -> settings.getString(R.string.delete_fail).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void deleteAccountInTheProfileRemovesTheUserFromTheStandIn() throws Exception {
        // The profile is reached from the user name area, not from settings.
        UserActivity profile = Robolectric.buildActivity(UserActivity.class, pressOnMyTab(R.id.user_name)).setup().get();
        profile.findViewById(R.id.delete_account).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(SignedIn.await(() -> server.store().user(userId) == null));
    }

    @Test
    public void theUserAreaOpensTheProfile() throws Exception {
        Intent intent = pressOnMyTab(R.id.user_name);
        assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
        UserActivity profile = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        // The profile shows the bare nickname, without the "[VIP]" suffix used in settings.
        assertEquals("Lin", ((TextView) profile.findViewById(R.id.nickname_text)).getText().toString());
    }
}
