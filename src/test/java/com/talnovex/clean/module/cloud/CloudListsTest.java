/*
 * Robolectric tests of the cloud image, video and document lists, opened from the
 * BackupCloudActivity overview and run against a local BackendServer. signIn starts the server and
 * signs in as one openId. Each test then fills the cloud either through the real backup queue or
 * with seed, which writes a record and its XOR-ed object straight into the store. Checks read the
 * URLs the screens load and compare the bytes with the originals. Every screen opened is kept in
 * opened and destroyed in tearDown, which also signs out, stops the server and clears the
 * cleaner.server and cleaner.rsaKey properties.
 */
package com.talnovex.clean.module.cloud;

import static com.talnovex.clean.module.image.ImageGroupActivityTest.cells;
import static com.talnovex.clean.module.image.ImageGroupActivityTest.open;
import static com.talnovex.clean.module.image.ImageGroupActivityTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.backup.BackupTest;
import com.talnovex.clean.module.clean.ScannedTree;
import com.talnovex.clean.module.grid.bean.GridBean;
import com.talnovex.clean.module.service.ServiceProxy;
import com.talnovex.clean.module.setting.SignedIn;
import com.talnovex.clean.module.video.player.VideoFragment;
import com.talnovex.clean.module.video.player.mediaplayer.NativePlayer;
import com.talnovex.clean.utils.CloudUrlHelper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.BackendServer;

