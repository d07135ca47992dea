package com.talnovex.clean.module.fileBrowse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.clean.ScannedTree;
import com.talnovex.clean.module.fileBrowse.bean.FolderModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileBrowseActivityTest {

    /** Presses the row's menu button, then the menu entry at index item (FlycoDialog list). */
    public static void menu(ListView list, int row, int item) throws Exception {
        list.getAdapter().getView(row, null, list).findViewById(R.id.checkbox).performClick();
        ListView menu = find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView());
        menu.performItemClick(null, item, item);
    }

    private static ListView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) return (ListView) child;
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) return find((ViewGroup) child);
        }
        return null;
    }

    public static String path(ListView list, int row) {
        return ((FolderModel) list.getAdapter().getItem(row)).getPath();
    }

    /** Started as the Clean tab's file browse card does: the storage root, largest first. */
    @Test
    public void listsTheStorageRootAndDeletesAFolder() throws Exception {
        ScannedTree t = new ScannedTree();
        t.file("Old/a.bin", 40, 0);
        t.folder("Old", 40);
        t.folder("Keep", 10);
        FileBrowseActivity activity = Robolectric.buildActivity(FileBrowseActivity.class,
                new Intent().putExtra("root_path", t.root)).setup().get();
        ListView list = activity.findViewById(R.id.folder_list);
        ScannedTree.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(t.root + "/Old", path(list, 0));

        menu(list, 0, 1); // add to the white list, delete, details
        ScannedTree.await(() -> list.getAdapter().getCount() == 1);
        assertFalse(new File(t.root, "Old").exists());
        assertEquals(0, t.count("file_model", "path = ?", t.root + "/Old"));
        assertEquals(t.root + "/Keep", path(list, 0));
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(true, done.isShowing());
    }
}
