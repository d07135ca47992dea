/*
 * Builds a file tree on Robolectric's external storage, with matching rows in file_model.db and
 * media.db, so Cleaner tests see it as already scanned. The constructor marks the scan finished,
 * creates the two tables, empties them along with white_folder and image_delete_record, and
 * reloads the white list. Every instance therefore starts from empty data. folder and file then
 * add entries whose level is the number of path segments.
 */
package com.talnovex.clean.module.clean;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.sqlite.DatabaseHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * A folder tree under Robolectric's storage root with the rows the storage scan writes for it
 * (file_model: path, parent, size in KB, level; media: type, size in KB, path), and the white list.
 */
public final class ScannedTree {
    public final String root = Environment.getExternalStorageDirectory().getAbsolutePath();
    public final DatabaseHelper db = DatabaseHelper.getInstance();

    public ScannedTree() {
        new File(root).mkdirs();
        db.markScanFinish();
        db.execSql("file_model.db", "create table if not exists file_model(path text primary key not null, parent text, size integer, level integer)");
        db.execSql("media.db", "create table if not exists media(type integer, size integer, path text primary key not null, source text)");
        // white_folder and image_delete_record are not created here, so their databases must
        // already hold those tables for the deletes to run.
        for (String table : new String[]{"file_model", "media", "white_folder", "image_delete_record"}) {
            db.execSql(table + ".db", "delete from " + table);
        }
        AppStatusInfo.instance().initWhiteList();
    }

    public String folder(String rel, long kb) {
        new File(root, rel).mkdirs();
        return row(rel, kb);
    }

    /** A file of kb KB; a media row of that type too when type > 0 (FileType ordinal). */
    public String file(String rel, int kb, int type) throws Exception {
        File f = new File(root, rel);
        f.getParentFile().mkdirs();
        // The file is zero-filled to kb × 1024 bytes, so its size on disk matches the KB figure in
        // its rows.
        Files.write(f.toPath(), new byte[kb * 1024]);
        // Type 0 writes no media row; CleanerTest uses it for junk such as .tmp and .log files.
        if (type > 0) {
            db.execSql("media.db", "insert into media(type, size, path) values(?, ?, ?)", new Object[]{type, kb, f.getPath()});
        }
        return row(rel, kb);
    }

    private String row(String rel, long kb) {
        File f = new File(root, rel);
        db.execSql("file_model.db", "insert into file_model(path, parent, size, level) values(?, ?, ?, ?)",
                new Object[]{f.getPath(), f.getParent(), kb, rel.split("/").length});
        return f.getPath();
    }

    /** Puts the folder on the white list as file browse does. */
    public String white(String path) {
        db.execSql("white_folder.db", "insert into white_folder(path, name) values(?, ?)", new Object[]{path, new File(path).getName()});
        // The white list is reloaded so AppStatusInfo sees the new row before a clean runs.
        AppStatusInfo.instance().initWhiteList();
        return path;
    }

    public long count(String dbTable, String where, String arg) {
        // dbTable names both the database file and its table, and where must contain exactly one
        // placeholder for arg.
        return db.queryLong(dbTable + ".db", "select count(*) from " + dbTable + " where " + where, new String[]{arg});
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to ten seconds, idling the main looper each round, and fails if the
        // condition still does not hold.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
