/*
 * Covers the two profile edits against a local BackendServer. For the avatar, a generated PNG goes
 * through AvatarActivity's crop, and the returned file is uploaded by UserService. The file must
 * end up in the store's "avatar" media, with its address saved on the user and in SPUtils. For the
 * nickname, EditActivity caps input at ten characters, then saves the name to the server and to
 * SPUtils before finishing with its result code. Every test signs in through SignedIn, and
 * tearDown signs out and clears the cleaner properties.
 */
package com.talnovex.clean.module.setting.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.setting.SignedIn;
import com.talnovex.clean.module.setting.avatar.AvatarActivity;
import com.talnovex.clean.module.setting.text.EditActivity;
import com.talnovex.clean.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import standin.BackendServer;

/** The profile's avatar (crop, COS bucket avatar, user/updateAvatar) and nickname (at most 10 characters). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private BackendServer server;

    @After
    public void tearDown() {
        SignedIn.out();
        server.stop();
        System.clearProperty("cleaner.server");
        System.clearProperty("cleaner.rsaKey");
    }

    @Test
    public void croppedAvatarReachesTheStandInStorage() throws Exception {
        server = BackendServer.start(0).useInThisProcess();
        int userId = SignedIn.as(server, "wx-avatar");
        File picked = new File(MyApplication.getContext().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A blank 40x30 PNG is written to the cache folder as the picked image. Its path
            // reaches the crop screen through the "source" extra.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AvatarActivity crop = Robolectric.buildActivity(AvatarActivity.class,
                new Intent().putExtra("source", picked.getPath())).setup().get();
        crop.findViewById(R.id.finish).performClick();
        assertTrue(SignedIn.await(crop::isFinishing));
        // The crop screen answers 301 with the cropped file's path in "avatar_path". That path is
        // what gets uploaded next.
        assertEquals(301, shadowOf(crop).getResultCode());
        String avatarPath = shadowOf(crop).getResultIntent().getStringExtra("avatar_path");

        // The reference stays null until the callback fires. It holds the value across threads, so
        // the poll sees whichever thread calls back.
        AtomicReference<Boolean> updated = new AtomicReference<>();
        UserService service = new UserService(new UserView() {
            public void onDataCleared() {
            }

            public void onAvatarUpdated(boolean isOk) {
                updated.set(isOk);
            }
        });
        service.uploadAvatar(avatarPath, userId);
        assertTrue(SignedIn.await(() -> updated.get() != null));
        assertTrue(updated.get());
        String url = server.store().user(userId).avatar;
        assertEquals(url, SPUtils.get(MyApplication.getContext(), "HEAD_PATH", ""));
        // The object key is whatever follows the storage host suffix in the saved address. That
        // key is used to read the stored bytes back from the "avatar" media.
        String key = url.substring(url.indexOf(".file.myqcloud.com/") + ".file.myqcloud.com/".length());
        // The stored object must match the cropped file byte for byte, not the original PNG.
        assertArrayEquals(Files.readAllBytes(new File(avatarPath).toPath()), server.store().readMedia("avatar", key));
    }

    @Test
    public void nicknameStopsAtTenCharactersAndIsSaved() throws Exception {
        server = BackendServer.start(0).useInThisProcess();
        int userId = SignedIn.as(server, "wx-nick");
        EditActivity edit = Robolectric.buildActivity(EditActivity.class,
                new Intent().putExtra("nickname", "Old")).setup().get();
        EditText input = edit.findViewById(R.id.edit_input_edit);
        // The cursor is put at the end so each insert appends after "Old".
        input.setSelection(input.length());
        // Appending nine letters to the three of "Old" would give 12 characters. The limit keeps
        // ten, so "h" and "i" are dropped, leaving "Oldabcdefg" and a counter of 10/10.
        for (char c : "abcdefghi".toCharArray()) {
            input.getText().insert(input.getSelectionEnd(), String.valueOf(c));
        }
        assertEquals("Oldabcdefg", input.getText().toString());
        assertEquals("10/10", ((android.widget.TextView) edit.findViewById(R.id.edit_input_count)).getText().toString());

        edit.findViewById(R.id.save_item).performClick();
        assertTrue(SignedIn.await(edit::isFinishing));
        // Saving finishes with result code 401, and the capped name is stored both on the server
        // and under nick_name.
        assertEquals(401, shadowOf(edit).getResultCode());
        assertEquals("Oldabcdefg", server.store().user(userId).nickname);
        assertEquals("Oldabcdefg", SPUtils.get(MyApplication.getContext(), "nick_name", ""));
    }
}
