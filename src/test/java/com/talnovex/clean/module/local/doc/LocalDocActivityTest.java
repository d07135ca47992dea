/*
 * Tests the local documents screen and supplies registerBackupService for reuse. It signs in
 * against a local BackendServer, binds a BackupService, writes a.pdf and b.pdf with
 * LocalActivityTest.files, scans, and opens the screen from the Clean tab. A tap must start a view
 * intent for b.pdf. A long press and backup must take a.pdf through wait_backup2 into backuped,
 * while b.pdf appears in neither table.
 */
package com.talnovex.clean.module.local.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.backup.BackupService;
import com.talnovex.clean.module.local.media.LocalActivityTest;
import com.talnovex.clean.module.scan.scanner.Scanner;
import com.talnovex.clean.module.setting.SignedIn;
import com.talnovex.clean.sqlite.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/** Local documents (Clean tab → LocalDocActivity): one opened, one queued for upload. */
@RunWith(RobolectricTestRunner.class)
public class LocalDocActivityTest {

    private BackendServer server;

    @After
    public void tearDown() {
        SignedIn.out();
        // server is always set on the test's first line, so no null check is made here.
        server.stop();
        System.clearProperty("cleaner.server");
        System.clearProperty("cleaner.rsaKey");
    }

    /** Robolectric runs no services: binding BackupService answers with its binder. */
    public static void registerBackupService() {
        Application app = RuntimeEnvironment.getApplication();
        // Built through Robolectric so its create step runs. Its binder is then registered for
        // this intent, so a bindService call with it connects to this instance.
        BackupService service = Robolectric.buildService(BackupService.class).create().get();
        Intent intent = new Intent(app, BackupService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BackupService.class), service.onBind(intent));
    }

    @Test
    public void aDocumentOpensAndAnotherIsQueuedForUpload() throws Exception {
        server = BackendServer.start(0).useInThisProcess();
        SignedIn.as(server, "wx-docs");
        registerBackupService();
        String[] paths = LocalActivityTest.files("Download/a.pdf", "Download/b.pdf");
        Scanner.getInstance().start(RuntimeEnvironment.getApplication());
        LocalDocActivity screen = LocalActivityTest.open(R.id.documents_entry, LocalDocActivity.class);
        RecyclerView list = screen.findViewById(R.id.content_recycler);
        // Three items: one day header plus the two PDFs, whose times are one second apart.
        assertTrue(SignedIn.await(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3));

        // newest first under the day header: a tap on b.pdf opens it in the app the system picks
        list.getChildAt(1).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(view.getData().toString().endsWith("b.pdf"));

        // a long press selects a.pdf; backing up asks the stand-in for space, queues it and the service uploads it
        list.getChildAt(2).performLongClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_bar).getVisibility());
        screen.findViewById(R.id.backup_button).performClick();
        // a.pdf must have left the queue and appear in backuped, meaning it was uploaded and not
        // merely queued.
        assertTrue(SignedIn.await(() -> count("wait_backup2.db", "select count(1) from wait_backup2 where path = ?", paths[0]) == 0
                && count("backuped.db", "select count(1) from backuped where localPath = ?", paths[0]) == 1));
        // The sum is zero only if b.pdf was neither queued nor uploaded.
        assertEquals(0, count("wait_backup2.db", "select count(1) from wait_backup2 where path = ?", paths[1])
                + count("backuped.db", "select count(1) from backuped where localPath = ?", paths[1]));
    }

    private static long count(String db, String sql, String path) {
        return DatabaseHelper.getInstance().queryCount(db, sql, new String[]{path});
    }
}
