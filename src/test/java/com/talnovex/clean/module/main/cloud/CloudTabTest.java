/*
 * Drives the Cloud tab under Robolectric from SplashActivity onward, against a backend server each
 * test starts in this process. openCloudTab gets through the splash screen and selects the tab,
 * and backups counts the server's records for one account. The three tests cover the signed-out
 * and empty states with the quality setting, paging and deleting from the viewer and list, and
 * reloading after a sign-in made on the My tab.
 */
package com.talnovex.clean.module.main.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.wxapi.WXEntryActivity;
import com.talnovex.CleanSpirit.wxapi.WXEntryActivityTest;
import com.talnovex.clean.module.cloud.mv.CloudViewModel;
import com.talnovex.clean.module.main.MainActivity;
import com.talnovex.clean.module.setting.SignedIn;
import com.talnovex.clean.module.splash.SplashActivity;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.BackendServer;

/** The Cloud tab's lists against the stand-in backend, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class CloudTabTest {
    /**
     * Each test assigns it first, so tearDown stops it without a null check.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        SignedIn.out();
        server.stop();
        System.clearProperty("cleaner.server");
        System.clearProperty("cleaner.rsaKey");
    }

    /** SplashActivity (agreed) opens MainActivity; its Cloud tab is chosen. */
    private MainActivity openCloudTab() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash shows either the agreement box, when it has not yet been accepted, or the
        // loading view; the code waits for either one.
        assertTrue(SignedIn.await(() -> splash.findViewById(R.id.agree).isShown() || splash.findViewById(R.id.loading).isShown()));
        if (splash.findViewById(R.id.agree).isShown()) {
            ((CheckBox) splash.findViewById(R.id.agree)).setChecked(true);
            splash.findViewById(R.id.into).performClick();
        }
        // Moves the main looper's clock on by 600 ms and runs whatever falls due, after which the
        // splash has started its next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.tab_cloud);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private long backups(String openId) {
        // Counts only the records whose openId matches, so other accounts' backups are not
        // included.
        return server.store().snapshot().getJSONArray("backups").stream()
                .filter(b -> openId.equals(((JSONObject) b).getString("openId"))).count();
    }

    @Test
    public void signedOutOffersTheSignInAndAnEmptyCloudShowsTheEmptyState() throws Exception {
        server = BackendServer.start(0).useInThisProcess();
        MainActivity main = openCloudTab();
        TextView state = main.findViewById(R.id.cloud_state);
        // While signed out, the state line asks for a sign-in and the lists stay hidden.
        assertEquals(main.getString(R.string.cloud_login_tip), state.getText().toString());
        assertFalse(main.findViewById(R.id.lists).isShown());
        main.findViewById(R.id.login).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // The backup quality: original files from now on, as BackupService reads it.
        main.findViewById(R.id.quality).performClick();
        AlertDialog quality = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks original quality and confirms; decodeInt's default of 0 would show up if nothing
        // were saved.
        quality.findViewById(R.id.quality_original).performClick();
        quality.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, MMKV.defaultMMKV().decodeInt("backup_quality", 0));

        // Signed in with nothing backed up: switching the list to videos reloads it.
        SignedIn.as(server, "wx-empty");
        main.findViewById(R.id.type_video).performClick();
        assertTrue(SignedIn.await(() -> main.getString(R.string.cloud_empty).equals(state.getText().toString())));
        assertEquals(View.GONE, main.findViewById(R.id.login).getVisibility());
        assertFalse(main.findViewById(R.id.lists).isShown());
    }

    @Test
    public void listsADaysFilesPagedOpensAndDeletesThem() throws Exception {
        server = BackendServer.start(0).useInThisProcess();
        SignedIn.as(server, "wx-tab");
        // 61 images backed up today (cloud/backup4 as the backup queue sends it): one page and one more.
        for (int i = 0; i < 61; i++) {
            JSONObject record = new JSONObject();
            record.put("openId", "wx-tab");
            record.put("localPath", "/sdcard/DCIM/Camera/" + i + ".jpg");
            record.put("cloudPath", "c" + i);
            record.put("thumbnail", "t" + i);
            record.put("type", 1);
            record.put("size", 1000);
            server.store().backup(record);
        }
        MainActivity main = openCloudTab();
        RecyclerView dates = main.findViewById(R.id.date_list);
        RecyclerView files = main.findViewById(R.id.file_list);
        assertTrue(SignedIn.await(() -> files.getAdapter().getItemCount() == 60));
        // Takes the files LiveData from the CloudViewModel tied to the CloudFragment, so later
        // checks can tell a reload by a new value.
        LiveData<?> pages = new ViewModelProvider(main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CloudFragment).findFirst().get()).get(CloudViewModel.class).getFilesLiveData();
        // All 61 records are dated today, so there is one date row and the state line counts one
        // day.
        assertEquals(1, dates.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.cloud_days, 1), ((TextView) main.findViewById(R.id.cloud_state)).getText().toString());

        // The viewer: the last file of the page loads the next page; delete removes the shown file (cloud/delete).
        files.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager2 pager = ((ViewGroup) main.findViewById(R.id.viewer_container)).getChildAt(0).findViewById(R.id.view_pager);
        // Jumps straight to index 59, the last item of the first page, which makes the viewer
        // fetch page two and reach 61 items.
        pager.setCurrentItem(59, false);
        assertTrue(SignedIn.await(() -> pager.getAdapter().getItemCount() == 61));
        // Keeps the current value so the reload after the viewer closes can be recognised as a
        // different object.
        Object shown = pages.getValue();
        ((ViewGroup) pager.getParent()).findViewById(R.id.delete).performClick();
        // Deleting the shown file drops it from the pager and from the server, going from 61 to
        // 60.
        assertTrue(SignedIn.await(() -> pager.getAdapter().getItemCount() == 60 && backups("wx-tab") == 60));
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back closes the viewer and leaves its container empty.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.viewer_container)).getChildCount());

        // The tab's list is read again: a long press selects a file; delete removes the selection from the cloud (cloud/delete2).
        assertTrue(SignedIn.await(() -> pages.getValue() != shown && files.getAdapter().getItemCount() == 60));
        files.getChildAt(0).performLongClick();
        main.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(SignedIn.await(() -> backups("wx-tab") == 59 && files.getAdapter().getItemCount() == 59));
        // Once the selection is deleted, the delete button hides again.
        assertEquals(View.GONE, main.findViewById(R.id.delete).getVisibility());

        // A delete the server refuses (an account it does not know) is told, not taken for done.
        SqLiteProxy.instance().execSql("app_setting.db", "update app_setting set value = ? where key = ?", new Object[]{"wx-unknown", "open_id"});
        files.getChildAt(0).performLongClick();
        main.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // The failure shows the error toast, and the server count stays at 59.
        assertTrue(SignedIn.await(() -> main.getString(R.string.error_tip).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(59, backups("wx-tab"));
    }

    @Test
    public void signingInOnTheMyTabAndShowingTheTabAgainReloadIt() throws Exception {
        server = BackendServer.start(0).useInThisProcess();
        WXEntryActivityTest.installWeChat();
        // Makes sure the app_setting table exists before the app starts.
        SqLiteProxy.instance().execSql("app_setting.db", "create table if not exists app_setting(key text primary key, value text)");
        MainActivity main = openCloudTab();
        TextView state = main.findViewById(R.id.cloud_state);
        assertEquals(main.getString(R.string.cloud_login_tip), state.getText().toString());

        // Signed in on the My tab (WeChat's answer): the Cloud tab, hidden, reloads.
        BottomNavigationView tabs = main.findViewById(R.id.bottom_nav);
        // Moves to the My tab, which leaves the Cloud tab hidden while the sign-in happens.
        tabs.setSelectedItemId(R.id.tab_my);
        shadowOf(Looper.getMainLooper()).idle();
        ((View) main.findViewById(R.id.user_name).getParent()).findViewById(R.id.login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Builds WeChat's reply with a code the server issued for this openid, and the "login"
        // state that the sign-in request expects.
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = (String) server.store().wechatAuthorize(JSONObject.parseObject("{openid:'wx-cloud-tab', nickname:'Ci'}")).get("data");
        auth.state = "login";
        Robolectric.buildActivity(WXEntryActivity.class, WXEntryActivityTest.answerFromWeChat(auth, WXEntryActivity.class)).setup();
        // The hidden Cloud tab has already reloaded: it shows the empty state and no login button.
        assertTrue(SignedIn.await(() -> main.getString(R.string.cloud_empty).equals(state.getText().toString())));
        assertEquals(View.GONE, ((View) state.getParent()).findViewById(R.id.login).getVisibility());

        // A backup made meanwhile shows once the tab is shown again.
        JSONObject record = JSONObject.parseObject("{openId:'wx-cloud-tab', localPath:'/sdcard/DCIM/Camera/a.jpg', cloudPath:'ca', thumbnail:'ta', type:1, size:1000}");
        // Adds a backup while the tab is still showing the empty state; selecting the tab again
        // has to load it and count one day.
        server.store().backup(record);
        tabs.setSelectedItemId(R.id.tab_cloud);
        assertTrue(SignedIn.await(() -> main.getString(R.string.cloud_days, 1).equals(state.getText().toString())));
    }
}
