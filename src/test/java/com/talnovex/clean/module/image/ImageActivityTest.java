/*
 * Opens ImageActivity the way the feed does, with a post's JSON file list and the index of the
 * tapped file, and checks which page the ViewPager shows. It checks this first on the fresh
 * activity and again after the activity is recreated. After recreation it also requires that every
 * ImagePageFragment attached to the fragment manager is one the adapter hands out, so no page left
 * over from before recreation stays attached beside the adapter's own.
 */
package com.talnovex.clean.module.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.player.ImagePagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The post image viewer, opened as the feed opens it: a post's files and the tapped one. */
@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

    /**
     * Asks the adapter for the fragment at the pager's current item; the cast holds only while the
     * pager's adapter is an ImagePagerAdapter.
     */
    private static ImagePageFragment shown(ImageActivity viewer) {
        ViewPager pager = viewer.findViewById(R.id.pager);
        return (ImagePageFragment) ((ImagePagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem());
    }

    @Test
    public void theTappedImageOpensThoughOneBeforeHasNoThumbAndARecreatedViewerKeepsOnlyItsPages() {
        // Only the first file lacks a thumb. Start position 1 must still mean b.jpg: counting only
        // the thumbed files, index 1 would land on c.jpg instead.
        String post = "{snsFileList:[{cloudPath:'a.jpg'},{cloudPath:'b.jpg',thumb:'tb.jpg'},{cloudPath:'c.jpg',thumb:'tc.jpg'}]}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .putExtra("EXTRA_DYNAMIC_DATA", post).putExtra("EXTRA_START_POSITION", 1);
        ActivityController<ImageActivity> viewer = Robolectric.buildActivity(ImageActivity.class, intent).setup();
        // Runs the work posted to the main looper so the pager has its adapter and current item
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("b.jpg", shown(viewer.get()).getFullUrl());

        // Destroys and rebuilds the activity, so its fragments come back from saved state.
        viewer.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("b.jpg", shown(viewer.get()).getFullUrl());
        ImagePagerAdapter adapter = (ImagePagerAdapter) ((ViewPager) viewer.get().findViewById(R.id.pager)).getAdapter();
        List<Fragment> pages = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) pages.add(adapter.getFragment(i));
        List<Fragment> attached = new ArrayList<>(viewer.get().getSupportFragmentManager().getFragments());
        // Keeps only the image pages, since the fragment manager may hold other fragments too.
        attached.removeIf(f -> !(f instanceof ImagePageFragment));
        // Without this check, containsAll on an empty list would pass no matter what.
        assertFalse(attached.isEmpty());
        assertTrue(pages.containsAll(attached));
    }
}
