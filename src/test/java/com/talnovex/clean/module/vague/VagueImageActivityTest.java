/*
 * Runs the blurry-photo screen on one sharp and one blurred photo. Only the blurred photo may be
 * listed, and the Brenner scores stored per file must fall on either side of
 * VagueImageViewModel.BLURRY. Deleting must remove the blurred file, its list item and its
 * database row, while the sharp photo and its row stay.
 */
package com.talnovex.clean.module.vague;

import static com.talnovex.clean.module.deduplicate.DeduplicateActivityTest.openFromCleanTab;
import static com.talnovex.clean.module.deduplicate.DeduplicateActivityTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.setting.SignedIn;
import com.talnovex.clean.repository.local.DpDatabase;
import com.talnovex.clean.repository.local.dao.VagueImgDao;
import com.talnovex.clean.repository.local.vague.VagueImg;
import com.talnovex.clean.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class VagueImageActivityTest {

    /**
     * Looks the file up by path through VagueImgDao on a single-thread executor and blocks on the
     * future. A missing row comes back as null, which the delete check relies on.
     */
    private static VagueImg row(File file) throws Exception {
        VagueImgDao dao = DpDatabase.Companion.getInstance(RuntimeEnvironment.getApplication()).getVagueImgDao();
        return Executors.newSingleThreadExecutor().submit(() -> dao.getByPath(file.getPath())).get();
    }

    @Test
    public void theBlurredPhotoIsFoundAndDeletedTheSharpOneNot() throws Exception {
        File sharp = photo("DCIM/sharp.png", 3, 16, 0, 0);
        File blurred = photo("DCIM/blurred.png", 3, 16, 0, 10);
        // userType 1 is stored before the screen opens.
        SPUtils.INSTANCE.put(RuntimeEnvironment.getApplication(), "userType", 1);

        VagueImageActivity screen = openFromCleanTab(R.id.vague_entry, VagueImageActivity.class);
        assertTrue(SignedIn.await(() -> screen.findViewById(R.id.delete_layout).getVisibility() == View.VISIBLE));
        assertEquals("删除", ((TextView) screen.findViewById(R.id.delete_button)).getText().toString()); // VIP: its word
        ImageAdapter adapter = (ImageAdapter) ((RecyclerView) screen.findViewById(R.id.content_recycler)).getAdapter();
        // A single item, the blurred photo, shows that the scan left the sharp one out.
        assertEquals(1, adapter.getItemCount());
        assertEquals(blurred.getPath(), adapter.getDataList().get(0).getPath());
        // The scores come from the database rows, not the screen. If the check fails, the message
        // shows both numbers around the threshold.
        double blurredScore = row(blurred).getBrenner(), sharpScore = row(sharp).getBrenner();
        assertTrue(blurredScore + " < " + VagueImageViewModel.BLURRY + " <= " + sharpScore,
                blurredScore < VagueImageViewModel.BLURRY && sharpScore >= VagueImageViewModel.BLURRY);

        screen.findViewById(R.id.select_all_check_box).performClick();
        // With everything selected, delete removes the file first. The database row may disappear
        // later, so each is awaited separately.
        screen.findViewById(R.id.delete_button).performClick();
        assertTrue(SignedIn.await(() -> !blurred.exists()));
        assertTrue(sharp.exists());
        assertEquals(0, adapter.getItemCount());
        assertTrue(SignedIn.await(() -> {
            try {
                // BooleanSupplier cannot throw checked exceptions, so the lookup's exception is
                // wrapped.
                return row(blurred) == null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }));
        assertNotNull(row(sharp));
    }
}
