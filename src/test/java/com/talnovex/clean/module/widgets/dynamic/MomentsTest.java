/*
 * Checks the feed screens against posts held in the BackendServer's store. The feed lists posts
 * newest first, and a like reaches both the store and the shown count. Media open the image viewer
 * and the full-screen player on the server's URLs, while a like made signed out asks for sign-in.
 * An empty feed shows the empty state, and the My tab lists only the signed-in user's posts and
 * deletes one through a confirm dialog.
 */
package com.talnovex.clean.module.widgets.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.dynamic.DynamicActivity;
import com.talnovex.clean.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Moments tab's feed and the My tab's own posts, against posts kept by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MomentsTest extends MomentsCase {

    @Test
    public void theFeedListsThePostsAndALikeReachesTheStandIn() throws Exception {
        // The second post, made by me with an image, is the newest and so row 0. The first post,
        // the other user's video, is row 1.
        int me = user("wx-me", true);
        int other = user("wx-other", false);
        post(other, 0, "first post", "v/x.mp4");
        int second = post(me, 1, "second post", "p/a.jpg");
        MainActivity main = tab(R.id.tab_sns);
        RecyclerView list = main.findViewById(R.id.recycle_view);
        // Also waiting for holder 1 ensures both rows are bound before they are read.
        await(main, () -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("second post", ((TextView) row(list, 0).findViewById(R.id.content)).getText().toString());
        assertEquals("first post", ((TextView) row(list, 1).findViewById(R.id.content)).getText().toString());

        row(list, 0).findViewById(R.id.like_layout).performClick();
        // The like is checked first in the store, where this post's likes array must contain me,
        // and then in the row's count.
        await(main, () -> posts().getJSONObject(String.valueOf(second)).getJSONArray("likes").contains(me));
        await(main, () -> "1".equals(((TextView) row(list, 0).findViewById(R.id.like_count)).getText().toString()));

        // its image opens the image viewer, the other post's video the full-screen player, on the stand-in's files
        ((android.view.ViewGroup) row(list, 0).findViewById(R.id.images)).getChildAt(0).performClick();
        // Tapping the image records an intent, and ImageActivity built from it holds that image as
        // page 0.
        Activity images = Robolectric.buildActivity(com.talnovex.clean.module.image.ImageActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        androidx.viewpager.widget.ViewPager pager = images.findViewById(R.id.pager);
        // The full URL joins server.url(), /media/sns/ and the cloudPath p/a.jpg passed to post.
        assertEquals(server.url() + "/media/sns/p/a.jpg", ((com.talnovex.clean.module.image.ImagePageFragment)
                ((com.talnovex.clean.module.player.ImagePagerAdapter) pager.getAdapter()).getFragment(0)).getFullUrl());
        // Row 1 is the video post, and its cover starts VideoFullscreenActivity.
        row(list, 1).findViewById(R.id.video_cover).performClick();
        Activity player = Robolectric.buildActivity(com.talnovex.clean.module.video.VideoFullscreenActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // uri is private in VideoView2, so it is read by reflection.
        java.lang.reflect.Field uri = com.almetor.player.VideoView2.class.getDeclaredField("uri");
        uri.setAccessible(true);
        assertEquals(server.url() + "/media/sns/v/x.mp4", uri.get(player.findViewById(R.id.video_view)).toString());
    }

    @Test
    public void aLikeSignedOutAsksForSignIn() throws Exception {
        // No user is signed in, so sns_user_id keeps the -1 that stop leaves.
        int id = post(user("wx-other", false), 2, "a post", null);
        MainActivity main = tab(R.id.tab_sns);
        RecyclerView list = main.findViewById(R.id.recycle_view);
        await(main, () -> list.findViewHolderForAdapterPosition(0) != null);
        row(list, 0).findViewById(R.id.like_layout).performClick();
        // Idling lets the dialog show before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The dialog's positive button carries the sign-in label, and the store's likes stay
        // empty.
        assertEquals("受权登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton)).getText().toString());
        assertTrue(posts().getJSONObject(String.valueOf(id)).getJSONArray("likes").isEmpty());
    }

    @Test
    public void anEmptyFeedShowsTheEmptyState() throws Exception {
        MainActivity main = tab(R.id.tab_sns);
        String empty = main.getString(R.string.state_empty);
        View sns = main.findViewById(R.id.sns_container);
        // With no posts at all, the empty text must show inside the feed container and the list
        // must be gone.
        await(main, () -> shown(sns, empty) && main.findViewById(R.id.recycle_view).getVisibility() == View.GONE);
    }

    @Test
    public void myPostsListOnlyMineAndADeleteRemovesIt() throws Exception {
        int me = user("wx-me", true);
        // Posts are made in the order mine 1, not mine, mine 2, so mine 2 is the newest and comes
        // first.
        post(me, 2, "mine 1", null);
        post(user("wx-other", false), 2, "not mine", null);
        int mine2 = post(me, 2, "mine 2", null);
        MainActivity main = tab(R.id.tab_my);
        // The My tab's my_posts entry starts DynamicActivity, whose intent is the next one
        // recorded.
        main.findViewById(R.id.my_posts).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity mine = Robolectric.buildActivity(DynamicActivity.class, intent).setup().get();
        RecyclerView list = mine.findViewById(R.id.recycle_view);
        await(mine, () -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("mine 2", ((TextView) row(list, 0).findViewById(R.id.content)).getText().toString());

        row(list, 0).findViewById(R.id.delete).performClick();
        // Delete asks for confirmation, and its positive button carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        await(mine, () -> list.getAdapter().getItemCount() == 1);
        // The store keeps mine 1 and not mine, two posts in all, and mine 1 moves up to row 0.
        assertTrue(!posts().containsKey(String.valueOf(mine2)) && posts().size() == 2);
        assertEquals("mine 1", ((TextView) row(list, 0).findViewById(R.id.content)).getText().toString());
    }
}
