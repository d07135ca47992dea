/*
 * Exercises the scan-and-clean home screen under Robolectric against a BackendServer, plus a
 * NettyCleanServer in the custom-clean test. Each test lays out zero-filled files under external
 * storage and seeds the app's SQLite databases or the server's store. It then opens the home
 * screen through MainActivity's Clean tab and waits on the cards in its RecyclerView. Every
 * HomeActivity opened is recorded, so teardown can unregister it and its fragments from EventBus,
 * shut down the Netty client, sign out, stop the server and clear the cleaner.* system properties.
 * The tests cover scan counts and gauges, app folders fetched on the splash, a signed-in backup,
 * the paid custom clean, upgrades and rotation.
 */
package com.talnovex.clean.module.home;

import static com.talnovex.CleanSpirit.wxapi.WXEntryActivityTest.answerFromWeChat;
import static com.talnovex.CleanSpirit.wxapi.WXEntryActivityTest.installWeChat;
import static com.talnovex.clean.module.deduplicate.DeduplicateActivityTest.pay;
import static com.talnovex.clean.module.setting.SignedIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.wxapi.WXEntryActivity;
import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.cache.bean.ScanStatus;
import com.google.android.material.tabs.TabLayout;
import com.talnovex.clean.module.appPath.PathApp;
import com.talnovex.clean.module.image.ImageGroupActivity;
import com.talnovex.clean.module.image.ImageGroupActivityTest;
import com.talnovex.clean.module.local.media.LocalActivity;
import com.talnovex.clean.module.local.media.LocalActivityTest;
import com.talnovex.clean.module.main.MainActivity;
import com.talnovex.clean.module.nettyclient.NettyClient;
import com.talnovex.clean.module.setting.SignedIn;
import com.talnovex.clean.module.splash.SplashActivity;
import com.talnovex.clean.module.update.DownloadService;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.utils.AppUtils;
import com.talnovex.clean.utils.Formatter;
import com.talnovex.clean.utils.SPUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.BackendServer;
import standin.NettyCleanServer;