/** The cloud image, video and document lists, opened from the cloud overview, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudListsTest {
    /** The key the seeded objects are stored with. */
    private static final int KEY = 0x5a;
    /**
     * Started by signIn. tearDown checks it for null because it stops the server only when a test
     * started one.
     */
    private BackendServer server;
    /** The lists and players a test opened: the grids share one static list and all listen on EventBus. */
    private final List<Activity> opened = new ArrayList<>();

    @After
    public void tearDown() {
        // Each screen is destroyed, so its EventBus listeners and the grids' shared list do not
        // reach into the next test.
        for (Activity screen : opened) InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        SignedIn.out();
        if (server != null) server.stop();
        System.clearProperty("cleaner.server");
        System.clearProperty("cleaner.rsaKey");
    }

    private void signIn(String openId) throws Exception {
        // Port 0 is passed to start, and the server is used for the app's requests in this
        // process.
        server = BackendServer.start(0).useInThisProcess();
        SignedIn.as(server, openId);
    }

    private static String path(String rel) {
        return new File(Environment.getExternalStorageDirectory(), rel).getPath();
    }

    /** A backup record and its stored object (XOR-ed with KEY), as the backup queue leaves them. */
    private void seed(String openId, String localPath, int type, byte[] bytes) throws Exception {
        JSONObject record = new JSONObject();
        record.put("openId", openId);
        record.put("localPath", localPath);
        // The object key is the file's name, so v2.mp4 is stored under "v2.mp4", the name stored()
        // and deleteMedia use later.
        record.put("cloudPath", new File(localPath).getName());
        record.put("type", type);
        record.put("encryptKey", KEY);
        record.put("size", bytes.length);
        // Writes the record directly into the store, skipping the upload the app would make.
        server.store().backup(record);
        server.store().writeMedia("backup-cloud", new File(localPath).getName(), xor(bytes, KEY));
        Thread.sleep(5); // distinct creation times
    }

    private static byte[] xor(byte[] bytes, int key) {
        byte[] out = bytes.clone();
        // XOR with the same key twice gives back the original bytes, so xor(stored(k), KEY)
        // recovers what was seeded.
        for (int i = 0; i < out.length; i++) out[i] ^= key;
        return out;
    }

    private static byte[] read(String url) throws Exception {
        // Opens the URL with the JDK and reads the whole body, so the test sees the exact bytes
        // that URL serves.
        try (java.io.InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The model Glide was last asked to load into {@code view}, or null. */
    private static String glideModel(ImageView view) {
        // The target reads the request Glide keeps on the view, which is null if nothing was
        // loaded into it.
        Object request = new DrawableImageViewTarget(view).getRequest();
        try {
            // Glide's request keeps its model in a private field named model, read here by
            // reflection. When there is no request, the method returns null.
            Field model = request == null ? null : request.getClass().getDeclaredField("model");
            if (model != null) model.setAccessible(true);
            return model == null ? null : (String) model.get(request);
        } catch (ReflectiveOperationException e) {
            // A missing field or a failed access fails the test instead of passing silently.
            throw new AssertionError(e);
        }
    }

    private byte[] stored(String key) {
        try {
            // Returns the object's bytes, or null once the object is gone, as the delete checks
            // expect.
            return server.store().readMedia("backup-cloud", key);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Kept so that tests can still read the overview's rows after opening a list from it.
     */
    private BackupCloudActivity overview;

    private JSONArray backups() {
        // The records as the server holds them, read again on every call so the waits see changes.
        return server.store().snapshot().getJSONArray("backups");
    }

    /** The cloud overview (its rows: images, videos, documents of the cloud) opens row {@code row}. */
    private <T extends Activity> T fromOverview(Class<T> list, int row) throws Exception {
        overview = Robolectric.buildActivity(BackupCloudActivity.class).setup().get();
        ListView rows = overview.findViewById(R.id.list);
        // The overview loads its rows in the background, so the test waits until row exists before
        // opening it.
        ScannedTree.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > row);
        // The screen the tap starts is recorded, so tearDown destroys it.
        T screen = open(overview, rows, row, list);
        opened.add(screen);
        return screen;
    }

    private static void confirm() {
        // Confirms the latest dialog, which here is the delete confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
    }

    @Test
    public void anImageBackedUpByTheQueueIsListedRestoredAndDeletedInTheViewer() throws Exception {
        // Unlike the other tests, this one backs up through the app's queue instead of calling
        // seed.
        signIn("wx-cloud-images");
        BackupTest.registerService();
        File photo = new File(path("DCIM/Camera/cloud.jpg"));
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[40_000]);
        // The type is 1, the same value seed uses for images.
        ServiceProxy.instance().backupControl().backupFile(photo.getPath(), 1);
        // The record is written before its thumbnail, so the wait also requires the thumbnail key
        // to be present.
        ScannedTree.await(() -> backups().size() == 1 && backups().getJSONObject(0).getString("thumbnail") != null);
        JSONObject backup = backups().getJSONObject(0);
        String cloudPath = backup.getString("cloudPath");
        // Deleting the local file lets the later restore be proved by the file reappearing with
        // its bytes.
        assertTrue(photo.delete());

        CloudImageActivityBase grid = fromOverview(CloudImageActivityBase.class, 0);
        GridView cellsView = grid.findViewById(R.id.grid_view);
        ScannedTree.await(() -> cellsView.getAdapter() != null && cells(cellsView).size() == 1);
        GridBean cell = cells(cellsView).get(0);
        assertFalse(cell.isCloudTag());
        // the overview and the grid show the thumbnail, the viewer the photo, as they were before the backup
        byte[] thumb = xor(stored(backup.getString("thumbnail")), backup.getIntValue("thumbEncryptKey"));
        assertArrayEquals(thumb, read(cell.getIcon()));
        ListView rows = overview.findViewById(R.id.list);
        // The overview row keeps its image URL in the tag_image_group tag of image1.
        assertArrayEquals(thumb, read((String) rows.getAdapter().getView(0, null, rows).findViewById(R.id.image1).getTag(R.id.tag_image_group)));
        tap(cellsView, cell.getId());
        CloudFullScreenImageActivity cloudOnly = Robolectric.buildActivity(CloudFullScreenImageActivity.class,
                shadowOf(grid).getNextStartedActivity()).setup().get();
        ImageView image = cloudOnly.findViewById(R.id.iv);
        ScannedTree.await(() -> glideModel(image) != null);
        // The URL the viewer loads must serve the decrypted photo, the 40000 zero bytes written
        // before.
        assertArrayEquals(new byte[40_000], read(glideModel(image)));
        cloudOnly.finish();

        // restore: the original bytes are written back to the file's path
        grid.findViewById(R.id.menu_layout).performClick();
        tap(cellsView, cell.getId());
        grid.findViewById(R.id.recover_layout).performClick();
        // Restoring ends selection, so the select bar hides once the work is done.
        ScannedTree.await(() -> photo.exists() && grid.findViewById(R.id.select_layout).getVisibility() != View.VISIBLE);
        assertArrayEquals(new byte[40_000], Files.readAllBytes(photo.toPath()));

        // the viewer deletes it from the cloud: record, objects and used space
        tap(cellsView, cell.getId());
        Intent view = shadowOf(grid).getNextStartedActivity();
        // Selection is off again, so this tap opens the viewer at index 0.
        assertEquals(0, view.getIntExtra("position", -1));
        CloudFullScreenImageActivity viewer = Robolectric.buildActivity(CloudFullScreenImageActivity.class, view).setup().get();
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.position)).getText().toString());
        viewer.findViewById(R.id.delete).performClick();
        confirm();
        // Waits until the record, the grid cell and the stored object are all gone.
        ScannedTree.await(() -> backups().isEmpty() && cells(cellsView).isEmpty()
                && stored(cloudPath) == null);
        assertNull(stored(backup.getString("thumbnail")));
        // The users' usedSize summed over all users must drop back to 0 once the only backup is
        // deleted.
        assertEquals(0, server.store().snapshot().getJSONObject("users").values().stream()
                .mapToLong(u -> ((JSONObject) u).getLongValue("usedSize")).sum());
        assertTrue(photo.exists()); // only the cloud copy goes
    }

    @Test
    public void aCloudVideoPlaysFromItsUrlIsRestoredAndDeleted() throws Exception {
        signIn("wx-cloud-videos");
        String older = path("DCIM/Camera/v1.mp4");
        String newer = path("DCIM/Camera/v2.mp4");
        // Type 2 marks videos. The newer file is seeded second, 5 ms later.
        seed("wx-cloud-videos", older, 2, new byte[]{1, 2, 3});
        seed("wx-cloud-videos", newer, 2, new byte[]{4, 5, 6, 7});

        CloudVideoActivityBase grid = fromOverview(CloudVideoActivityBase.class, 0);
        GridView cellsView = grid.findViewById(R.id.grid_view);
        ScannedTree.await(() -> cellsView.getAdapter() != null && cells(cellsView).size() == 2);
        // The grid lists the newest first. Cell ids hold the local path after a "|".
        String newerId = cells(cellsView).get(0).getId();
        assertEquals(newer, newerId.split("\\|")[1]);

        // the player is given the video's decrypting URL (after cloud/isExpired)
        String url = CloudUrlHelper.getInstance().getDecryptUrl("http://media-bucket.example/v2.mp4", KEY);
        // Registers the decrypting URL with ShadowMediaPlayer, with a 3000 ms duration and no
        // preparation delay, so the player can prepare and start on that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        CloudPlayerActivity player = player(grid, cellsView, newerId);
        assertEquals("1/2", ((TextView) player.findViewById(R.id.num)).getText().toString());
        VideoFragment page = page(player);
        // idle() runs inside the wait, so the page's delayed start can create and start the
        // player.
        ScannedTree.await(() -> {
            idle();
            NativePlayer nativePlayer = nativePlayer(page);
            return nativePlayer != null && url.equals(nativePlayer.getDataSource()) && nativePlayer.isPlaying();
        });
        // The player's URL serves the decrypted bytes 4, 5, 6, 7.
        assertArrayEquals(new byte[]{4, 5, 6, 7}, read(url));

        player.findViewById(R.id.reset).performClick();
        // reset restores the video to its local path, 4 bytes long.
        ScannedTree.await(() -> new File(newer).length() == 4);
        assertArrayEquals(new byte[]{4, 5, 6, 7}, Files.readAllBytes(new File(newer).toPath()));
        player.findViewById(R.id.delete).performClick();
        confirm();
        // Only the played video is deleted, so one record and one cell remain.
        ScannedTree.await(() -> backups().size() == 1 && cells(cellsView).size() == 1);
        assertNull(stored("v2.mp4"));

        // the grid deletes the other one (cloud/delete2)
        player.finish();
        grid.findViewById(R.id.menu_layout).performClick();
        // The remaining cell is selected after selection mode was turned on.
        tap(cellsView, cells(cellsView).get(0).getId());
        grid.findViewById(R.id.delete_layout).performClick();
        confirm();
        ScannedTree.await(() -> backups().isEmpty());
        assertNull(stored("v1.mp4"));
    }

    /** The player a tap on cell {@code id} starts. */
    private CloudPlayerActivity player(Activity grid, GridView cellsView, String id) {
        // The tap starts the player. Its recorded intent is used to build the activity, which is
        // recorded so tearDown destroys it.
        tap(cellsView, id);
        CloudPlayerActivity player = Robolectric.buildActivity(CloudPlayerActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
        opened.add(player);
        return player;
    }

    /** The shown page, its surface ready. */
    private static VideoFragment page(CloudPlayerActivity player) throws Exception {
        VideoFragment[] page = new VideoFragment[1];
        ScannedTree.await(() -> {
            // The shown page is the resumed VideoFragment among the manager's fragments.
            for (androidx.fragment.app.Fragment f : player.getSupportFragmentManager().getFragments()) {
                if (f instanceof VideoFragment && f.isResumed()) page[0] = (VideoFragment) f;
            }
            return page[0] != null;
        });
        // Calls the surface callback directly, as if the page's surface had become ready at 320 by
        // 240, so the page goes on to play.
        page[0].onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        return page[0];
    }

    private static NativePlayer nativePlayer(VideoFragment page) {
        try {
            // Reads the private nativePlayer field by reflection. It stays null while no player
            // was made.
            Field field = VideoFragment.class.getDeclaredField("nativePlayer");
            field.setAccessible(true);
            return (NativePlayer) field.get(page);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper run what is due in the next 600 ms (the player's delayed starts). */
    private static void idle() {
        // Advances the main looper clock 600 ms and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void deletingTheLastVideoInThePlayerShowsTheOneBeforeAndDeletingTheOnlyOneClosesIt() throws Exception {
        signIn("wx-cloud-last");
        seed("wx-cloud-last", path("DCIM/Camera/l1.mp4"), 2, new byte[]{1});
        seed("wx-cloud-last", path("DCIM/Camera/l2.mp4"), 2, new byte[]{2});
        CloudVideoActivityBase grid = fromOverview(CloudVideoActivityBase.class, 0);
        GridView cellsView = grid.findViewById(R.id.grid_view);
        ScannedTree.await(() -> cellsView.getAdapter() != null && cells(cellsView).size() == 2);
        // Opens the second cell, the last one in the grid, so the counter starts at "2/2".
        CloudPlayerActivity player = player(grid, cellsView, cells(cellsView).get(1).getId());
        TextView num = player.findViewById(R.id.num);
        assertEquals("2/2", num.getText().toString());

        player.findViewById(R.id.delete).performClick();
        confirm();
        ScannedTree.await(() -> {
            idle();
            // After deleting the last video, the player moves to the one before it, so the counter
            // reads "1/1".
            return backups().size() == 1 && "1/1".equals(num.getText().toString());
        });
        player.findViewById(R.id.delete).performClick();
        confirm();
        ScannedTree.await(() -> {
            idle();
            // Deleting the only video left must finish the player.
            return backups().isEmpty() && player.isFinishing();
        });
    }

    @Test
    public void aCloudVideoIsCheckedForExpiryBeforeItPlays() throws Exception {
        signIn("wx-cloud-cold");
        seed("wx-cloud-cold", path("DCIM/Camera/cold.mp4"), 2, new byte[]{1});
        server.store().deleteMedia("backup-cloud", "cold.mp4"); // archived: cloud/isExpired answers true
        CloudVideoActivityBase grid = fromOverview(CloudVideoActivityBase.class, 0);
        GridView cellsView = grid.findViewById(R.id.grid_view);
        ScannedTree.await(() -> cellsView.getAdapter() != null && cells(cellsView).size() == 1);
        VideoFragment page = page(player(grid, cellsView, cells(cellsView).get(0).getId()));
        ScannedTree.await(() -> {
            idle();
            // An expired video shows wake_tip on the page.
            return page.getView().findViewById(R.id.wake_tip).getVisibility() == View.VISIBLE;
        });
        // No native player is made for an expired video.
        assertNull(nativePlayer(page));
    }

    @Test
    public void anEmptyCloudShowsTheEmptyStateAndADocumentIsFoundOpenedAndDeleted() throws Exception {
        signIn("wx-cloud-docs");
        // Opened before anything is seeded, so the list has no documents and must show its empty
        // state.
        org.robolectric.android.controller.ActivityController<CloudDocActivity> shown =
                Robolectric.buildActivity(CloudDocActivity.class, new Intent()).setup();
        CloudDocActivity empty = shown.get();
        ScannedTree.await(() -> empty.findViewById(R.id.empty_layout) != null
                && empty.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        // The loading view must be hidden once the empty state is shown.
        assertEquals(View.GONE, empty.findViewById(R.id.loading_layout).getVisibility());
        // Destroyed before seeding, leaving the screen opened from the overview as the only
        // document list.
        shown.pause().stop().destroy();

        String report = path("Documents/report-2023.pdf");
        seed("wx-cloud-docs", report, 3, "pdf".getBytes());
        seed("wx-cloud-docs", path("Documents/notes.docx"), 3, "doc".getBytes());
        // The image only gives the overview an images row. The document list must not include it.
        seed("wx-cloud-docs", path("DCIM/i.jpg"), 1, new byte[1]);
        // no videos: the documents are the overview's second row
        CloudDocActivity docs = fromOverview(CloudDocActivity.class, 1);
        ListView list = docs.findViewById(R.id.doc_list_view);
        // Only the two type 3 records are listed.
        ScannedTree.await(() -> list.getAdapter().getCount() == 2);

        // typed fast: the answer to "O", still on its way when "REPORT" is typed, is dropped
        ((MaterialSearchView) docs.findViewById(R.id.search_view)).setQuery("O", false);
        ((MaterialSearchView) docs.findViewById(R.id.search_view)).setQuery("REPORT", false);
        // "O" matches both documents and "REPORT" matches only report-2023.pdf. A count of 1
        // therefore shows that the late answer to "O" was dropped.
        Thread.sleep(1000); // both answers are back before the list hears either
        ScannedTree.await(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("report-2023.pdf", ((TextView) row.findViewById(R.id.title)).getText().toString());

        // tapped, it is downloaded to its path and opened
        row.findViewById(R.id.root_layout).performClick();
        Intent[] opened = new Intent[1];
        // The assignment inside the condition keeps the first started intent once one exists.
        ScannedTree.await(() -> opened[0] != null || (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        // The download wrote the decrypted content "pdf" to the file's local path.
        assertEquals("pdf", new String(Files.readAllBytes(new File(report).toPath())));

        docs.findViewById(R.id.menu_layout).performClick();
        // Selects the only row, the report, after selection mode was turned on.
        list.getAdapter().getView(0, null, list).findViewById(R.id.root_layout).performClick();
        docs.findViewById(R.id.delete_layout).performClick();
        confirm();
        // Two records are left, notes.docx and the image, and the filtered list is empty.
        ScannedTree.await(() -> backups().size() == 2 && list.getAdapter().getCount() == 0);
        // The first remaining record is notes.docx, so the report's record is the one removed.
        assertEquals(path("Documents/notes.docx"), backups().getJSONObject(0).getString("localPath"));
        // The report's stored object is gone as well.
        assertNull(stored("report-2023.pdf"));
    }
}
