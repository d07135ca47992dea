/*
 * Checks a post's comment thread against the backend store: one user posts, and another opens that
 * post from the feed tab, comments, replies to the comment and deletes it. The helpers user, post,
 * tab, row and await come from MomentsCase. comments() reads a fresh snapshot on every call, so
 * each check sees the latest stored state.
 */
package com.talnovex.clean.module.comment;

import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.await;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.post;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.row;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.server;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.main.MainActivity;
import com.talnovex.clean.module.widgets.dynamic.MomentsCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A post opened from the feed: a comment, a reply to it and its deletion reach the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest extends MomentsCase {

    private static JSONObject comments() {
        return server.store().snapshot().getJSONObject("sns").getJSONObject("comments");
    }

    /**
     * Types into the reply box and presses send. Whether the text is stored as a new comment or as
     * a reply depends on which row was clicked last.
     */
    private static void send(CommentActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.reply_edit)).setText(text);
        screen.findViewById(R.id.send_icon).performClick();
    }

    @Test
    public void aCommentAReplyAndADelete() throws Exception {
        // me is later expected as the comment's snsUserId, so the account made with true is the
        // one the screen acts as.
        int me = user("wx-me", true);
        int id = post(user("wx-other", false), 2, "a post to talk about", null);
        MainActivity main = tab(R.id.tab_sns);
        RecyclerView feed = main.findViewById(R.id.recycle_view);
        await(main, () -> feed.findViewHolderForAdapterPosition(0) != null);
        row(feed, 0).performClick();
        // The feed row launches CommentActivity with the post id in the third_id extra, and the
        // screen is built from that same intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(id, intent.getIntExtra("third_id", 0));
        CommentActivity screen = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // A post without comments shows the no-data view once loading ends, which marks the screen
        // as ready.
        await(screen, () -> screen.findViewById(R.id.no_data).isShown());
        assertEquals("a post to talk about", ((TextView) screen.findViewById(R.id.content)).getText().toString());

        send(screen, "nice");
        await(screen, () -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        JSONObject comment = comments().getJSONObject(comments().keySet().iterator().next());
        assertEquals("nice", comment.getString("content"));
        assertEquals(me, comment.getIntValue("snsUserId"));

        // Clicking the comment row makes the next send a reply, whose stored parentId must equal
        // the comment's id.
        row(list, 0).performClick();
        send(screen, "thanks");
        await(screen, () -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("thanks", ((TextView) row(list, 1).findViewById(R.id.content)).getText().toString());
        JSONObject reply = comments().values().stream().map(o -> (JSONObject) o)
                .filter(c -> "thanks".equals(c.getString("content"))).findFirst().get();
        assertEquals(comment.getIntValue("id"), reply.getIntValue("parentId"));

        // Deleting the parent must empty both the list and the stored comments, so the reply goes
        // with it.
        row(list, 0).findViewById(R.id.delete).performClick();
        await(screen, () -> list.getAdapter().getItemCount() == 0 && comments().isEmpty());
        await(screen, () -> screen.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
    }
}
