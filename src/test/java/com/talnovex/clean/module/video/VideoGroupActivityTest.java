/*
 * Walks local videos from the group list to the player. An empty scan shows the empty state, and
 * three videos in two folders group as Camera:2 and Movies:1. A group's grid lists the newer video
 * first, and tapping the older one starts PlayerActivity on it. The test object subscribes to
 * EventBus to learn which path the player shows, and it reads VideoFragment's private nativePlayer
 * to see playback start.
 */
package com.talnovex.clean.module.video;

import static com.talnovex.clean.module.image.ImageGroupActivityTest.groups;
import static com.talnovex.clean.module.image.ImageGroupActivityTest.media;
import static com.talnovex.clean.module.image.ImageGroupActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.module.clean.ScannedTree;
import com.talnovex.clean.module.image.ImageGroupActivityTest;
import com.talnovex.clean.module.video.player.PlayerActivity;
import com.talnovex.clean.module.video.player.VideoFragment;
import com.talnovex.clean.module.video.player.event.CurrentFragmentEvent;
import com.talnovex.clean.module.video.player.mediaplayer.NativePlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoGroupActivityTest {
    /**
     * Written by the EventBus handler, which may run on a different thread from the polling
     * lambdas. volatile lets every poll see the last write.
     */
    private volatile String current;

    @Subscribe
    public void onEvent(CurrentFragmentEvent event) {
        // Holds the path the player last reported as current; the await below waits for it to
        // equal older.
        current = event.getPath();
    }

    /** Clean tab → HomeActivity's video card → groups by app → grid → the player on the tapped video. */
    @Test
    public void anEmptyListShowsTheEmptyStateAndATappedVideoPlaysInThePlayer() throws Exception {
        // media adds scanned videos to t. Nothing has been added yet, so the first screen sees an
        // empty result.
        ScannedTree t = new ScannedTree();
        AppStatusInfo.instance().initBackup(); // as HomeActivity does when it starts
        VideoGroupActivity empty = Robolectric.buildActivity(VideoGroupActivity.class, new Intent()).setup().get();
        // The loading view going away means the empty result has been shown.
        ScannedTree.await(() -> empty.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertNull(empty.findViewById(R.id.empty_tip)); // the stub was inflated into the empty tip
        assertEquals(0, ((ListView) empty.findViewById(R.id.list)).getAdapter().getCount());

        String older = media(t, "DCIM/Camera/v1.mp4", 40, 2, "Camera", 1);
        String newer = media(t, "DCIM/Camera/v2.mp4", 20, 2, "Camera", 2);
        media(t, "Movies/m.mp4", 10, 2, "Movies", 3);
        VideoGroupActivity groups = Robolectric.buildActivity(VideoGroupActivity.class, new Intent()).setup().get();
        ListView list = groups.findViewById(R.id.list);
        // A new activity picks up the three videos added to t. The two Camera files share one
        // group.
        ScannedTree.await(() -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("Camera:2", "Movies:1"), groups(list));

        VideoBaseGridActivity grid = open(groups, list, 0, VideoBaseGridActivity.class);
        GridView cells = grid.findViewById(R.id.grid_view);
        ScannedTree.await(() -> cells.getAdapter() != null && ImageGroupActivityTest.cells(cells).size() == 2);
        assertEquals(newer, ImageGroupActivityTest.cells(cells).get(0).getId());
        ImageGroupActivityTest.tap(cells, older);
        Intent play = shadowOf(grid).getNextStartedActivity();
        // Position 1 is older's place in the grid, after newer.
        assertEquals(1, play.getIntExtra(PlayerActivity.EXTRA_POS, -1));

        // Gives Robolectric's shadow player the info for this source: 3000 ms long, prepared with
        // no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(older), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Registered before the player starts, so its first current-page event is caught. finally
        // unregisters so no later test posts events into this instance.
        EventBus.getDefault().register(this);
        try {
            PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
            // "2/2" means the tapped video is the second of the group's two.
            assertEquals("2/2", ((TextView) player.findViewById(R.id.num)).getText().toString());
            ScannedTree.await(() -> older.equals(current) && page(player) != null);
            VideoFragment page = page(player);
            page.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240); // no GPU here: the page's surface
            Field field = VideoFragment.class.getDeclaredField("nativePlayer");
            field.setAccessible(true);
            // Each poll advances the main looper by 600 ms so delayed player steps run. It then
            // checks that the fragment's player is on older and playing.
            ScannedTree.await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
                try {
                    NativePlayer nativePlayer = (NativePlayer) field.get(page);
                    return nativePlayer != null && older.equals(nativePlayer.getDataSource()) && nativePlayer.isPlaying();
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Returns the first resumed VideoFragment, or null while none is resumed. The player may hold
     * other fragments that are not resumed.
     */
    private static VideoFragment page(PlayerActivity player) {
        for (androidx.fragment.app.Fragment f : player.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoFragment && f.isResumed()) return (VideoFragment) f;
        }
        return null;
    }
}
