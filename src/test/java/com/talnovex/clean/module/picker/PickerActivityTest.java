/*
 * A Robolectric test of PickerActivity. A ContentProvider registered under the MediaStore
 * authority supplies a fixed set of media, and the test selects past the maximum and checks the
 * result the picker returns. The provider must be registered and the storage permission granted
 * before the activity is built, so that the picker's query reaches the provider.
 */
package com.talnovex.clean.module.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.setting.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The picker: the device's images from MediaStore, selection up to the maximum, result 100. */
@RunWith(RobolectricTestRunner.class)
public class PickerActivityTest {

    /** The device's media store: three images (newest first by date_modified) and a video. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the DATA path and DATE_MODIFIED columns are returned, whatever projection,
            // selection or sort order the caller asks for. The image rows are already ordered
            // newest first.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_MODIFIED});
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                cursor.addRow(new Object[]{"/sdcard/DCIM/c.jpg", 3L});
                cursor.addRow(new Object[]{"/sdcard/DCIM/b.png", 2L});
                cursor.addRow(new Object[]{"/sdcard/DCIM/a.jpg", 1L});
            } else {
                // Any URI other than the external images one gets a single video row. With
                // OnlySelectImage set, the grid must not show it.
                cursor.addRow(new Object[]{"/sdcard/DCIM/v.mp4", 0L});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Type lookups and writes are not used by the picker here. They return null or 0 and
            // change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void returnsTheSelectedPathsAndStopsAtTheMaximum() throws Exception {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // MaxSelectImgNum 2 caps the selection, and OnlySelectImage true limits the grid to the
        // three images.
        Intent intent = new Intent(MyApplication.getContext(), PickerActivity.class)
                .putExtra("MaxSelectImgNum", 2).putExtra("OnlySelectImage", true);
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, intent).setup().get();

        RecyclerView grid = picker.findViewById(R.id.recycleView);
        // Waits until row 2 is bound, so all three holders exist before they are clicked.
        assertTrue(SignedIn.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3
                && grid.findViewHolderForAdapterPosition(2) != null));
        // In the newest-first grid, positions 2, 0 and 1 are a.jpg, c.jpg and b.png. The third
        // click would make three selections against a maximum of 2, so it is refused and the tip
        // toast shows.
        for (int pos : new int[]{2, 0, 1}) {
            grid.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.checkbox).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(String.format(picker.getString(R.string.max_select_tip), 2), ShadowToast.getTextOfLatestToast());

        View done = picker.findViewById(R.id.finishBtn);
        assertTrue(done.isEnabled());
        done.performClick();
        // Done finishes the picker with result code 100. The list keeps click order, a.jpg then
        // c.jpg, and leaves out the refused b.png.
        assertTrue(picker.isFinishing());
        assertEquals(100, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/c.jpg"),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("image_path_list"));
    }
}
