/*
 * Checks the followers list reached from an author's page. Twenty-five follows are written
 * straight into the store, and they must appear as a first page of 20, then as all 25 with no more
 * to load after one load-more. It reuses UserHomeActivityTest's navigation and readers, so the
 * server comes from MomentsCase.
 */
package com.talnovex.clean.module.user;

import static com.talnovex.clean.module.user.UserHomeActivityTest.authorOfFirstPost;
import static com.talnovex.clean.module.user.UserHomeActivityTest.profile;
import static com.talnovex.clean.module.user.UserHomeActivityTest.text;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.await;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.post;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.row;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.server;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.widgets.dynamic.MomentsCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user's followers from their home: 20 a page, the next page at the end, a follow from a row. */
@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest extends MomentsCase {

    @Test
    public void theFollowersListPagesAndFollowsFromARow() throws Exception {
        user("wx-me", true);
        int other = user("wx-other", false);
        post(other, 2, "hello", null);
        // After the loop, newest holds the id of the last fan made, wx-fan24.
        int newest = 0;
        for (int i = 0; i < 25; i++) {
            JSONObject follow = new JSONObject();
            newest = user("wx-fan" + i, false);
            follow.put("snsUserId", newest);
            follow.put("upId", other);
            follow.put("status", 1);
            // The follow goes straight into the store, with the fan as snsUserId, the author as
            // upId and status 1, so no screen is involved.
            server.store().follow(follow);
        }
        UserHomeActivity home = authorOfFirstPost();
        await(home, () -> text(home, R.id.follower_count).equals("25 粉丝"));
        home.findViewById(R.id.follower_count).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Tapping the follower count starts the list with user_list_type 2, the list whose title
        // is checked next.
        assertEquals(2, intent.getIntExtra("user_list_type", 0));
        UserListActivity screen = Robolectric.buildActivity(UserListActivity.class, intent).setup().get();
        assertEquals("他的粉丝", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
        XRecyclerView list = screen.findViewById(R.id.recycle_view);
        // Twenty items make the first page. The remaining 5 only arrive after checkLoadMore.
        await(screen, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        list.checkLoadMore();
        await(screen, () -> list.getAdapter().getItemCount() == 25 && list.isNoMore());
        // newest follower first
        int fan = newest;
        assertEquals("user" + newest, ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());

        TextView follow = row(list, 0).findViewById(R.id.follow_button);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        // The row's button follows the fan as the signed-in wx-me. The store's followed field for
        // that fan goes to 1, and the row's label flips.
        await(screen, () -> profile(fan).getIntValue("followed") == 1);
        assertEquals("取消关注", ((TextView) row(list, 0).findViewById(R.id.follow_button)).getText().toString());
    }
}
