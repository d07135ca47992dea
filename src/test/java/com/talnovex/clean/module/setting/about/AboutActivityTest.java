/*
 * Checks that the About screen offers a newer build published on a local BackendServer and that,
 * with nothing newer, it shows the installed version and its row starts nothing. setUp starts the
 * server on a free port and wraps every RxJava scheduled task so a shared counter tracks
 * unfinished work. openAndAwaitCheck builds the activity and pumps the main looper until that
 * counter drops to zero or ten seconds pass. tearDown must reset the Rx hook, stop the server and
 * clear both cleaner properties so no later test inherits them.
 */
package com.talnovex.clean.module.setting.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.update.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.plugins.RxJavaPlugins;
import standin.BackendServer;

/** The About screen's upgrade check against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private static final String APK_URL = "http://media-bucket.example/apk/cleaner-6.11.8000.apk";

    private BackendServer server;
    /** Rx tasks scheduled and not yet run: 0 once the check and its delivery are done. */
    private final AtomicInteger pending = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0).useInThisProcess();
        // Each task is swapped for a wrapper. The count rises when the task is scheduled, not when
        // it runs, so a task queued for the main thread stays pending until the looper actually
        // executes it.
        RxJavaPlugins.setScheduleHandler(task -> {
            pending.incrementAndGet();
            return () -> {
                try {
                    task.run();
                } finally {
                    pending.decrementAndGet();
                }
            };
        });
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        server.stop();
        System.clearProperty("cleaner.server");
        System.clearProperty("cleaner.rsaKey");
    }

    private AboutActivity openAndAwaitCheck() throws InterruptedException {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10_000;
        // A do-while pumps the looper at least once even if nothing has been scheduled yet. The
        // short sleep gives pool threads time to finish their part.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (pending.get() > 0 && System.currentTimeMillis() < end);
        // One last idle after the loop delivers anything the final task posted to the main thread
        // after the counter reached zero.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void newerVersionOfferedIsShownAndTheVersionRowDownloadsIt() throws Exception {
        server.store().offerVersion(8000, "6.11.8000", "fixes", APK_URL, 0);

        AboutActivity activity = openAndAwaitCheck();

        TextView version = activity.findViewById(R.id.version_name);
        // The label is has_new_version formatted with the installed name "V6.11.7900", not the
        // offered "6.11.8000".
        assertEquals(activity.getString(R.string.has_new_version, "V6.11.7900"), version.getText().toString());
        activity.findViewById(R.id.version_info).performClick();
        // Clicking the row must start DownloadService with the offered APK address in the extra
        // keyed "DownloadService".
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        assertEquals(APK_URL, started.getStringExtra("DownloadService"));
    }

    @Test
    public void nothingNewerOfferedShowsTheCurrentVersionAndTheRowDoesNothing() throws Exception {
        AboutActivity activity = openAndAwaitCheck();

        TextView version = activity.findViewById(R.id.version_name);
        assertEquals("V6.11.7900", version.getText().toString());
        activity.findViewById(R.id.version_info).performClick();
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
