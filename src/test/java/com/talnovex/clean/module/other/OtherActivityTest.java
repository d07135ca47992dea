/*
 * A Robolectric test of OtherActivity, the document list. Files are created through ScannedTree
 * and ImageGroupActivityTest.media, then a document is searched for, opened and deleted. The
 * upload mode is then checked while signed out, and again while signed in with too little cloud
 * space. The server is started only for that last step, which is why tearDown checks it for null.
 */
package com.talnovex.clean.module.other;

import static com.talnovex.clean.module.image.ImageGroupActivityTest.media;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.module.backup.BackupTest;
import com.talnovex.clean.module.clean.ScannedTree;
import com.talnovex.clean.module.setting.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OtherActivityTest {
    private BackendServer server;

    @After
    public void tearDown() {
        SignedIn.out();
        if (server != null) server.stop();
        System.clearProperty("cleaner.server");
        System.clearProperty("cleaner.rsaKey");
    }

    /**
     * Builds a fresh row view through the adapter with no view to reuse. This lets the title be
     * read for any row, whether or not the list has laid it out.
     */
    private static String title(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.title)).getText().toString();
    }

    /** Clean tab → HomeActivity's document card: search, open, delete; then the upload-only mode signed out. */
    @Test
    public void findsADocumentBySearchOpensAndDeletesIt() throws Exception {
        ScannedTree t = new ScannedTree();
        AppStatusInfo.instance().initBackup(); // as HomeActivity does when it starts
        // The returned path of report.pdf is kept so the test can later check that the file itself
        // was deleted.
        String report = media(t, "Documents/report.pdf", 12, 6, null, 1);
        media(t, "Documents/plan.docx", 8, 4, null, 2);
        media(t, "Documents/slides.ppt", 30, 5, null, 3);
        // The mp3 is not a document, so the list must show only the other three.
        media(t, "Music/song.mp3", 30, 3, null, 4);

        OtherActivity docs = Robolectric.buildActivity(OtherActivity.class, new Intent()).setup().get();
        ListView list = docs.findViewById(R.id.doc_list_view);
        ScannedTree.await(() -> list.getAdapter().getCount() == 3);

        ((MaterialSearchView) docs.findViewById(R.id.search_view)).setQuery("repo", false);
        ScannedTree.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("report.pdf", title(list, 0));

        list.getAdapter().getView(0, null, list).findViewById(R.id.root_layout).performClick();
        // Opening hands the file to another app through an ACTION_VIEW intent whose data path
        // names the file.
        Intent open = shadowOf(docs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().getPath().endsWith("report.pdf"));

        // menu_layout switches the list into selection, so the next click on the row selects it
        // instead of opening it.
        docs.findViewById(R.id.menu_layout).performClick();
        list.getAdapter().getView(0, null, list).findViewById(R.id.root_layout).performClick();
        docs.findViewById(R.id.delete_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // the presenter empties the list off the main thread and then posts the refresh: no layout
        // pass may run in between, so the main looper waits until the files are gone
        for (int i = 0; i < 500 && (new File(report).exists() || t.count("media", "path = ?", report) > 0); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        ScannedTree.await(() -> list.getAdapter().getCount() == 0
                && docs.findViewById(R.id.bottom_layout).getVisibility() == View.GONE);
        assertFalse(new File(report).exists());

        // from the upload list: select-only, no delete; signed out, uploading asks for the sign-in
        OtherActivity pick = Robolectric.buildActivity(OtherActivity.class,
                new Intent().putExtra(OtherActivity.EXTRA_FROM, "upload")).setup().get();
        ListView rows = pick.findViewById(R.id.doc_list_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // it enters the select mode after 100 ms
        // Two rows remain, plan.docx and slides.ppt, because report.pdf was deleted above.
        ScannedTree.await(() -> rows.getAdapter().getCount() == 2
                && pick.findViewById(R.id.upload_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pick.findViewById(R.id.delete_layout).getVisibility());
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.root_layout).performClick();
        pick.findViewById(R.id.upload_layout).performClick();
        // While signed out, upload shows a dialog instead of starting, and the file is not marked
        // as backed up.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(AppStatusInfo.instance().isBackup(t.root + "/Documents/plan.docx"));

        // signed in with less cloud space than the 8 KB document: the space check offers to buy space
        ShadowDialog.getLatestDialog().dismiss();
        server = BackendServer.start(0).useInThisProcess();
        // 8 * 1024 - 1 is 8191 bytes, one byte short of the 8 KB plan.docx, so the space check
        // must fail.
        server.store().user(SignedIn.as(server, "wx-docs")).totalSize = 8 * 1024 - 1;
        // Registers the backup service so that an upload has something to start.
        BackupTest.registerService();
        pick.findViewById(R.id.upload_layout).performClick();
        // The dialog's positive button now offers to buy cloud space, and the file is still not
        // marked as backed up.
        ScannedTree.await(() -> pick.getString(R.string.buy_cloud_disk).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton)).getText().toString()));
        assertFalse(AppStatusInfo.instance().isBackup(t.root + "/Documents/plan.docx"));
    }
}
