/*
 * Checks invite codes end to end against a local BackendServer with two accounts. A friend signs
 * in first and their code is read from the store. Then the tested user signs in, and
 * InviteVipDialog on a bare host activity must show and cache that user's own code. InviteActivity
 * must refuse the own code, leaving invitedBy at 0 and the screen open. It must accept the
 * friend's code, recording the friend as inviter and finishing. tearDown also blanks the cached
 * invite_code so the next test starts without it.
 */
package com.talnovex.clean.module.setting.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.setting.SignedIn;
import com.talnovex.clean.utils.SPUtils;
import com.talnovex.clean.widget.Dialog.InviteVipDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/** Invite codes: the dialog shows the user's code; the own code is refused, another user's taken. */
@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {
    private BackendServer server;

    @After
    public void tearDown() {
        SignedIn.out();
        SPUtils.put(MyApplication.getContext(), "invite_code", "");
        server.stop();
        System.clearProperty("cleaner.server");
        System.clearProperty("cleaner.rsaKey");
    }

    @Test
    public void dialogShowsTheCodeAndTheOwnCodeIsRefused() throws Exception {
        server = BackendServer.start(0).useInThisProcess();
        int friend = SignedIn.as(server, "wx-friend");
        // The code sits under "data" in the store's inviteCode response. It is read before the
        // second sign-in, and the later SignedIn.as call makes wx-user the current account that
        // the dialog and screen act for.
        String friendCode = (String) server.store().inviteCode(friend).get("data");
        int userId = SignedIn.as(server, "wx-user");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InviteVipDialog dialog = new InviteVipDialog.Builder(host).create();
        dialog.show();
        TextView code = dialog.findViewById(R.id.invite_code);
        // The code view is filled only after the request returns, so the test waits for any text
        // before comparing.
        assertTrue(SignedIn.await(() -> code.getText().length() > 0));
        String ownCode = server.store().user(userId).inviteCode;
        assertEquals(ownCode, code.getText().toString());
        assertEquals(ownCode, SPUtils.get(MyApplication.getContext(), "invite_code", ""));

        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        ((EditText) invite.findViewById(R.id.editText)).setText(ownCode);
        invite.findViewById(R.id.invite).performClick();
        // A refusal arrives as a toast after the server answers, so the test waits for that exact
        // text. It then checks the screen stayed open and no inviter was stored.
        assertTrue(SignedIn.await(() -> "you cannot use your own invite code".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(invite.isFinishing());
        assertEquals(0, server.store().user(userId).invitedBy);

        ((EditText) invite.findViewById(R.id.editText)).setText(friendCode);
        invite.findViewById(R.id.invite).performClick();
        // An accepted code finishes the screen. invitedBy then holds the friend's user id.
        assertTrue(SignedIn.await(invite::isFinishing));
        assertEquals(friend, server.store().user(userId).invitedBy);
    }
}
