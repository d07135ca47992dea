/*
 * Checks deletion from the image viewer end to end. Two files are written, the delete-record table
 * is cleared, the local images tab is opened and its second row tapped, and the intent it started
 * is replayed into a LocalMediaPlayerActivity. The delete button on the shown page is pressed and
 * confirmed. The test then waits, through SignedIn.await, for the page to go, the file to vanish,
 * one delete record to appear and the opening tab to shrink.
 */
package com.talnovex.clean.module.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.local.media.LocalActivity;
import com.talnovex.clean.module.local.media.LocalActivityTest;
import com.talnovex.clean.module.setting.SignedIn;
import com.talnovex.clean.sqlite.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The local media viewer, opened from a local images tab: deleting the shown image. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaPlayerActivityTest {

    @Test
    public void deleteMovesTheShownFileToTheRecycleBinAndDropsItsPage() throws Exception {
        String[] paths = LocalActivityTest.files("DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg");
        // Clearing the table first means the later count of exactly one record for paths[1] can
        // only come from this test's delete.
        DatabaseHelper.getInstance().execSql("image_delete_record.db", "delete from image_delete_record", null);
        LocalActivity images = LocalActivityTest.openImages(paths);
        assertTrue(SignedIn.await(() -> images.findViewById(R.id.content_recycler) != null));
        RecyclerView list = images.findViewById(R.id.content_recycler);
        // Three children for two files; child 1 is tapped below, and the viewer's first page then
        // shows paths[1].
        assertTrue(SignedIn.await(() -> list.getChildCount() == 3));
        list.getChildAt(1).performClick();
        // The tap only records the intent; the viewer is built from it by hand below, so it gets
        // the extras the tab put in.
        Intent intent = shadowOf(images).getNextStartedActivity();
        assertEquals(LocalMediaPlayerActivity.class.getName(), intent.getComponent().getClassName());

        LocalMediaPlayerActivity viewer = Robolectric.buildActivity(LocalMediaPlayerActivity.class, intent).setup().get();
        DragViewPager pager = viewer.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        ImagePagerAdapter adapter = (ImagePagerAdapter) pager.getAdapter();
        assertEquals(paths[1], ((BasePlayerFragment) adapter.getFragment(0)).getFileBean().getPath());
        adapter.getFragment(0).requireView().findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();

        // Both conditions are awaited together because the page removal and the file move finish
        // after the click returns; with the page gone, paths[0] moves to position 0.
        assertTrue(SignedIn.await(() -> pager.getAdapter().getCount() == 1 && !new File(paths[1]).exists()));
        assertEquals(paths[0], ((BasePlayerFragment) adapter.getFragment(0)).getFileBean().getPath());
        assertEquals(1L, (long) DatabaseHelper.getInstance().queryCount("image_delete_record.db",
                "select count(1) from image_delete_record where oldPath = ?", new String[]{paths[1]}));
        // the tab it was opened from drops the row too
        assertTrue(SignedIn.await(() -> list.getAdapter().getItemCount() == 2));
        // One page is left, so the viewer stays open.
        assertFalse(viewer.isFinishing());
    }
}
