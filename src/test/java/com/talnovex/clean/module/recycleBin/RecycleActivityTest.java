/*
 * Checks the recycle bin screen end to end. Two camera files are deleted through CloudFileManager,
 * and the test waits until both are gone and each has a record in image_delete_record.db. It then
 * opens RecycleActivity on exactly those two records. It restores one and checks that its file and
 * its media and file_model rows are back. It deletes the other for good and checks that the
 * records are gone and the empty-state text shows.
 */
package com.talnovex.clean.module.recycleBin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.clean.CloudFileManager;
import com.talnovex.clean.module.local.media.LocalActivityTest;
import com.talnovex.clean.module.recycleBin.bean.RecycleBean;
import com.talnovex.clean.module.recycleBin.presenter.RecycleAdapter;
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
import java.util.Arrays;

/** The recycle bin: a restore puts the file and its rows back; a delete for good empties the bin. */
@RunWith(RobolectricTestRunner.class)
public class RecycleActivityTest {

    /**
     * Counts rows in the named database file, binding arg as the query's single parameter.
     */
    private static long count(String db, String sql, String arg) {
        return DatabaseHelper.getInstance().queryCount(db, sql, new String[]{arg});
    }

    /**
     * Clicks a fresh row view built by the adapter (null convertView) rather than going through
     * the ListView's item-click path.
     */
    private static void tapRow(ListView list, int position) {
        list.getAdapter().getView(position, null, list).performClick();
    }

    @Test
    public void restoreBringsTheFileAndItsRowsBackAndDeleteForGoodEmptiesTheBin() throws Exception {
        // The second name carries a date; the first does not.
        String[] paths = LocalActivityTest.files("DCIM/Camera/a.jpg", "DCIM/Camera/IMG_20210506_101010.jpg");
        // Emptying the table first means the record count after the delete comes only from these
        // two files.
        DatabaseHelper.getInstance().execSql("image_delete_record.db", "delete from image_delete_record", null);
        Scanner.getInstance().start(RuntimeEnvironment.getApplication());
        CloudFileManager.getInstance().deleteFiles(Arrays.asList(paths), null, false);
        // The whole condition goes to SignedIn.await: both originals must be gone and the two
        // per-path record counts must add up to 2.
        assertTrue(SignedIn.await(() -> !new File(paths[0]).exists() && !new File(paths[1]).exists()
                && count("image_delete_record.db", "select count(1) from image_delete_record where oldPath = ?", paths[0])
                + count("image_delete_record.db", "select count(1) from image_delete_record where oldPath = ?", paths[1]) == 2));
        // records other tests' deletes left in the shared database
        DatabaseHelper.getInstance().execSql("image_delete_record.db", "delete from image_delete_record where oldPath not in (?, ?)", paths);

        RecycleActivity bin = Robolectric.buildActivity(RecycleActivity.class).setup().get();
        ListView list = bin.findViewById(R.id.listView);
        RecycleAdapter adapter = (RecycleAdapter) list.getAdapter();
        // The list holds only this test's two records, because records for any other oldPath were
        // removed just above.
        assertEquals(2, adapter.getCount());
        // Both beans are kept before any action, so later checks still use their paths after the
        // adapter shrinks.
        RecycleBean first = adapter.getList().get(0);
        RecycleBean second = adapter.getList().get(1);
        // the date in a file's name is its creation date
        assertEquals("2021/05/06", (first.getOldPath().equals(paths[1]) ? first : second).getCreateTime());

        // The menu is opened before the row tap, then recover is pressed; position 0 is `first`.
        bin.findViewById(R.id.menu_layout).performClick();
        tapRow(list, 0);
        bin.findViewById(R.id.recover_layout).performClick();
        assertTrue(SignedIn.await(() -> new File(first.getOldPath()).exists() && adapter.getCount() == 1));
        // The restored file must leave its newPath copy behind, not duplicate it.
        assertFalse(new File(first.getNewPath()).exists());
        assertEquals(1, count("media.db", "select count(1) from media where path = ?", first.getOldPath()));
        assertEquals(1, count("file_model.db", "select count(1) from file_model where path = ?", first.getOldPath()));
        // The record is found by newPath, which is unique to the recycled copy.
        assertEquals(0, count("image_delete_record.db", "select count(1) from image_delete_record where newPath = ?", first.getNewPath()));

        bin.findViewById(R.id.menu_layout).performClick();
        // After the restore only `second` is left, so position 0 is now that record.
        tapRow(list, 0);
        bin.findViewById(R.id.delete_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(SignedIn.await(() -> adapter.getCount() == 0 && !new File(second.getNewPath()).exists()));
        assertFalse(new File(second.getOldPath()).exists());
        // `like '%'` matches any non-null newPath, so 0 means the bin's table holds no record at
        // all.
        assertEquals(0, count("image_delete_record.db", "select count(1) from image_delete_record where newPath like ?", "%"));
        String empty = bin.getString(R.string.state_empty);
        assertTrue(LocalActivityTest.withText(bin.getWindow().getDecorView(), empty) != null);
    }
}
