/*
 * Opens the video feed from the Moments tab and checks its paging: of 25 video posts, the first
 * page holds 20 newest first, and moving near the end loads the other 5. playing reads the private
 * uri of the VideoView2 on the pager's current page by reflection, so the field name must match
 * that class.
 */
package com.talnovex.clean.module.video;

import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.await;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.post;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.server;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager2.widget.ViewPager2;

import com.almetor.player.VideoView2;
import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.main.MainActivity;
import com.talnovex.clean.module.widgets.dynamic.MomentsCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The video feed from the Moments tab: the stand-in's videos, 20 a page, the next page near the end. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest extends MomentsCase {

    /**
     * ViewPager2 keeps its pages in a RecyclerView at child 0, and the holder of the current item
     * gives the video view. This throws NullPointerException while that holder is not bound.
     */
    private static String playing(VideoActivity screen) throws Exception {
        Field uri = VideoView2.class.getDeclaredField("uri");
        uri.setAccessible(true);
        ViewPager2 pager = screen.findViewById(R.id.view_pager);
        VideoView2 video = ((androidx.recyclerview.widget.RecyclerView) pager.getChildAt(0))
                .findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView.findViewById(R.id.video_view);
        return uri.get(video).toString();
    }

    @Test
    public void theVideoFeedLoadsMoreNearItsEnd() throws Exception {
        int author = user("wx-other", false);
        // A post without media. The counts of 20 and then 25 show it is left out of the video
        // feed.
        post(author, 2, "no video", null);
        for (int i = 1; i <= 25; i++) {
            post(author, 0, "video " + i, "v/" + i + ".mp4");
        }
        MainActivity main = tab(R.id.tab_sns);
        main.findViewById(R.id.video_feed).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        ViewPager2 pager = screen.findViewById(R.id.view_pager);
        await(screen, () -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 20);
        // Page 0 plays v/25.mp4, the last one posted, served under the server's /media/sns/ path.
        assertEquals(server.url() + "/media/sns/v/25.mp4", playing(screen));

        // Item 18 is near the end of the 20 loaded items, which brings in the next page. In
        // newest-first order item 18 is video 25 - 18 = 7, the file awaited below.
        pager.setCurrentItem(18, false);
        await(screen, () -> pager.getAdapter().getItemCount() == 25);
        await(screen, () -> {
            try {
                return (server.url() + "/media/sns/v/7.mp4").equals(playing(screen));
            } catch (Exception e) {
                // Returns false while the page at 18 is not yet bound, so await keeps polling.
                return false;
            }
        });
    }
}
