/*
 * Calls FileBrowsePresenter directly and records its callbacks through an anonymous IView. The
 * test checks the size-descending pages of 30 and the running total, then renders FolderAdapter
 * rows to check the white-list tag. Last, it deletes one folder and checks the paths and size
 * reported back.
 */
package com.talnovex.clean.module.fileBrowse.presenter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.clean.ScannedTree;
import com.talnovex.clean.module.fileBrowse.bean.FolderModel;
import com.talnovex.clean.module.fileBrowse.view.IView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileBrowsePresenterTest {
    /**
     * The fields are volatile because the presenter's callbacks may arrive off the test thread
     * while ScannedTree.await polls them. cleanedSize starts at -1 so that "not called yet"
     * differs from a size of zero.
     */
    private volatile ArrayList<FolderModel> page, more;
    private volatile long total, cleanedSize = -1;
    private volatile List<String> cleaned;

    private final IView view = new IView() {
        public void onScanFolderOver(ArrayList<FolderModel> list, long size) { page = list; total = size; }
        public void onLoadMore(ArrayList<FolderModel> list) { more = list; }
        public void beginClean() { }
        public void cleanOver(long clean, List<String> paths) { cleaned = paths; cleanedSize = clean; }
        public void cleaningNum(int num) { }
    };

    @Test
    public void foldersBySizeThirtyAPageWithTheWhiteTagAndOneDeleted() throws Exception {
        ScannedTree t = new ScannedTree();
        for (int i = 1; i <= 32; i++) {
            // Folders F1 to F32 get sizes 1 to 32, which the presenter reports as multiples of
            // 1024.
            t.folder("F" + i, i);
        }
        t.white(t.root + "/F31");
        FileBrowsePresenter presenter = new FileBrowsePresenter(view);

        presenter.intoFolder(t.root, 0);
        ScannedTree.await(() -> page != null);
        // The first page stops at 30 entries, running largest first from F32 down to F3.
        assertEquals(30, page.size());
        assertEquals(t.root + "/F32", page.get(0).getPath());
        assertEquals(32 * 1024L, page.get(0).getSize());
        assertEquals(t.root + "/F3", page.get(29).getPath());
        // The total covers all 32 folders, not just the page: 1 + 2 + … + 32 = 528, times 1024.
        assertEquals(528 * 1024L, total);
        // Offset 30 returns what is left, F2 then F1, so F1 is at index 1.
        presenter.loadMoreFolder(t.root, 30);
        ScannedTree.await(() -> more != null);
        assertEquals(t.root + "/F1", more.get(1).getPath());

        FolderAdapter adapter = new FolderAdapter(RuntimeEnvironment.getApplication());
        adapter.setList(page);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Row 1 is F31, the white-listed folder, and row 0 is F32, which is not white-listed.
        View white = adapter.getView(1, null, parent), plain = adapter.getView(0, null, parent);
        assertEquals("F31", ((TextView) white.findViewById(R.id.folder_path)).getText().toString());
        assertEquals(View.VISIBLE, white.findViewById(R.id.white_list).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.white_list).getVisibility());

        presenter.deleteFolder(t.root + "/F32");
        ScannedTree.await(() -> cleaned != null && !new File(t.root, "F32").exists()
                && t.count("file_model", "path = ?", t.root + "/F32") == 0);
        assertEquals(List.of(t.root + "/F32"), cleaned);
        // The reported size is the deleted folder's own size, 32 times 1024.
        assertEquals(32 * 1024L, cleanedSize);
    }
}
