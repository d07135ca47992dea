/*
 * Drives the file ranking screen against a local BackendServer. Four files of known sizes are
 * written, a user is signed in, the scanner runs, and one file is deleted from disk before the
 * screen opens from the main activity. The test checks that rows are ordered by size, then shrinks
 * the user's quota so the space check fails. It then backs up one row and deletes another through
 * the row menu, checking the databases, the server store and the files after each step. The
 * finally block undoes the setting, the sign-in and the system properties, because they outlive
 * the test.
 */
package com.talnovex.clean.module.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.backup.BackupTest;
import com.talnovex.clean.module.fileBrowse.bean.FileType;
import com.talnovex.clean.module.main.MainActivity;
import com.talnovex.clean.module.scan.scanner.Scanner;
import com.talnovex.clean.module.setting.SignedIn;
import com.talnovex.clean.sqlite.DatabaseHelper;
import com.talnovex.clean.sqlite.SqLiteProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import standin.BackendServer;
import standin.BackendStore;

@RunWith(RobolectricTestRunner.class)
public class FileRankActivityTest {

    /**
     * Fills size bytes from a Random seeded with size, so each file's content is fixed, then
     * overwrites the start with head; an empty head leaves the random bytes untouched.
     */
    private static File file(String path, String head, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        System.arraycopy(head.getBytes(), 0, bytes, 0, head.length());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * Reads only the children the RecyclerView has laid out, not every adapter item, so callers
     * compare a prefix through subList.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** Taps the row, then the menu entry at index. */
    private static void menu(RecyclerView list, int row, int index) {
        list.getChildAt(row).performClick();
        // The menu is a dialog; its ListView is found by walking the dialog window's view tree.
        ListView items = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        items.performItemClick(null, index, index);
    }

    /**
     * Depth-first search that returns the first ListView it meets, or null; the instanceof check
     * in the loop stops the descent at views that are not groups.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theLargestFilesInOrderOneBackedUpOneDeleted() throws Exception {
        File gone = file("Download/gone.bin", "", 2_000_000);
        File video = file("Movies/clip.mp4", "", 900_000);
        File report = file("Download/report", "%PDF-1.4", 600_000);
        File photo = file("DCIM/photo.jpg", "", 300_000);
        BackendServer server = BackendServer.start(0).useInThisProcess();
        try {
            int userId = SignedIn.as(server, "wx-rank");
            Application app = RuntimeEnvironment.getApplication();
            BackupTest.registerService();
            Scanner.getInstance().start(app);
            // The scan recorded gone.bin at 2 000 000 bytes, the largest file. Deleting it
            // afterwards checks that the list leaves out files no longer on disk, so the first
            // rows are 900 000, 600 000 and 300 000 bytes.
            assertTrue(gone.delete());

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.rank_entry).performClick();
            FileRankActivity screen = Robolectric.buildActivity(FileRankActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            RecyclerView list = screen.findViewById(R.id.rank_list);
            assertTrue(SignedIn.await(() -> list.getChildCount() >= 3));
            assertEquals(List.of("clip.mp4", "report", "photo.jpg"), rows(list).subList(0, 3));
            FileRankAdapter adapter = (FileRankAdapter) list.getAdapter();
            // The report has no extension, so the PDF type asserted here has to come from its
            // leading bytes.
            assertEquals(FileType.PDF, adapter.getItemByPath(report.getPath()).getFileType());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.delete_layout).getVisibility());

            // With less space than the 300 000 bytes, the space check offers to buy space.
            BackendStore.User user = server.store().user(userId);
            // Row 2 is photo.jpg at 300 000 bytes. A total of 200 000 is below that, so menu entry
            // 0 shows the buy offer instead of queuing a backup.
            user.totalSize = 200_000;
            menu(list, 2, 0);
            assertTrue(SignedIn.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null));
            assertEquals(screen.getString(R.string.buy_cloud_disk),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton)).getText().toString());
            ShadowDialog.getLatestDialog().dismiss();
            // The quota is put back before the real backup below, which uses the same menu entry.
            user.totalSize = BackendStore.DEFAULT_TOTAL_SIZE;

            // Back up the photo: queued in BackupService, uploaded to the stand-in; its row leaves the list.
            menu(list, 2, 0);
            assertTrue(SignedIn.await(() -> DatabaseHelper.getInstance().queryCount("backuped.db",
                    "select count(1) from backuped where localPath = ?", new String[]{photo.getPath()}) == 1));
            assertTrue(SignedIn.await(() -> adapter.getItemByPath(photo.getPath()) == null));
            assertEquals(photo.getPath(), server.store().snapshot().getJSONArray("backups").getJSONObject(0).getString("localPath"));

            // Delete the report.
            menu(list, 1, 1);
            assertTrue(SignedIn.await(() -> !report.exists()));
            assertEquals(List.of("clip.mp4"), rows(list).subList(0, 1));
            assertTrue(video.exists());
            // Queuing set upload_setting to open: the backed-up photo's original is freed too.
            assertTrue(SignedIn.await(() -> !photo.exists()));
        } finally {
            // The databases outlive the test: later backups must not free their originals.
            SqLiteProxy.instance().execSql("app_setting.db", "delete from app_setting where key = ?", new Object[]{"upload_setting"});
            // Signing out here, and not only the setting delete above, keeps later tests from
            // starting signed in.
            SignedIn.out();
            server.stop();
            System.clearProperty("cleaner.server");
            System.clearProperty("cleaner.rsaKey");
        }
    }
}
