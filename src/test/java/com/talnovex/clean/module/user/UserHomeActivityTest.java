/*
 * Drives the app from the Moments feed to a post author's page and checks the follow state both on
 * screen and in the BackendServer's store. authorOfFirstPost walks from a feed row to the post
 * screen and then to the author icon, taking each next screen from the intent Robolectric
 * recorded. UserListActivityTest reuses it, along with text and profile, which read the screen and
 * the store. These static helpers depend on MomentsCase setting server before each test, so they
 * only work inside a MomentsCase test.
 */
package com.talnovex.clean.module.user;

import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.await;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.post;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.row;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.server;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.tab;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.wxapi.WXEntryActivity;
import com.talnovex.CleanSpirit.wxapi.WXEntryActivityTest;
import com.talnovex.clean.module.comment.CommentActivity;
import com.talnovex.clean.module.main.MainActivity;
import com.talnovex.clean.module.widgets.dynamic.MomentsCase;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A post's author opened from the post: their profile from the stand-in, follow and unfollow. */
@RunWith(RobolectricTestRunner.class)
public class UserHomeActivityTest extends MomentsCase {

    /** The feed's first post, its author's icon pressed: the user home of the author. */
    static UserHomeActivity authorOfFirstPost() throws Exception {
        // Each getNextStartedActivity call takes the oldest recorded intent not yet taken. The
        // clicks and the builds below must therefore stay in this order, or an earlier unread
        // intent would be built instead.
        MainActivity main = tab(R.id.tab_sns);
        RecyclerView feed = main.findViewById(R.id.recycle_view);
        await(main, () -> feed.findViewHolderForAdapterPosition(0) != null);
        // The click needs row 0 to be bound, because row fails when the holder is missing.
        row(feed, 0).performClick();
        CommentActivity post = Robolectric.buildActivity(CommentActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Waiting until the content is non-empty means the post has loaded from the server before
        // its author icon is tapped.
        await(post, () -> post.findViewById(R.id.user_icon) != null && ((TextView) post.findViewById(R.id.content)).length() > 0);
        post.findViewById(R.id.user_icon).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(UserHomeActivity.class, intent).setup().get();
    }

    /**
     * Throws ClassCastException when the id is not a TextView. The text is read fresh on every
     * call, which lets await poll it.
     */
    static String text(UserHomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Passes the same id as both arguments of the store's profile lookup, then converts its data
     * to a JSONObject so fields such as followed and name can be read.
     */
    static JSONObject profile(int id) {
        return (JSONObject) JSONObject.toJSON(server.store().profile(id, id).get("data"));
    }

    @Test
    public void followThenUnfollowThePostsAuthor() throws Exception {
        // Only wx-me is signed in, and its id becomes sns_user_id. The other account stays signed
        // out and owns the only post, so that post is row 0.
        user("wx-me", true);
        int other = user("wx-other", false);
        post(other, 2, "hello", null);
        UserHomeActivity home = authorOfFirstPost();
        // The name check waits for the profile to load. The follower count is compared in the form
        // "<count> 粉丝", starting at 0 for the new account.
        await(home, () -> text(home, R.id.user_name).equals("user" + other) && text(home, R.id.follower_count).equals("0 粉丝"));
        assertEquals("关注", text(home, R.id.follow_button));

        home.findViewById(R.id.follow_button).performClick();
        await(home, () -> text(home, R.id.follow_button).equals("取消关注"));
        assertEquals(1, profile(other).getIntValue("followed"));
        // A second screen built from the same intent loads the profile again. Its count of 1
        // therefore comes from the server, not from the first screen's own update.
        UserHomeActivity again = Robolectric.buildActivity(UserHomeActivity.class, home.getIntent()).setup().get();
        await(again, () -> text(again, R.id.follower_count).equals("1 粉丝"));

        // Tapping the same button again unfollows, and the store's followed field falls back from
        // 1 to 0.
        home.findViewById(R.id.follow_button).performClick();
        await(home, () -> text(home, R.id.follow_button).equals("关注"));
        assertEquals(0, profile(other).getIntValue("followed"));
    }

    @Test
    public void followSignedOutAsksForSignInAndFollowsAfterIt() throws Exception {
        WXEntryActivityTest.installWeChat();
        // Makes sure app_setting.db holds the app_setting table before the sign-in below runs. "If
        // not exists" leaves an existing table alone.
        com.talnovex.clean.sqlite.SqLiteProxy.instance().execSql("app_setting.db", "create table if not exists app_setting(key text primary key, value text)");
        int other = user("wx-other", false);
        post(other, 2, "hello", null);
        UserHomeActivity home = authorOfFirstPost();
        await(home, () -> text(home, R.id.user_name).equals("user" + other));
        home.findViewById(R.id.follow_button).performClick();
        // Idling the main looper lets the sign-in dialog show. Its positive button is pressed, yet
        // the store must still show no follow.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(0, profile(other).getIntValue("followed"));

        // WeChat signs the user in: the account's feed user is stored, then the follow is made
        String code = (String) server.store().wechatAuthorize(JSONObject.parseObject("{openid:'wx-me', nickname:'Me'}")).get("data");
        // The store has just issued a code for openid wx-me with nickname Me. The response carries
        // that code with ERR_OK and state "login".
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "login";
        // Building WXEntryActivity with this answer runs the sign-in. The follow left pending on
        // home must then reach the store without another tap.
        Robolectric.buildActivity(WXEntryActivity.class, WXEntryActivityTest.answerFromWeChat(resp, WXEntryActivity.class)).setup();
        await(home, () -> profile(other).getIntValue("followed") == 1);
        // The sign-in stored the new feed user's id under sns_user_id; -1 here would mean nothing
        // was stored. That user's name comes from the nickname passed to the store.
        int me = MMKV.defaultMMKV().decodeInt("sns_user_id", -1);
        assertEquals("Me", profile(me).getString("name"));
    }
}
