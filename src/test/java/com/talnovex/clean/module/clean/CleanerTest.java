/*
 * Tests Cleaner's folder and path deletion on trees built by ScannedTree. Each test checks the
 * sizes in CleanRet, the paths given to onFinish, and the file_model and media rows left behind.
 * It also checks that white-listed folders are skipped and that deleted images are kept in a copy
 * recorded in image_delete_record. Disk and database effects that may follow the call are polled
 * with ScannedTree.await.
 */
package com.talnovex.clean.module.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talnovex.clean.module.clean.bean.CleanRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CleanerTest {
    /**
     * Collects every path onFinish reports; JUnit makes a new instance per test method, so each
     * test starts with an empty list.
     */
    private final List<String> cleaned = new ArrayList<>();
    private final OnCleanFolderListener listener = new OnCleanFolderListener() {
        @Override
        public void onProgress(int percentage) {
        }

        @Override
        public void onFinish(long cleanSize, List<String> paths) {
            cleaned.addAll(paths);
        }
    };

    @Test
    public void cleanDeletesJunkSkipsAWhiteListedFolderAndKeepsTheImageInTheRecycleBin() throws Exception {
        ScannedTree t = new ScannedTree();
        // Download is 1200 KB, of which Junk it has 1112 = 8 (cache) + 4 + 1100; Music, 50 KB, is
        // white-listed below.
        t.folder("Download", 1200);
        String junk = t.folder("Download/Junk it", 1112);
        t.folder("Download/Junk it/cache", 8);
        t.file("Download/Junk it/cache/a.tmp", 8, 0);
        t.file("Download/Junk it/b.log", 4, 0);
        String image = t.file("Download/Junk it/big.jpg", 1100, 1);
        String music = t.white(t.folder("Music", 50));
        t.file("Music/song.mp3", 50, 3);

        CleanRet ret = Cleaner.instance().deleteFolder(Arrays.asList(junk, music), listener);

        // Only the folder that is not white-listed counts: 1112 KB × 1024 bytes. Music adds one
        // skip of 50 KB.
        assertEquals(1112 * 1024L, ret.getCleanSize());
        assertEquals(1, ret.getSkipNum());
        assertEquals(50 * 1024L, ret.getSkipSize());
        // The skipped folder is not reported to onFinish.
        assertEquals(List.of(junk), cleaned);
        // Download's row falls from 1200 to 88 KB, that is 1200 − 1112, so the parent's size is
        // reduced by the cleaned folder.
        ScannedTree.await(() -> !new File(junk).exists()
                && t.db.queryLong("file_model.db", "select size from file_model where path=?", new String[]{t.root + "/Download"}) == 88);
        assertTrue(new File(music, "song.mp3").exists());
        assertEquals(0, t.count("file_model", "path like ?", junk + "%"));
        assertEquals(0, t.count("media", "path = ?", image));
        assertEquals(1, t.count("media", "path like ?", music + "/%"));
        String kept = t.db.queryString("image_delete_record.db", "select newPath from image_delete_record where oldPath=?", new String[]{image});
        // The kept copy still holds all 1100 KB of the image.
        assertEquals(1100 * 1024L, new File(kept).length());
    }

    @Test
    public void aPathAlreadyGoneLeavesOnlyItsRows() throws Exception {
        ScannedTree t = new ScannedTree();
        String gone = t.folder("Gone", 5);
        String image = t.file("Gone/x.jpg", 5, 1);
        // Both are removed before the call, so only their database rows are left to clean.
        new File(image).delete();
        new File(gone).delete();

        CleanRet ret = Cleaner.instance().deletePath(List.of(gone), listener, true);
        Cleaner.instance().deleteFile(List.of(image), listener, true);

        // Nothing was on disk, so size and skip figures all sum to zero, yet deleteFile still
        // reports the image to onFinish.
        assertEquals(0, ret.getCleanSize() + ret.getSkipSize() + ret.getSkipNum());
        assertEquals(List.of(image), cleaned);
        assertEquals(0, t.count("file_model", "path like ?", gone + "%"));
        assertEquals(0, t.count("media", "path = ?", image));
        assertFalse(new File(gone).exists());
    }

    @Test
    public void aFolderLeavesSiblingsWithLikeNamesAlone() throws Exception {
        ScannedTree t = new ScannedTree();
        // a_b holds an underscore, which SQL LIKE reads as any one character, and a_b2 shares its
        // prefix. Deleting a_b must touch neither axb nor a_b2.
        String folder = t.folder("a_b", 2);
        t.file("a_b/x.log", 2, 0);
        t.folder("axb", 4);
        String photo = t.file("axb/photo.jpg", 4, 1);
        t.folder("a_b2", 4);
        String log = t.file("a_b2/y.log", 4, 0);

        Cleaner.instance().deleteFolder(List.of(folder), listener);

        ScannedTree.await(() -> !new File(folder).exists() && t.count("file_model", "path = ?", folder) == 0);
        assertTrue(new File(photo).exists());
        assertEquals(1, t.count("media", "path = ?", photo));
        assertEquals(1, t.count("file_model", "path = ?", log));
    }
}
