/*
 * Checks WitheListActivity against a scanned tree with two white-listed folders and one plain
 * folder. The list shows only the two white folders. Removing a row deletes it from
 * white_folder.db and from AppStatusInfo. The add button opens FileBrowseActivity in add_white
 * mode, whose first menu entry white-lists the chosen folder. The row lookup and menu tap reuse
 * helpers from FileBrowseActivityTest.
 */
package com.talnovex.clean.module.setting.white;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.module.clean.ScannedTree;
import com.talnovex.clean.module.fileBrowse.FileBrowseActivity;
import com.talnovex.clean.module.fileBrowse.FileBrowseActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WitheListActivityTest {

    @Test
    public void listsRemovesOneAndAddsAFolderThroughFileBrowse() throws Exception {
        ScannedTree t = new ScannedTree();
        t.white(t.folder("Music", 300));
        t.white(t.folder("Books", 100));
        t.folder("Photos", 50);
        WitheListActivity activity = Robolectric.buildActivity(WitheListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.white_list);
        // Only Music and Books are white-listed, so exactly two rows are expected. Photos must not
        // appear.
        ScannedTree.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        list.getAdapter().getView(0, null, list).findViewById(R.id.remove_btn).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1L, (long) t.db.queryLong("white_folder.db", "select count(*) from white_folder", null));
        // Row order is not assumed. Whichever of Music or Books no longer has a database row is
        // the one the click removed.
        String removed = t.count("white_folder", "path = ?", t.root + "/Music") == 0 ? "/Music" : "/Books";
        // The in-memory white list has to drop the removed path too, not only the database row.
        assertTrue(!AppStatusInfo.instance().isWhitePath(t.root + removed));

        // the add button opens file browse to pick a folder; its menu then offers only add and details
        activity.findViewById(R.id.add_white).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertTrue(pick.getBooleanExtra("add_white", false));
        FileBrowseActivity browse = Robolectric.buildActivity(FileBrowseActivity.class, pick).setup().get();
        ListView folders = browse.findViewById(R.id.folder_list);
        // File browse lists all three folders in an order the test does not fix, so the loop
        // searches for the Photos row by path.
        ScannedTree.await(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 3);
        int photos = 0;
        while (!FileBrowseActivityTest.path(folders, photos).endsWith("/Photos")) photos++;
        // Menu entry 0 is the add action. Afterwards Photos has one database row and is
        // white-listed in memory.
        FileBrowseActivityTest.menu(folders, photos, 0);
        assertEquals(1, t.count("white_folder", "path = ?", t.root + "/Photos"));
        assertTrue(AppStatusInfo.instance().isWhitePath(t.root + "/Photos"));
    }
}
