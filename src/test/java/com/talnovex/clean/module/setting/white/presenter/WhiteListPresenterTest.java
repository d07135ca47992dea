/*
 * Checks that WhiteListPresenter reports only white-listed folders that exist on disk, each named
 * by its last path segment and sized from the scan. A white entry for a folder that was never
 * created is dropped. The view callback may arrive on another thread, so it writes to a volatile
 * field that the test polls.
 */
package com.talnovex.clean.module.setting.white.presenter;

import static org.junit.Assert.assertEquals;

import com.talnovex.clean.module.clean.ScannedTree;
import com.talnovex.clean.module.setting.white.bean.WhiteModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhiteListPresenterTest {
    private volatile List<WhiteModel> shown;

    @Test
    public void listsTheWhiteFoldersThatExistWithTheirScannedSize() throws Exception {
        ScannedTree t = new ScannedTree();
        t.white(t.folder("Music/Songs", 300));
        // This path is white-listed but no folder is made for it, so it must be left out of the
        // list.
        t.white(t.root + "/Vanished");

        new WhiteListPresenter(list -> shown = list).initWhiteList();

        ScannedTree.await(() -> shown != null);
        assertEquals(1, shown.size());
        assertEquals("Songs", shown.get(0).getName());
        assertEquals(t.root + "/Music/Songs", shown.get(0).getPath());
        // The folder was created with 300 and is reported in bytes, as 300 * 1024 = 307200.
        assertEquals(300 * 1024L, shown.get(0).getSize());
    }
}
