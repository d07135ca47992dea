/*
 * Runs Scanner over the Robolectric external storage root and checks what it stores: a file_model
 * row for every folder and file with its size, level and parent, media rows for some file types,
 * and progress and finish events on the default EventBus. setUp registers the Events collector
 * before each test and tearDown unregisters it, so one test's events never reach another test's
 * lists. A second scan after a folder is removed must drop that folder's rows, while a media row
 * keeps its source. An empty root still yields its own row and a single progress value of 100.
 */
package com.talnovex.clean.module.scan.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.module.scan.bean.ScanRootFinishEvent;
import com.talnovex.clean.module.scan.bean.ScanSimplyProgressEvent;
import com.talnovex.clean.sqlite.DatabaseHelper;
import com.talnovex.clean.sqlite.bean.FileModel;
import com.talnovex.clean.sqlite.bean.MediaFile;
import com.talnovex.clean.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    /**
     * Public because EventBus invokes its Subscribe methods; it keeps progress values in arrival
     * order and the root paths reported as finished.
     */
    public static class Events {
        final List<Integer> progress = new ArrayList<>();
        final List<String> finished = new ArrayList<>();

        @Subscribe
        public void onEvent(ScanSimplyProgressEvent event) {
            progress.add(event.getProgress());
        }

        @Subscribe
        public void onEvent(ScanRootFinishEvent event) {
            finished.add(event.getRootPath());
        }
    }

    private final Events events = new Events();
    private final DatabaseHelper db = DatabaseHelper.getInstance();
    private Context context;
    private String root;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        File dir = Environment.getExternalStorageDirectory();
        assertTrue(dir.isDirectory() || dir.mkdirs());
        root = dir.getAbsolutePath();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    private void write(String path, int bytes) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
    }

    /**
     * Rows whose parent is root plus the given suffix, largest first; an empty suffix gives the
     * top-level folders.
     */
    private List<FileModel> children(String parent) {
        return db.query("file_model.db", "select * from file_model where parent=? order by size desc",
                new String[]{root + parent}, FileModel.class);
    }

    /**
     * Renders each media row as path relative to root, type, size and source, in path order, so
     * one string comparison checks the whole table.
     */
    private String media() {
        StringBuilder sb = new StringBuilder();
        for (MediaFile m : db.query("media.db", "select * from media order by path", null, MediaFile.class)) {
            sb.append(m.getPath().substring(root.length())).append(' ').append(m.getType()).append(' ')
                    .append(m.getSize()).append(' ').append(m.getSource()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void scanFillsFoldersFilesAndMediaWithSizesAndReportsProgress() throws Exception {
        write("DCIM/Camera/a.jpg", 10 * 1024);
        write("DCIM/Camera/b.MP4", 20 * 1024 + 500);
        write("Download/c.pdf", 4 * 1024);
        write("Download/notes.txt", 2 * 1024);
        new File(root, "Download/sub").mkdirs();

        Scanner.getInstance().start(context);

        List<FileModel> top = children("");
        assertEquals(2, top.size());
        assertEquals(root + "/DCIM", top.get(0).getPath());
        // a.jpg is 10 240 bytes and b.MP4 20 980 bytes, stored as 10 and 20, so DCIM is 30;
        // Download's 4 and 2 give 6.
        assertEquals(30, top.get(0).getSize());
        assertEquals(1, top.get(0).getLevel());
        assertEquals(6, top.get(1).getSize());
        // Camera's children by size are b.MP4 (20) then a.jpg (10), so index 1 is a.jpg, three
        // levels below the root.
        FileModel a = children("/DCIM/Camera").get(1);
        assertEquals(root + "/DCIM/Camera/a.jpg", a.getPath());
        assertEquals(10, a.getSize());
        assertEquals(3, a.getLevel());
        // Download/sub has size 0, so it sorts after c.pdf (4) and notes.txt (2).
        assertEquals(root + "/Download/sub", children("/Download").get(2).getPath());
        assertEquals(36L, (long) db.queryLong("file_model.db", "select size from file_model where path=?", new String[]{root}));
        // Nine rows: root, DCIM, Camera, the two camera files, Download, c.pdf, notes.txt and sub.
        assertEquals(9L, (long) db.queryLong("file_model.db", "select count(*) from file_model", null));
        // notes.txt is in file_model but has no media row.
        assertEquals("/DCIM/Camera/a.jpg 1 10 null;/DCIM/Camera/b.MP4 2 20 null;/Download/c.pdf 6 4 null;", media());

        assertEquals(100, (int) events.progress.get(events.progress.size() - 1));
        // Progress must rise at every step, not only end at 100.
        for (int i = 1; i < events.progress.size(); i++) {
            assertTrue(events.progress.get(i) > events.progress.get(i - 1));
        }
        assertEquals(List.of(root), events.finished);
        assertTrue(AppStatusInfo.instance().scanFinish());
    }

    @Test
    public void aFolderThatVanishedBeforeTheNextScanLeavesBothTablesWhileKeptMediaKeepTheirSource() throws Exception {
        SPUtils.put(context, "media_db_version", 1);
        write("DCIM/a.jpg", 3 * 1024);
        write("Old/old.mp4", 5 * 1024);
        Scanner.getInstance().start(context);
        // The source is set by hand after the first scan, so it is visible whether the second scan
        // keeps it.
        db.execSql("media.db", "update media set source = ? where path = ?", new Object[]{"Camera", root + "/DCIM/a.jpg"});
        assertEquals("/DCIM/a.jpg 1 3 Camera;/Old/old.mp4 2 5 null;", media());

        new File(root, "Old/old.mp4").delete();
        new File(root, "Old").delete();
        Scanner.getInstance().start(context);

        assertEquals("/DCIM/a.jpg 1 3 Camera;", media());
        assertEquals(1, children("").size());
        assertEquals(0L, (long) db.queryLong("file_model.db", "select count(*) from file_model where path=? or parent=?", new String[]{root + "/Old", root + "/Old"}));
        // With Old gone, the root size falls to the 3 of DCIM/a.jpg.
        assertEquals(3L, (long) db.queryLong("file_model.db", "select size from file_model where path=?", new String[]{root}));
    }

    @Test
    public void anEmptyRootGivesOnlyItsOwnRowAndStillFinishes() {
        Scanner.getInstance().start(context);

        assertEquals(1L, (long) db.queryLong("file_model.db", "select count(*) from file_model", null));
        assertEquals(0L, (long) db.queryLong("file_model.db", "select size from file_model where path=?", new String[]{root}));
        assertEquals("", media());
        assertEquals(List.of(100), events.progress);
        assertEquals(List.of(root), events.finished);
    }
}
