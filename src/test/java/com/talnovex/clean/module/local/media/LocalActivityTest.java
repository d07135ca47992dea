/*
 * Tests LocalActivity's media lists and holds helpers other tests reuse. files resets media.db and
 * the upload queue and writes fixtures, withText searches a view tree for shown text, open starts
 * a Clean tab entry from a fresh MainActivity, and openImages scans and tags sources before
 * opening images. The first test checks one tab per source, the pruning of a row whose file is
 * missing, and the sign-in prompt on backup. The second checks the empty state for a type with no
 * files.
 */
package com.talnovex.clean.module.local.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.main.MainActivity;
import com.talnovex.clean.module.scan.scanner.Scanner;
import com.talnovex.clean.module.setting.SignedIn;
import com.talnovex.clean.sqlite.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Local images by app (Clean tab → LocalActivity): tabs per source, pruning, sign-in, empty state. */
@RunWith(RobolectricTestRunner.class)
public class LocalActivityTest {

    /** Writes the files under the storage root, clears what other tests left in media.db and wait_backup2. */
    public static String[] files(String... paths) throws Exception {
        // The tables are emptied before any file is written, so each caller starts from only its
        // own rows.
        DatabaseHelper.getInstance().execSql("media.db", "delete from media", null);
        DatabaseHelper.getInstance().execSql("wait_backup2.db", "delete from wait_backup2", null);
        String[] out = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            File file = new File(Environment.getExternalStorageDirectory(), paths[i]);
            file.getParentFile().mkdirs();
            // Adding i bytes gives each file a distinct size.
            Files.write(file.toPath(), new byte[1100 * 1024 + i]); // over 1 MB: recycled on delete wherever the camera folder is
            // Each later path is one second newer; for example, b.jpg (i = 1) is newer than a.jpg
            // (i = 0). The assert fails the setup if the time can't be set.
            assertTrue(file.setLastModified(1_700_000_000_000L + i * 1000L));
            out[i] = file.getPath();
        }
        return out;
    }

    /** The first shown view with this text under root, or null. */
    public static View withText(View root, String text) {
        // isShown needs every ancestor visible, so hidden copies of the text are skipped. The
        // search is depth-first and returns the first match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the Clean tab's entry (no new scan) and returns the screen it starts. */
    public static <T extends Activity> T open(int entry, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(entry).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // The started screen is checked by class name before it is built from that intent.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Opens images: scans, names the sources as the group screens store them, adds the row of a vanished file. */
    public static LocalActivity openImages(String[] paths) {
        Scanner.getInstance().start(RuntimeEnvironment.getApplication());
        for (String path : paths) {
            // Runs after the scan so the rows exist. Paths containing WeiXin become WeChat and all
            // others become Camera.
            DatabaseHelper.getInstance().execSql("media.db", "update media set source = ? where path = ?",
                    new Object[]{path.contains("WeiXin") ? "WeChat" : "Camera", path});
        }
        // A row for a file that was never written; the screen must delete it.
        DatabaseHelper.getInstance().execSql("media.db", "insert into media(type, size, path, source) values(1, 3, ?, 'Camera')",
                new Object[]{paths[0] + ".gone.jpg"});
        return open(R.id.images_entry, LocalActivity.class);
    }

    @Test
    public void tabsPerSourceAppAndTheRowOfAVanishedFileIsPruned() throws Exception {
        String[] paths = files("DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "Pictures/WeiXin/c.jpg");
        LocalActivity screen = openImages(paths);
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        // Two tabs: Camera for a and b, and WeChat for c.
        assertTrue(SignedIn.await(() -> tabs.getTabCount() == 2));
        assertEquals("Camera", tabs.getTabAt(0).getText());
        assertEquals("WeChat", tabs.getTabAt(1).getText());
        assertEquals(0L, (long) DatabaseHelper.getInstance().queryCount("media.db",
                "select count(1) from media where path = ?", new String[]{paths[0] + ".gone.jpg"}));
        // the Camera tab: one day header, then both files, newest first
        assertTrue(SignedIn.await(() -> screen.findViewById(R.id.content_recycler) != null));
        RecyclerView list = screen.findViewById(R.id.content_recycler);
        // Three items: a day header plus a.jpg and b.jpg.
        assertTrue(SignedIn.await(() -> list.getAdapter().getItemCount() == 3));
        // Child 1 is b.jpg because it is the newer of the two.
        assertEquals("b.jpg", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());

        // signed out, backing up asks for the sign-in and queues nothing
        SignedIn.out();
        screen.findViewById(R.id.backup_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // files emptied the queue, so any row here would have come from this click.
        assertEquals(0L, (long) DatabaseHelper.getInstance().queryCount("wait_backup2.db", "select count(1) from wait_backup2", null));
    }

    @Test
    public void aTypeWithNoFilesShowsTheEmptyState() throws Exception {
        // Only an image exists, so the videos entry has nothing to list.
        files("DCIM/Camera/a.jpg");
        Scanner.getInstance().start(RuntimeEnvironment.getApplication());
        LocalActivity screen = open(R.id.videos_entry, LocalActivity.class);
        String empty = screen.getString(R.string.state_empty);
        assertTrue(SignedIn.await(() -> withText(screen.getWindow().getDecorView(), empty) != null));
        // The loading view must be gone once the empty state shows.
        assertEquals(View.GONE, screen.findViewById(R.id.loading_view).getVisibility());
    }
}
