/*
 * Drives FeedbackActivity as a signed-in user against a local BackendServer. First, a click with
 * an empty description only shows a toast and leaves the send button enabled. Then a filled form
 * is sent and must appear as exactly one feedback record in the server store. SignedIn.await polls
 * for the record and for the activity finishing, since neither is there right after the click.
 * tearDown signs out, stops the server and clears both cleaner properties.
 */
package com.talnovex.clean.module.setting.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.setting.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/** Feedback: an empty problem is refused on the screen; a written one reaches the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private BackendServer server;

    @After
    public void tearDown() {
        SignedIn.out();
        server.stop();
        System.clearProperty("cleaner.server");
        System.clearProperty("cleaner.rsaKey");
    }

    @Test
    public void emptyProblemIsRefusedAndAWrittenOneReachesTheStandIn() throws Exception {
        server = BackendServer.start(0).useInThisProcess();
        int userId = SignedIn.as(server, "wx-feedback");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        activity.findViewById(R.id.send).performClick();
        assertEquals("请填写问题描述", ShadowToast.getTextOfLatestToast());
        // The button still being enabled shows that the refused attempt did not lock the form.
        assertTrue(activity.findViewById(R.id.send).isEnabled());

        ((EditText) activity.findViewById(R.id.problem_des)).setText("The scan stops at 50 %");
        ((EditText) activity.findViewById(R.id.wechat_id)).setText("wx-contact");
        activity.findViewById(R.id.send).performClick();

        // The test waits until exactly one record exists before reading it. A second click that
        // sent twice would fail here.
        assertTrue(SignedIn.await(() -> server.store().snapshot().getJSONArray("feedback").size() == 1));
        JSONArray feedback = server.store().snapshot().getJSONArray("feedback");
        assertEquals(userId, feedback.getJSONObject(0).getIntValue("userId"));
        assertEquals("wx-feedback", feedback.getJSONObject(0).getString("openId"));
        // The stored wechatId field joins the contact, the description and the app version with "
        // | ". Only this prefix is compared because the text after the version is not fixed by the
        // test.
        assertTrue(feedback.getJSONObject(0).getString("wechatId").startsWith("wx-contact | The scan stops at 50 % | 6.11.7900 | "));
        // The screen thanks and closes once the server has taken the feedback.
        assertTrue(SignedIn.await(activity::isFinishing));
        assertEquals("您反馈的问题已发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
