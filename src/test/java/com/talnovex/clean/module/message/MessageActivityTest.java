/*
 * A Robolectric test of the message centre opened from the My tab. MomentsCase helpers create two
 * users, a post, and a comment, like and follow on the server. Each of MessageActivity's three
 * pages must list them, and the comment and follow must also be kept in the Room database. The
 * helpers below find a page's list inside ViewPager2 and read Room off the main thread.
 */
package com.talnovex.clean.module.message;

import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.await;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.post;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.server;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.tab;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONObject;
import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.main.MainActivity;
import com.talnovex.clean.module.widgets.dynamic.MomentsCase;
import com.talnovex.clean.repository.local.DpDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The message centre from the My tab: each tab lists what the stand-in holds for the user; a message opens its post. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest extends MomentsCase {

    /**
     * ViewPager2 holds its pages in an inner RecyclerView at child 0. After moving to the page,
     * the first await waits until that page's holder and its list exist, because
     * findViewHolderForAdapterPosition returns null until the page is laid out. The second await
     * waits until the list has an adapter and a bound first row, so callers can read row 0
     * directly.
     */
    private static RecyclerView page(MessageActivity screen, int tab) throws Exception {
        ViewPager2 pager = screen.findViewById(R.id.view_pager);
        pager.setCurrentItem(tab, false);
        await(screen, () -> ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(tab) != null
                && ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(tab).itemView.findViewById(R.id.recycler_view) != null);
        RecyclerView list = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(tab).itemView.findViewById(R.id.recycler_view);
        await(screen, () -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A read of the Room tables, off the main thread as Room asks. */
    private static <T> T kept(java.util.concurrent.Callable<T> read) throws Exception {
        // Submits the read to a new single-thread executor and blocks on get. Any exception thrown
        // by the read comes back wrapped in an ExecutionException and fails the test.
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(read).get();
    }

    @Test
    public void eachTabListsTheStandInsMessagesAndOpensThePost() throws Exception {
        int me = user("wx-me", true);
        int other = user("wx-other", false);
        int id = post(me, 2, "my post", null);
        // One body serves all three calls. snsUserId is other, dynamicId is the post and upId is
        // its owner, so other comments on, likes and follows me.
        JSONObject body = JSONObject.parseObject("{content:'nice post', likeType:1, status:1}");
        body.put("snsUserId", other);
        body.put("dynamicId", id);
        body.put("upId", me);
        server.store().sendComment(body);
        server.store().likeDynamic(body);
        server.store().follow(body);

        MainActivity main = tab(R.id.tab_my);
        main.findViewById(R.id.messages).performClick();
        // The click only records a start request. The activity is built from that intent so it
        // gets the same extras.
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();

        RecyclerView comments = page(screen, 0);
        // Exactly one comment row exists. Its name, comment text and post content come from the
        // server's records.
        assertEquals(1, comments.getAdapter().getItemCount());
        View row = comments.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("user" + other, text(row, R.id.name));
        assertEquals("nice post", text(row, R.id.comment_content));
        assertEquals("my post", text(row, R.id.content));
        // The same comment must also have been written to Room, read back off the main thread.
        assertEquals("nice post", kept(() -> DpDatabase.Companion.getDatabase(screen).getCommentMsgDao().getAll().get(0).getCommentContent()));
        row.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Clicking the row starts the post's screen with the post id as third_id. 0 is the value
        // read if the extra is missing.
        assertEquals(id, open.getIntExtra("third_id", 0));

        RecyclerView likes = page(screen, 1);
        // The likes and follows pages show the other user's name inside fixed notice texts.
        assertEquals("【user" + other + "】点赞了你的动态", text(likes.findViewHolderForAdapterPosition(0).itemView, R.id.name));
        RecyclerView follows = page(screen, 2);
        assertEquals("【user" + other + "】关注了你", text(follows.findViewHolderForAdapterPosition(0).itemView, R.id.name));
        // The one follow is also stored in Room.
        assertEquals(1, (int) kept(() -> DpDatabase.Companion.getDatabase(screen).getFollowMsgDao().getAll().size()));
    }
}
