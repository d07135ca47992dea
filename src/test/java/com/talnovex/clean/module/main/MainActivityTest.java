/*
 * Robolectric tests that start MainActivity and check what its tabs show: the Clean tab's storage
 * text and progress bar, built from registered file-system statistics, the launch record the app
 * sends to an in-process BackendServer, and the signed-out and signed-in states of the Cloud and
 * My tabs. The tests that need the server start it with 0 as its port and point the app at it. In
 * finally they stop it and clear the cleaner.server and cleaner.rsaKey properties, so no later
 * test reaches a stopped server. Results from background work are awaited by idling the main
 * looper in a loop bounded to five seconds.
 */
package com.talnovex.clean.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.utils.Formatter;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void cleanTabShowsTheStorageFigures() throws Exception {
        // 1000 blocks of 4096 bytes, 250 of them available: 75 % used.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 300, 250);
        // setup() runs the activity through create, start and resume, so the Clean tab starts
        // reading storage here. The statistics must be registered before this line for that read
        // to see them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        TextView text = main.findViewById(R.id.storage_text);
        // The storage text is filled in by work posted later. The loop idles the main looper and
        // sleeps 10 ms until the text is non-empty or five seconds pass. On timeout the assertion
        // below fails against the empty text.
        long end = System.currentTimeMillis() + 5000;
        while (text.getText().length() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // With 4096-byte blocks the total is 4,096,000 bytes. Free is taken from the 250 available
        // blocks, not the 300 free ones, which gives 1,024,000. The text must therefore show the
        // formatted 3,072,000 used of 4,096,000.
        long total = 1000L * 4096, free = 250L * 4096;
        assertEquals(main.getString(R.string.progress_text, Formatter.format(total - free), Formatter.format(total)),
                text.getText().toString());
        assertEquals(76, ((ProgressBar) main.findViewById(R.id.storage_progress)).getProgress());
    }

    @Test
    public void startReportsTheDeviceLaunchToTheBackend() throws Exception {
        // Started before the activity is built, so the launch report goes to this server.
        BackendServer server = BackendServer.start(0).useInThisProcess();
        try {
            Robolectric.buildActivity(MainActivity.class).setup();

            long end = System.currentTimeMillis() + 5000;
            // The device report is sent off the main thread. The loop waits until the server's
            // devices object has an entry, for at most five seconds.
            while (server.store().snapshot().getJSONObject("devices").isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            JSONObject devices = server.store().snapshot().getJSONObject("devices");
            // Exactly one entry shows that one launch produced one record. The test does not know
            // the entry's key, so the only entry is read through the key set.
            assertEquals(1, devices.size());
            JSONObject device = devices.getJSONObject(devices.keySet().iterator().next());
            assertEquals("official", device.getString("channel"));
            assertEquals(1, device.getIntValue("launches"));
        } finally {
            server.stop();
            System.clearProperty("cleaner.server");
            System.clearProperty("cleaner.rsaKey");
        }
    }

    @Test
    public void cloudAndMyTabsShowTheSignedOutState() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView nav = main.findViewById(R.id.bottom_nav);

        // setSelectedItemId fires the navigation listener. Idling the main looper lets the tab's
        // fragment attach and bind before its views are looked up.
        nav.setSelectedItemId(R.id.tab_cloud);
        shadowOf(Looper.getMainLooper()).idle();
        TextView cloudState = main.findViewById(R.id.cloud_state);
        // isShown requires the view and all its ancestors to be visible, so this also checks that
        // the Cloud tab is the one on screen.
        assertTrue(cloudState.isShown());
        assertEquals(main.getString(R.string.cloud_login_tip), cloudState.getText().toString());

        nav.setSelectedItemId(R.id.tab_my);
        shadowOf(Looper.getMainLooper()).idle();

        TextView userName = main.findViewById(R.id.user_name);
        assertTrue(userName.isShown());
        assertEquals(main.getString(R.string.not_signed_in), userName.getText().toString());
        // The login button is looked up inside the user name's parent. This checks the My tab's
        // own button, not the Cloud tab's view with the same id.
        assertTrue(((View) userName.getParent()).findViewById(R.id.login).isShown());
    }

    @Test
    public void myTabShowsTheCloudAccountOnceSignedIn() throws Exception {
        BackendServer server = BackendServer.start(0).useInThisProcess();
        try {
            // Signed in: WeChat sign-in left the open id in app_setting.
            SqLiteProxy.instance().execSql("app_setting.db", "create table if not exists app_setting(key text primary key, value text)");
            SqLiteProxy.instance().execSql("app_setting.db", "insert into app_setting(key, value) values(?, ?)",
                    new Object[]{"open_id", "wx-open-1"});
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.tab_my);

            TextView userName = main.findViewById(R.id.user_name);
            long end = System.currentTimeMillis() + 5000;
            // The loop waits on the login button turning GONE rather than on the label, because
            // the label already has text while signed out. GONE marks the account load as
            // finished.
            while (main.findViewById(R.id.login).getVisibility() != View.GONE && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            JSONObject users = server.store().snapshot().getJSONObject("users");
            // The server holds only the user created by this sign-in, so its single key is read.
            // The label must show that user's used and total sizes as the server stores them.
            JSONObject user = users.getJSONObject(users.keySet().iterator().next());
            assertEquals("wx-open-1", user.getString("openId"));
            String expected = main.getString(R.string.signed_in_space, Formatter.format(user.getLongValue("usedSize")),
                    Formatter.format(user.getLongValue("totalSize")));
            assertEquals(expected, userName.getText().toString());
        } finally {
            // The database connections outlive the test: sign out again for the tests after it.
            SqLiteProxy.instance().execSql("app_setting.db", "delete from app_setting where key = ?", new Object[]{"open_id"});
            server.stop();
            System.clearProperty("cleaner.server");
            System.clearProperty("cleaner.rsaKey");
        }
    }
}
