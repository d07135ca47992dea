/*
 * Checks duplicate detection on the repeat screen. Three files share one content but have
 * different modification times, and a fourth has other content of the same 5000-byte size. The
 * screen opens from the clean tab through helpers shared with the deduplicate test, and
 * auto-select picks the copies. The first delete is refused without VIP; after payment the copies
 * are gone, while the oldest file and the same-sized file stay.
 */
package com.talnovex.clean.module.repeat;

import static com.talnovex.clean.module.deduplicate.DeduplicateActivityTest.openFromCleanTab;
import static com.talnovex.clean.module.deduplicate.DeduplicateActivityTest.pay;
import static com.talnovex.clean.module.deduplicate.DeduplicateActivityTest.refusedWithoutVip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.setting.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RepeatActivityTest {

    /**
     * Writes the bytes, then sets the modification time and asserts it was accepted, because which
     * copy is kept depends on it.
     */
    private static File write(String path, byte[] bytes, long time) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        assertTrue(file.setLastModified(time));
        return file;
    }

    @Test
    public void exactCopiesGroupKeepingTheOldestAndDeleteAfterAPaidVip() throws Exception {
        byte[] content = new byte[5000], other = new byte[5000];
        new Random(1).nextBytes(content);
        new Random(2).nextBytes(other);
        File original = write("Download/x.bin", content, 1_000_000_000_000L);
        File copy1 = write("Download/x (1).bin", content, 1_100_000_000_000L);
        File copy2 = write("Documents/x2.bin", content, 1_200_000_000_000L);
        File sameSize = write("Download/y.bin", other, 1_000_000_000_000L);
        BackendServer server = BackendServer.start(0).useInThisProcess();
        try {
            RepeatActivity screen = openFromCleanTab(R.id.repeat_entry, RepeatActivity.class);
            assertTrue(SignedIn.await(() -> screen.findViewById(R.id.delete_layout).getVisibility() == View.VISIBLE));
            LocalThumbAdapter adapter = (LocalThumbAdapter) ((RecyclerView) screen.findViewById(R.id.content_recycler)).getAdapter();
            // Four items: the sticky header at 0 plus the three identical files. y.bin is left
            // out, so an equal size alone does not group files.
            assertEquals(4, adapter.getItemCount());
            assertTrue(adapter.isStickyHeader(0));

            screen.findViewById(R.id.auto_select_check).performClick();
            // Two of the three are selected; x.bin, with the earliest time, is the one left
            // unselected.
            assertEquals(2, adapter.getSelectedCount());

            String prepayId = refusedWithoutVip(server, screen, copy1, copy2);
            pay(server, prepayId);
            assertTrue(SignedIn.await(() -> !copy1.exists() && !copy2.exists()));
            assertTrue(original.exists() && sameSize.exists());
            // The header and the kept original remain; nothing is selected, so the delete button
            // is disabled.
            assertEquals(2, adapter.getItemCount());
            assertFalse(screen.findViewById(R.id.delete_button).isEnabled());
        } finally {
            SignedIn.out();
            server.stop();
            System.clearProperty("cleaner.server");
            System.clearProperty("cleaner.rsaKey");
        }
    }
}
