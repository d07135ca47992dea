/*
 * Runs SqLiteProxy under Robolectric through its shared instance() in two checks. The first opens
 * every database named in Db, writes one row into BACKUPED and reads it back as BackupedFile
 * beans, then confirms that each database answers a query and has a file on disk. The second
 * expects an insert into FILE_MODEL to stay invisible until setHasScanFinish is called.
 */
package com.talnovex.clean.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talnovex.clean.sqlite.bean.BackupedFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SqLiteProxyTest {

    @Test
    public void opensTheDatabasesOfDbAndReadsBackAWrittenRow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SqLiteProxy proxy = SqLiteProxy.instance();
        String[] names = {Db.WHITE_FOLDER, Db.WAIT_BACKUP, Db.MEDIA, Db.APP_PATH, Db.BACKUPED,
                Db.FILE_MODEL, Db.IMAGE_DELETE_RECORD, Db.APP_SETTING};
        for (String name : names) {
            // Each database is opened before any statement runs against it.
            proxy.initDatabase(context, name, false);
        }
        // The table is created only if it is absent, so the insert that follows always has a table
        // to write into.
        proxy.execSql(Db.BACKUPED, "create table if not exists backuped(localPath varchar(256) primary key not null);");
        proxy.execSql(Db.BACKUPED, "insert into backuped(localPath) values(?)", new Object[]{"/sdcard/DCIM/a.jpg"});

        // Each result row is expected to come back as a BackupedFile whose getLocalPath holds the
        // localPath column.
        List<BackupedFile> rows = proxy.query(Db.BACKUPED, "select localPath from backuped", null, BackupedFile.class);

        assertEquals(1, rows.size());
        assertEquals("/sdcard/DCIM/a.jpg", rows.get(0).getLocalPath());
        for (String name : names) {
            // Asking sqlite_master about a name that no table has must give 0 on every database,
            // which shows that each one answers queries.
            assertEquals(0L, (long) proxy.queryLong(name, "select count(*) from sqlite_master where name = ?", new String[]{"none"}));
            assertTrue(name, context.getDatabasePath(name).exists());
        }
        assertTrue(proxy.initDbSuccess());
    }

    @Test
    public void holdsScanDatabaseWritesUntilTheScanHasFinished() {
        Context context = RuntimeEnvironment.getApplication();
        SqLiteProxy proxy = SqLiteProxy.instance();
        proxy.initDatabase(context, Db.FILE_MODEL, false);
        proxy.execSql(Db.FILE_MODEL, "create table if not exists held(path text)");
        proxy.execSql(Db.FILE_MODEL, "insert into held(path) values(?)", new Object[]{"/sdcard/a"});

        // The scan has not yet been reported finished, so the row just inserted is expected to be
        // held back and the count to stay 0.
        assertEquals(0L, (long) proxy.queryLong(Db.FILE_MODEL, "select count(*) from held", null));

        proxy.setHasScanFinish();
        // Once setHasScanFinish has run, the held insert is expected to have been applied, making
        // the count 1.
        assertEquals(1L, (long) proxy.queryLong(Db.FILE_MODEL, "select count(*) from held", null));
    }
}