/** The scan-and-clean screen, opened from the Clean tab, against the stand-in backend (and Netty server). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HomeActivityTest {
    /**
     * Root of the shadow external storage; the tests write files under it and assert against full
     * paths built from it.
     */
    private final String root = Environment.getExternalStorageDirectory().getPath();
    /**
     * Each HomeActivity opened is kept here for the teardown below.
     */
    private final List<HomeActivity> opened = new ArrayList<>();
    private BackendServer server;

    @Before
    public void start() throws Exception {
        // A fresh server for each test, made the one this process talks to, so the store's
        // notices, versions and backups never carry over between tests.
        server = BackendServer.start(0).useInThisProcess();
    }

    @After
    public void stop() {
        // HomeActivity ends the process when destroyed: it stays, only its subscriptions end.
        for (HomeActivity home : opened) {
            EventBus.getDefault().unregister(home);
            // Fragments are unregistered too, since each may hold its own EventBus subscription.
            home.getSupportFragmentManager().getFragments().forEach(EventBus.getDefault()::unregister);
        }
        // The Netty client is shut down before the servers stop, so no connection outlives the
        // test.
        NettyClient.instance().shutdown();
        SignedIn.out();
        server.stop();
        // Cleared so a later test does not reach a server that has already stopped.
        System.clearProperty("cleaner.server");
        System.clearProperty("cleaner.rsaKey");
        System.clearProperty("cleaner.netty");
    }

    private File file(String rel, int bytes) throws Exception {
        File file = new File(root, rel);
        file.getParentFile().mkdirs();
        // Files.write returns the path it wrote, so the file comes back filled with bytes zero
        // bytes.
        return Files.write(file.toPath(), new byte[bytes]).toFile();
    }

    /** Main screen, Clean tab, "scan and clean". */
    private HomeActivity open() {
        // as in a new process: the home's own root scan, not an earlier test's, starts the junk scan
        AppStatusInfo.instance().setScanStatus(ScanStatus.SCANNING);
        // HomeActivity is built from the intent MainActivity started on the Clean tab click, not
        // from a bare intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_entry).performClick();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        opened.add(home);
        return home;
    }

    /** The card (or section title) whose first line is {@code title}; null while not shown. */
    private static View card(HomeActivity home, String title) {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Only children laid out at the moment are searched; the h2000dp qualifier makes the
        // screen tall enough for every card to be laid out.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView first = list.getChildAt(i).findViewById(R.id.title1);
            // startsWith is used because the first line can carry more text after the title.
            if (first != null && first.getText().toString().startsWith(title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View card, int id) {
        // A missing card gives null instead of throwing, so this can sit inside await conditions
        // before the card appears.
        return card == null ? null : ((TextView) card.findViewById(id)).getText().toString();
    }

    private static View cleanCard(HomeActivity home) {
        // The clean card is picked by position: it is always the second child of the list.
        return ((RecyclerView) home.findViewById(R.id.recyclerView)).getChildAt(1);
    }

    @Test
    public void scanShowsTheCountsAndTheGauges() throws Exception {
        // 1000 blocks, 300 free and 250 available; the expected text below treats the 250
        // available blocks, at 4096 bytes each, as free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 300, 250);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GiB total and 1 GiB available, so the gauge should read 3 GiB used of 4 GiB.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Two images, one video and three documents; the documents make up the other count of 3.
        file("DCIM/Camera/a.jpg", 2048);
        file("DCIM/Camera/b.png", 1024);
        file("Movies/c.mp4", 4096);
        file("Documents/d.pdf", 1024);
        file("Documents/e.docx", 1024);
        file("Documents/f.xlsx", 1024);
        // One trashed image record gives the recycle card its count of 1.
        SqLiteProxy.instance().execSql("image_delete_record.db", "delete from image_delete_record");
        SqLiteProxy.instance().execSql("image_delete_record.db", "insert into image_delete_record(newPath, oldPath, deleteDate) values(?, ?, ?)",
                new Object[]{root + "/.trash/x.jpg", root + "/x.jpg", 1L});

        JSONObject notice = new JSONObject();
        notice.put("text", "Cloud space doubled this week");
        // The notice the server hands out should appear in the msg line.
        server.store().addNotice(notice);
        HomeActivity home = open();

        assertTrue(await(() -> ((TextView) home.findViewById(R.id.msg)).getText().toString().startsWith("Cloud space doubled this week")));
        assertTrue(await(() -> "2".equals(text(card(home, home.getString(R.string.image_cache)), R.id.title2))
                && "1".equals(text(card(home, home.getString(R.string.video_cache)), R.id.title2))
                && "3".equals(text(card(home, home.getString(R.string.cache_other)), R.id.title2))
                && "1".equals(text(card(home, home.getString(R.string.recycle)), R.id.title2))));
        // Total is 1000 × 4096 = 4,096,000 bytes, free is 250 × 4096 = 1,024,000, so used is
        // 3,072,000.
        long total = 1000L * 4096, free = 250L * 4096;
        assertEquals(home.getString(R.string.progress_text, Formatter.formatFileSize(total - free), Formatter.formatFileSize(total)),
                ((TextView) home.findViewById(R.id.storage_text)).getText().toString());
        assertEquals(home.getString(R.string.progress_text, Formatter.formatFileSize(3L << 30), Formatter.formatFileSize(4L << 30)),
                ((TextView) home.findViewById(R.id.memory_text)).getText().toString());
    }

    /** The splash fetches the app folders; the one-key clean frees a removed app's folder, the image groups name the apps. */
    @Test
    public void theSplashsAppFoldersDriveTheOneKeyCleanAndTheImageGroups() throws Exception {
        // junk is two levels above a.tmp, the whole folder the one-key clean should remove.
        File junk = file("kugou/cache/a.tmp", 4096).getParentFile().getParentFile();
        File kept = file("tencent/MicroMsg/WeiXin/w.jpg", 2048);
        file("DCIM/Camera/c.jpg", 1024);
        // The folder holding w.jpg's parent is whitelisted, so its 2048 bytes must survive the
        // clean.
        SqLiteProxy.instance().execSql("white_folder.db", "insert or replace into white_folder(path, name) values(?, ?)",
                new Object[]{kept.getParentFile().getParent(), "tencent/MicroMsg"});
        // The whitelist is reloaded so the new row is in effect before any scan.
        AppStatusInfo.instance().initWhiteList();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(await(() -> splash.findViewById(R.id.first_into_layout).isShown()));
        ((CheckBox) splash.findViewById(R.id.agree)).setChecked(true);
        splash.findViewById(R.id.into).performClick();
        assertTrue(await(() -> PathApp.instance().isInitAppPath()));
        // Exactly one row maps tencent/MicroMsg to WeChat.
        assertEquals(1L, (long) SqLiteProxy.instance().count("app_path.db", "select count(1) from app_path where path = ? and names = ?",
                new String[]{"tencent/MicroMsg", "WeChat"}));

        HomeActivity home = open();
        // Only the 4096-byte junk file is found; the whitelisted 2048-byte file is not counted.
        String found = home.getString(R.string.discover) + Formatter.formatFileSize(4096);
        assertTrue(await(() -> found.equals(text(cleanCard(home), R.id.title1)) && cleanCard(home).findViewById(R.id.clean_btn).isShown()));
        cleanCard(home).findViewById(R.id.clean_btn).performClick();
        String freed = home.getString(R.string.free) + Formatter.formatFileSize(4096);
        // The toast reports the same 4096 bytes as freed.
        assertTrue(await(() -> freed.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(junk.exists());
        assertTrue(kept.exists());

        card(home, home.getString(R.string.image_cache)).findViewById(R.id.root_layout).performClick();
        ImageGroupActivity groups = Robolectric.buildActivity(ImageGroupActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = groups.findViewById(R.id.list);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        // One image falls under the app named from the fetched folders and the other falls under
        // other.
        assertEquals(Set.of("WeChat:1", home.getString(R.string.other) + ":1"), new HashSet<>(ImageGroupActivityTest.groups(list)));
        // With every media source cleared, the tabs below still come out as the same two groups.
        SqLiteProxy.instance().execSql("media.db", "update media set source = null");
        TabLayout tabs = LocalActivityTest.open(R.id.images_entry, LocalActivity.class).findViewById(R.id.tab_layout);
        assertTrue(await(() -> tabs.getTabCount() == 2));
        assertEquals(Set.of("WeChat", home.getString(R.string.other)), Set.of(tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString()));
    }

    @Test
    public void signedInBeforeAnyBackupTheImagesCardOpensTheImageGroups() throws Exception {
        String photo = file("DCIM/Camera/a.jpg", 1024).getPath();
        // backed up from another device: the screen counts backuped (no backup here made it) and takes the cloud's list
        SignedIn.as(server, "wx-first");
        JSONObject backup = new JSONObject();
        backup.put("openId", "wx-first");
        backup.put("localPath", photo);
        server.store().backup(backup);
        Context app = RuntimeEnvironment.getApplication();
        // Marks the splash as already agreed for this version code, so the home screen opens
        // without the first-run step.
        SPUtils.put(app, "FirstInto" + AppUtils.getVersionCode(app), false); // agreed on the splash
        HomeActivity home = open();
        // The backup shows up from the cloud's list, as no upload was made here.
        assertTrue(await(() -> AppStatusInfo.instance().isBackup(photo)));
        String images = home.getString(R.string.image_cache);
        assertTrue(await(() -> "1".equals(text(card(home, images), R.id.title2))));
        card(home, images).findViewById(R.id.root_layout).performClick();
        assertEquals(ImageGroupActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customCleanIsBoughtFirstThenDeletesWhatTheServerNames() throws Exception {
        // 3000 and 2000 bytes are the two items the Netty server names; the 1000-byte file it does
        // not name must stay.
        File temp = file("tencent/cache/a.tmp", 3000);
        File folder = file("Download/old/b.log", 2000).getParentFile();
        File other = file("Download/keep.txt", 1000);
        // The Netty server is given the paths of the file and folder it will name.
        NettyCleanServer netty = NettyCleanServer.start(0, List.of(temp.getPath(), folder.getPath())).useInThisProcess();
        installWeChat();
        // The table is created here in case nothing has made it yet.
        SqLiteProxy.instance().execSql("app_setting.db", "create table if not exists app_setting(key text primary key, value text)");
        try {
            HomeActivity home = open();
            // the one-key clean first, once the scan has ended: then the card offers the VIP custom clean
            assertTrue(await(() -> home.getString(R.string.one_key_clean).equals(text(cleanCard(home), R.id.clean_btn))
                    && text(cleanCard(home), R.id.title1).startsWith(home.getString(R.string.discover))
                    && cleanCard(home).findViewById(R.id.clean_btn).isShown()));
            // The one-key clean runs first; only then does the button switch to the VIP custom
            // clean.
            cleanCard(home).findViewById(R.id.clean_btn).performClick();
            String vip = home.getString(R.string.vip_custom_clean);
            assertTrue(await(() -> vip.equals(text(cleanCard(home), R.id.clean_btn))));

            // Not VIP: WeChat sign-in, then a VIP order goes to WeChat unpaid; the server is not asked.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            cleanCard(home).findViewById(R.id.clean_btn).performClick();
            SendAuth.Resp auth = new SendAuth.Resp();
            // The server's store issues the code that the sign-in response hands back to the app.
            auth.code = (String) server.store().wechatAuthorize(JSONObject.parseObject("{openid:'wx-vip', nickname:'Vi'}")).get("data");
            auth.state = "login";
            Robolectric.buildActivity(WXEntryActivity.class, answerFromWeChat(auth, WXEntryActivity.class)).setup();
            Intent[] toWeChat = new Intent[1];
            // The first activity started after sign-in is the payment request going out unpaid.
            assertTrue(await(() -> toWeChat[0] != null || (toWeChat[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
            // Before payment the Netty server has received nothing and both files are untouched.
            assertTrue(netty.received().isEmpty());
            assertTrue(temp.exists() && folder.exists());

            // Paid: VIP; the server names the files, the card shows their size, its clean deletes them.
            pay(server, toWeChat[0].getStringExtra("_wxapi_payreq_prepayid"));
            // 3000 + 2000 = 5000 bytes, the two items the server named.
            String found = home.getString(R.string.discover) + Formatter.formatFileSize(5000);
            assertTrue(await(() -> found.equals(text(cleanCard(home), R.id.title1)) && cleanCard(home).findViewById(R.id.clean_btn).isShown()));
            cleanCard(home).findViewById(R.id.clean_btn).performClick();
            assertTrue(await(() -> !temp.exists() && !folder.exists()));
            // The unnamed file in the same Download folder is kept.
            assertTrue(other.exists());
        } finally {
            netty.stop();
        }
    }

    @Test
    public void upgradeDialogOnlyForANewerVersionAndItsDownloadReachesTheInstaller() throws Exception {
        String apk = "http://media-bucket.example/apk/cleaner-7901.apk";
        // The APK bytes sit in the server's media store under the path the URL ends with.
        server.store().writeMedia("backup-cloud", "apk/cleaner-7901.apk", new byte[3000]);
        // Version code 7900 is not treated as newer, so no dialog appears.
        server.store().offerVersion(7900, "6.11.7900", "same", apk, 0);
        open();
        // assertFalse after a full wait: no dialog appeared during it.
        assertFalse(await(() -> ShadowDialog.getLatestDialog() != null));

        // 7901 is newer, so the next home screen shows the upgrade dialog.
        server.store().offerVersion(7901, "6.11.7901", "fixes", apk, 0);
        HomeActivity home = open();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals(home.getString(R.string.new_version) + "6.11.7901",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Intent download = shadowOf(home).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // The download URL travels as the DownloadService extra.
        assertEquals(apk, download.getStringExtra("DownloadService"));

        // Cleared so the next started activity seen is the installer, started by the download.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The download service is run by hand from the intent the dialog started.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        assertTrue(await(() -> install[0] != null || (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        // The installer is opened with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install[0].getType());

        // a forced version downloads at once, from the stand-in too
        server.store().offerVersion(7902, "6.11.7902", "must", apk, 1);
        // The forced flag 1 comes with version 7902.
        open();
        assertTrue(await(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString().endsWith("7902")));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Intent[] forced = new Intent[1];
        assertTrue(await(() -> forced[0] != null || (forced[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals("application/vnd.android.package-archive", forced[0].getType());
    }

    @Test
    public void aRotatedScreenIsBuiltAgainAndTheProcessGoesOn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_entry).performClick();
        // This controller is built directly instead of through open, so it is added to opened by
        // hand.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        opened.add(home.get());
        // recreate replaces the instance, so both the old and the new one are recorded for
        // teardown.
        home.recreate();
        opened.add(home.get());
        // The rebuilt screen lays out its clean card again.
        assertTrue(await(() -> cleanCard(home.get()) != null));
    }
}
