/*
 * Tests the upload path end to end. signIn starts a BackendServer and writes the open_id row the
 * app reads as a signed-in user. registerService binds the single BackupService by hand, and each
 * test queues files through ServiceProxy. It then watches the wait_backup2 and backuped databases,
 * the upload list and the server's store. Tests a and d hold the store's monitor so uploads cannot
 * finish while the list is inspected. tearDown runs after every test in name order, destroying the
 * upload list, removing open_id and stopping the server.
 */
package com.talnovex.clean.module.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.backup.list.UploadListActivity;
import com.talnovex.clean.module.cloud.BackupCloudActivity;
import com.talnovex.clean.module.local.media.LocalActivity;
import com.talnovex.clean.module.local.media.LocalActivityTest;
import com.talnovex.clean.module.main.MainActivity;
import com.talnovex.clean.module.scan.scanner.Scanner;
import com.talnovex.clean.module.service.ServiceProxy;
import com.talnovex.clean.sqlite.DatabaseHelper;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.utils.CloudUrlHelper;
import com.talnovex.clean.utils.Formatter;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import standin.BackendServer;

/**
 * The backup queue, the upload list and the cloud overview against the stand-in backend. The
 * tests run in name order: the failed upload (c) stays queued until it cancels the file.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BackupTest {

    /** One BackupService for the run: its upload thread lives as long as the process, as in the app. */
    private static BackupService service;
    /**
     * Set by signIn; test c nulls it after stopping the server itself, so tearDown does not stop
     * it twice.
     */
    private BackendServer server;
    /** The upload list test a opens: it stays subscribed to the service's events until destroyed. */
    private ActivityController<UploadListActivity> uploadList;

    @After
    public void tearDown() {
        // A live subscriber makes the service's later events queue for the main looper, which
        // Robolectric clears after the test; EventBus's main poster then stays marked busy and
        // never delivers a main-thread event again (e.g. the sign-in's in a later test).
        if (uploadList != null) {
            uploadList.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Removing open_id signs the user out, so each test starts signed out unless it calls
        // signIn; test b relies on this for its first check.
        SqLiteProxy.instance().execSql("app_setting.db", "delete from app_setting where key = ?", new Object[]{"open_id"});
        if (server != null) {
            server.stop();
        }
        // Cleared even when no server ran, since clearing an absent property changes nothing.
        System.clearProperty("cleaner.server");
        System.clearProperty("cleaner.rsaKey");
    }

    /** Starts the stand-in with a cloud user and signs that user in as WeChat sign-in leaves it. */
    private JSONObject signIn(String openId) throws Exception {
        // Each sign-in starts a new server, so nothing stored by an earlier test is seen.
        server = BackendServer.start(0).useInThisProcess();
        JSONObject body = new JSONObject();
        body.put("openId", openId);
        // cloudLogin is called on the store directly, not over HTTP, and toJSON turns its data
        // into a JSONObject whose userId and totalSize the callers read.
        JSONObject user = (JSONObject) com.alibaba.fastjson.JSON.toJSON(server.store().cloudLogin(body).get("data"));
        // The table is created when absent because the app may not have opened app_setting.db yet
        // in this run. The plain insert would fail on a leftover open_id key, which tearDown's
        // delete prevents.
        SqLiteProxy.instance().initDatabase(RuntimeEnvironment.getApplication(), "app_setting.db", false);
        SqLiteProxy.instance().execSql("app_setting.db", "create table if not exists app_setting(key text primary key, value text)");
        SqLiteProxy.instance().execSql("app_setting.db", "insert into app_setting(key, value) values(?, ?)", new Object[]{"open_id", openId});
        return user;
    }

    /** Robolectric runs no services: the BackupService binder is what binding it answers (one service per run, also for the image test). */
    public static void registerService() {
        Application app = RuntimeEnvironment.getApplication();
        // The service lives in a static field, so its queue and upload thread carry across tests
        // and into CloudListsTest, which calls this method too.
        if (service == null) {
            service = Robolectric.buildService(BackupService.class).create().get();
        }
        Intent intent = new Intent(app, BackupService.class);
        // Robolectric answers bindService for this intent with the given binder, so ServiceProxy's
        // binding completes once the main looper runs its callback.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BackupService.class), service.onBind(intent));
        ServiceProxy.instance().initService(app);
        // backupControl() stays null until that connection callback has run, which waitFor's
        // idling triggers.
        waitFor(() -> ServiceProxy.instance().backupControl() != null);
    }

    /**
     * Polls for up to ten seconds in 20 ms steps. An interrupt becomes an AssertionError, so
     * callers such as registerService need no throws clause.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static File newFile(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        byte[] bytes = new byte[size];
        // A fixed seed gives every file of the same size the same bytes on every run, so contents
        // can be compared after a round trip; an existing file of that name is overwritten.
        new Random(7).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** The activity the Cloud tab's button {@code buttonId} starts, or null. */
    private static Intent clickOnCloudTab(int buttonId) {
        // A fresh MainActivity is built on each call. Selecting the tab and idling inflates the
        // Cloud tab so the button exists before it is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.tab_cloud);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private static long count(String db, String sql, String path) {
        // Only path is bound, so every SQL passed here must have exactly one placeholder; extra
        // conditions such as state are written literally.
        return DatabaseHelper.getInstance().queryCount(db, sql, new String[]{path});
    }

    @Test
    public void a_backupThroughServiceProxyShowsInTheUploadListAndReachesTheStandIn() throws Exception {
        signIn("wx-backup-1");
        registerService();
        File photo = newFile("photo.jpg", 200_000);
        String path = photo.getPath();
        RecyclerView rows;
        // Requests wait while the test holds the store: the file stays queued while the list opens.
        synchronized (server.store()) {
            // The file is queued with type 1. Its upload blocks on the held store, so the row is
            // still waiting when the list opens.
            ServiceProxy.instance().backupControl().backupFile(path, 1);
            Intent intent = clickOnCloudTab(R.id.upload_list);
            assertEquals(UploadListActivity.class.getName(), intent.getComponent().getClassName());
            uploadList = Robolectric.buildActivity(UploadListActivity.class, intent).setup();
            rows = uploadList.get().findViewById(R.id.recycler_view);
            RecyclerView shown = rows;
            // Exactly one child shows only this file is queued; the list updates from the
            // service's events, which is why uploadList is kept until tearDown.
            waitFor(() -> shown.getAdapter() != null && shown.getChildCount() == 1);
            assertEquals("photo.jpg", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
        }
        // Done: the row leaves the list, the stand-in keeps the record and the XOR-ed bytes.
        RecyclerView shown = rows;
        // Once the monitor is released the upload goes on; an empty adapter means the service
        // reported the file done.
        waitFor(() -> shown.getAdapter().getItemCount() == 0);
        JSONObject backup = server.store().snapshot().getJSONArray("backups").getJSONObject(0);
        assertEquals(path, backup.getString("localPath"));
        assertEquals(1, backup.getIntValue("type"));
        assertEquals(photo.length(), backup.getLongValue("size"));
        byte[] original = Files.readAllBytes(photo.toPath());
        int key = backup.getIntValue("encryptKey");
        // A key in 1 to 254 is required. The stored object must also differ from the file, showing
        // the bytes were XOR-ed before the upload.
        assertTrue(key >= 1 && key <= 254);
        assertFalse(Arrays.equals(original, server.store().readMedia("backup-cloud", backup.getString("cloudPath"))));
        // The viewers fetch it through CloudUrlHelper, which decrypts it on the way.
        String url = CloudUrlHelper.getInstance().getDecryptUrl("http://backup-cloud-YOUR_APP_ID.file.myqcloud.com/" + backup.getString("cloudPath"), key);
        // Reading through the decrypting URL must give back the file's exact bytes, so the
        // recorded encryptKey is the one used.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(original, in.readAllBytes());
        }
        // The thumbnail is a separate object under its own key in the same bucket.
        assertNotNull(server.store().readMedia("backup-cloud", backup.getString("thumbnail")));
        // The two database moves may land after the list empties, so they are polled: the file
        // must be in backuped exactly once and gone from wait_backup2.
        waitFor(() -> count("backuped.db", "select count(1) from backuped where localPath = ?", path) == 1
                && count("wait_backup2.db", "select count(1) from wait_backup2 where path = ?", path) == 0);
    }

    @Test
    public void b_overviewShowsTheStandInCountsAndSpaceAndAsksSignedOutUsersToSignIn() throws Exception {
        // Signed out: the Cloud tab's overview button asks for the sign-in and opens nothing.
        assertNull(clickOnCloudTab(R.id.cloud_overview));
        // getLatestDialog is null when no dialog appeared, so a NullPointerException here means
        // the sign-in prompt was not shown.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        JSONObject user = signIn("wx-overview");
        // Two type-1 records and one type-2 record of 1000 bytes each give image and video rows of
        // 2 and 1, with 3000 bytes used. System.nanoTime keeps the paths distinct so the store
        // keeps all three.
        for (int type : new int[]{1, 1, 2}) {
            JSONObject record = new JSONObject();
            record.put("openId", "wx-overview");
            record.put("localPath", "/sdcard/DCIM/" + type + "_" + System.nanoTime() + ".jpg");
            record.put("cloudPath", "c" + System.nanoTime());
            record.put("type", type);
            record.put("size", 1000);
            server.store().backup(record);
        }
        Intent intent = clickOnCloudTab(R.id.cloud_overview);
        BackupCloudActivity overview = Robolectric.buildActivity(BackupCloudActivity.class, intent).setup().get();
        ListView list = overview.findViewById(R.id.list);
        // Two children means one row per type present; bottom_layout becomes visible only after
        // the space figures have loaded.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2
                && overview.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
        // The image row comes first, before the video row.
        assertEquals(overview.getString(R.string.image), ((TextView) list.getChildAt(0).findViewById(R.id.source)).getText().toString());
        assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.num)).getText().toString());
        assertEquals("1", ((TextView) list.getChildAt(1).findViewById(R.id.num)).getText().toString());
        // Used space is 3 × 1000 = 3000 bytes, formatted as the app does; endsWith allows any text
        // in front of the figure.
        String space = Formatter.formatFileSize(3000) + "/" + Formatter.formatFileSize(user.getLongValue("totalSize"));
        assertTrue(((TextView) overview.findViewById(R.id.cloud_id)).getText().toString().endsWith(space));
    }

    @Test
    public void c_checkSizeNoSpaceQueuesNothingAndAFailedUploadStaysQueued() throws Exception {
        JSONObject user = signIn("wx-full");
        // usedSize equal to totalSize leaves no free space, so the server refuses room for any
        // upload.
        server.store().user(user.getIntValue("userId")).usedSize = user.getLongValue("totalSize");
        // Only the DCIM directory is created; clip.jpg there exists only as a media.db row of size
        // 1, while the real 1000-byte file stays as DCIM_clip.jpg.
        String dcim = newFile("DCIM_clip.jpg", 1000).getPath().replace("DCIM_clip.jpg", "DCIM/clip.jpg");
        new File(dcim).getParentFile().mkdirs();
        SqLiteProxy.instance().initDatabase(RuntimeEnvironment.getApplication(), "media.db", false);
        SqLiteProxy.instance().execSql("media.db", "create table if not exists media(path text primary key, size int, type int, source text)");
        SqLiteProxy.instance().execSql("media.db", "insert or replace into media(path, size, type, source) values('" + dcim + "', 1, 1, 'local')");
        // Nothing backed up: the overview offers the camera roll; the stand-in answers "no space".
        BackupCloudActivity overview = Robolectric.buildActivity(BackupCloudActivity.class).setup().get();
        // The camera-roll offer comes as a dialog once the overview has loaded; its positive
        // button asks the server for room.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast text is compared exactly, and no wait_backup2 row for the path means the
        // refusal queued nothing.
        assertEquals("云空间不足，请增加云空间!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("wait_backup2.db", "select count(1) from wait_backup2 where path = ?", dcim));
        overview.finish();

        // The stand-in is gone: the upload fails and the file stays queued, not backed up.
        registerService();
        // Stopped after registerService, so the bound service keeps running but its backend is
        // gone.
        server.stop();
        String path = newFile("lost.jpg", 5000).getPath();
        ServiceProxy.instance().backupControl().backupFile(path, 1);
        // The row first has to reach state 1. The 1.5 s sleep then lets the failed attempt finish,
        // after which the path must still have exactly one queue row and no backuped row.
        waitFor(() -> count("wait_backup2.db", "select count(1) from wait_backup2 where path = ? and state = 1", path) == 1);
        Thread.sleep(1500);
        assertEquals(1, count("wait_backup2.db", "select count(1) from wait_backup2 where path = ?", path));
        assertEquals(0, count("backuped.db", "select count(1) from backuped where localPath = ?", path));
        // Cancelling it frees the queue.
        BackupManager.getInstance().bind(RuntimeEnvironment.getApplication(), binder -> binder.cancel(path));
        waitFor(() -> count("wait_backup2.db", "select count(1) from wait_backup2 where path = ?", path) == 0);
        // Nulling the field keeps tearDown from stopping the already stopped server.
        server = null;
    }

    @Test
    public void d_pauseThenResumeInTheUploadListFinishesThatFileAndTheOnesAfter() throws Exception {
        signIn("wx-pause");
        registerService();
        String first = newFile("first.jpg", 900_000).getPath();
        String next = newFile("next.jpg", 5000).getPath();
        RecyclerView rows;
        // The held store keeps the first file at its thumbnail while the list pauses it.
        synchronized (server.store()) {
            ServiceProxy.instance().backupControl().backupFile(first, 1);
            // Both files are queued in order, so the 900,000-byte first file is row 0 of the list.
            ServiceProxy.instance().backupControl().backupFile(next, 1);
            uploadList = Robolectric.buildActivity(UploadListActivity.class, clickOnCloudTab(R.id.upload_list)).setup();
            rows = uploadList.get().findViewById(R.id.recycler_view);
            RecyclerView shown = rows;
            waitFor(() -> shown.getChildCount() == 2 && shown.getChildAt(0).findViewById(R.id.controller_btn).isShown());
            // The row's controller button pauses the first file. state 2 in wait_backup2 must be
            // recorded before the monitor is released, or the upload would simply continue.
            shown.getChildAt(0).findViewById(R.id.controller_btn).performClick();
            waitFor(() -> count("wait_backup2.db", "select count(1) from wait_backup2 where path = ? and state = 2", first) == 1);
        }
        // Past the service's one-second check it stays paused; resumed, both files are backed up.
        Thread.sleep(1500);
        // Idling runs the list's pending updates so row 0 shows the paused text.
        shadowOf(Looper.getMainLooper()).idle();
        // No backup record at all means neither file was uploaded during the pause, so the queue
        // did not skip past the paused file to the next one.
        assertEquals(0, server.store().snapshot().getJSONArray("backups").size());
        assertEquals(uploadList.get().getString(R.string.upload_paused), ((TextView) rows.getChildAt(0).findViewById(R.id.size)).getText().toString());
        // The same button resumes. The list empties only after both files finish, and next's
        // backuped row confirms the later file went through too.
        rows.getChildAt(0).findViewById(R.id.controller_btn).performClick();
        RecyclerView shown = rows;
        waitFor(() -> shown.getAdapter().getItemCount() == 0 && count("backuped.db", "select count(1) from backuped where localPath = ?", next) == 1);
        assertEquals(2, server.store().snapshot().getJSONArray("backups").size());
    }

    @Test
    public void e_aVideoBackedUpFromTheVideosScreenUploadsWithAThumbnailOfItsFrame() throws Exception {
        signIn("wx-video");
        registerService();
        String video = LocalActivityTest.files("DCIM/Camera/clip.mp4")[0];
        // The device's decoder: the frame it gives for the video (Robolectric's getFrameAtTime() reads the one at 1 us).
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video), 1, Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
        // The scanner fills the media data the videos screen reads; the wait for two adapter items
        // covers its asynchronous run.
        Scanner.getInstance().start(RuntimeEnvironment.getApplication());
        LocalActivity videos = LocalActivityTest.open(R.id.videos_entry, LocalActivity.class);
        waitFor(() -> videos.findViewById(R.id.content_recycler) != null
                && ((RecyclerView) videos.findViewById(R.id.content_recycler)).getAdapter().getItemCount() == 2);
        // The backup button queues the screen's video through the same service as the other tests.
        videos.findViewById(R.id.backup_button).performClick();
        waitFor(() -> count("backuped.db", "select count(1) from backuped where localPath = ?", video) == 1
                && server.store().snapshot().getJSONArray("backups").size() == 1);
        JSONObject backup = server.store().snapshot().getJSONArray("backups").getJSONObject(0);
        assertEquals(video, backup.getString("localPath"));
        // Type 2 marks a video. The stored object has the file's length because XOR changes bytes
        // but not their count.
        assertEquals(2, backup.getIntValue("type"));
        assertEquals(new File(video).length(), server.store().readMedia("backup-cloud", backup.getString("cloudPath")).length);
        assertNotNull(server.store().readMedia("backup-cloud", backup.getString("thumbnail")));
    }

    @Test
    public void f_aFileGoneBeforeItsUploadHoldsUpNoneAfterIt() throws Exception {
        signIn("wx-gone");
        registerService();
        // gone.jpg is never created, so its upload finds no file.
        String gone = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "gone.jpg").getPath();
        String path = newFile("after.jpg", 5000).getPath();
        ServiceProxy.instance().backupControl().backupFile(gone, 1);
        ServiceProxy.instance().backupControl().backupFile(path, 1);
        // after.jpg reaching backuped shows the queue moved past the missing file, and the missing
        // one leaves no wait_backup2 row behind.
        waitFor(() -> count("backuped.db", "select count(1) from backuped where localPath = ?", path) == 1);
        assertEquals(0, count("wait_backup2.db", "select count(1) from wait_backup2 where path = ?", gone));
    }
}
