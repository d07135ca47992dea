/*
 * Saves a nickname through EditViewModel against a local BackendServer and checks the encrypted
 * request body. It must be read and stored when the app and server share a key, and refused when
 * the app encrypts with Config.RSA_KEY instead. setUp creates the only user through cloudLogin.
 * save() runs one request on a fresh model and polls its LiveData until the state leaves LOADING.
 * tearDown clears cleaner.rsaKey, which the second half of the test sets.
 */
package com.talnovex.clean.module.setting.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.talnovex.clean.config.Config;
import com.talnovex.clean.module.base.ApiState;
import com.talnovex.clean.module.base.BaseViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackendServer;

/** The nickname edit: an RSA-encrypted request body read by the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class EditViewModelTest {

    private BackendServer server;
    private int userId;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0).useInThisProcess();
        JSONObject login = new JSONObject();
        login.put("openId", "open-1");
        login.put("nickname", "Old name");
        server.store().cloudLogin(login);
        // cloudLogin on an empty store makes this the first user, so user(1) is looked up to learn
        // its id.
        userId = server.store().user(1).userId;
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("cleaner.server");
        System.clearProperty("cleaner.rsaKey");
    }

    /**
     * Returns null if nothing was posted within ten seconds, or a LOADING state if the request
     * never finished. Either way, the caller's assertions then fail.
     */
    private BaseViewModel.UiState<String> save(String nickname) throws InterruptedException {
        EditViewModel model = new EditViewModel();
        model.saveUserInfo(nickname, userId);
        long end = System.currentTimeMillis() + 10_000;
        BaseViewModel.UiState<String> state;
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            state = model.getSaveLiveData().getValue();
        } while ((state == null || state.getState() == ApiState.LOADING) && System.currentTimeMillis() < end);
        return state;
    }

    @Test
    public void encryptedNicknameReachesTheStandInOnlyWithItsKey() throws Exception {
        BaseViewModel.UiState<String> saved = save("New name");

        assertEquals(ApiState.SUCCESS, saved.getState());
        assertEquals("New name", saved.getResult());
        assertEquals("New name", server.store().user(userId).nickname);

        // A body encrypted with another key (the app's built-in one) is not read.
        System.setProperty("cleaner.rsaKey", Config.RSA_KEY);
        BaseViewModel.UiState<String> refused = save("Other name");

        // A FAIL with no result and an unchanged stored name show the body was rejected, not
        // stored in a garbled form.
        assertEquals(ApiState.FAIL, refused.getState());
        assertNull(refused.getResult());
        assertEquals("New name", server.store().user(userId).nickname);
    }
}
