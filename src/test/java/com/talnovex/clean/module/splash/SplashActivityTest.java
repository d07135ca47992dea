/*
 * Checks SplashActivity's start-up paths against a local BackendServer. A successful network probe
 * on a fresh install shows the agreement panel, and ticking the box and tapping into opens
 * MainActivity. A later start skips the panel and goes straight to loading. Tapping into without
 * the tick shows a tip and stays. The two links open the agreement and privacy pages. An
 * unreachable server shows the disconnected panel, and retry recovers once a server listens again.
 * stopServer tolerates a test that never started one and always clears both cleaner properties.
 */
package com.talnovex.clean.module.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.main.MainActivity;
import com.talnovex.clean.module.setting.UserAgreementActivity;
import com.talnovex.clean.module.setting.protocol.PrivateActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private BackendServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        System.clearProperty("cleaner.server");
        System.clearProperty("cleaner.rsaKey");
    }

    /** Runs the main looper until the condition holds (the network probe runs on a pool thread). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The five-second limit bounds each wait. Idling before sleeping lets results the probe
        // posted to the main thread run between checks.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a timeout fails with this message
        // instead of passing silently.
        assertTrue("condition not reached in 5 s", condition.getAsBoolean());
    }

    private static boolean shown(SplashActivity activity, int id) {
        // Only this view's own visibility is read. A VISIBLE view inside a hidden parent still
        // counts as shown.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void firstLaunchAgreesAndOpensTheMainScreenAndALaterStartSkipsTheAgreement() throws Exception {
        server = BackendServer.start(0).useInThisProcess();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shown(splash, R.id.first_into_layout));

        ((CheckBox) splash.findViewById(R.id.agree)).setChecked(true);
        splash.findViewById(R.id.into).performClick();
        // The looper clock is advanced by 600 ms, so messages posted with a delay up to that run
        // before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A second launch in the same test sees the agreement already accepted, so the loading
        // view appears and the agreement panel stays hidden.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shown(again, R.id.loading));
        assertFalse(shown(again, R.id.first_into_layout));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void intoWithoutTheBoxTickedShowsTheTipAndStays() throws Exception {
        server = BackendServer.start(0).useInThisProcess();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shown(splash, R.id.first_into_layout));

        splash.findViewById(R.id.into).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertEquals(splash.getString(R.string.agree_tip), ShadowToast.getTextOfLatestToast());
        // Without the tick, no activity is started and the agreement panel remains visible.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(shown(splash, R.id.first_into_layout));
    }

    @Test
    public void theLinksOpenTheAgreementAndThePrivacyPages() throws Exception {
        server = BackendServer.start(0).useInThisProcess();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shown(splash, R.id.first_into_layout));

        splash.findViewById(R.id.user_agreement).performClick();
        // getNextStartedActivity consumes the intent, so each one is taken right after its own
        // click.
        Intent agreement = shadowOf(splash).getNextStartedActivity();
        splash.findViewById(R.id.private_list).performClick();
        Intent privacy = shadowOf(splash).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(PrivateActivity.class.getName(), privacy.getComponent().getClassName());

        UserAgreementActivity agreementPage = Robolectric.buildActivity(UserAgreementActivity.class, agreement).setup().get();
        assertEquals(agreementPage.getString(R.string.user_agreement_title), agreementPage.getTitle().toString());
        PrivateActivity privacyPage = Robolectric.buildActivity(PrivateActivity.class, privacy).setup().get();
        assertEquals(privacyPage.getString(R.string.privacy_policy_title), privacyPage.getTitle().toString());
        // The privacy page must show its webview, besides carrying the expected title.
        assertTrue(privacyPage.findViewById(R.id.webview).isShown());
    }

    @Test
    public void offlineShowsTheDisconnectedPanelAndRetryChecksAgain() throws Exception {
        // The server is started only to obtain a free port and then stopped. The address below
        // therefore points at a port with no listener.
        server = BackendServer.start(0);
        int port = server.port();
        server.stop();
        // Nothing listens on the server's port: the probe cannot connect.
        System.setProperty("cleaner.server", "http://127.0.0.1:" + port);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shown(splash, R.id.disconnect_layout));
        assertFalse(shown(splash, R.id.first_into_layout));

        // A new server is started with useInThisProcess, as in the other tests, before retry is
        // tapped. The second probe then connects and the agreement panel replaces the disconnected
        // one.
        server = BackendServer.start(0).useInThisProcess();
        splash.findViewById(R.id.retry).performClick();

        waitFor(() -> shown(splash, R.id.first_into_layout));
        assertFalse(shown(splash, R.id.disconnect_layout));
    }
}
