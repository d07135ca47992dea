/*
 * Drives a full launch under Robolectric and prints what each screen shows. A BackendServer is
 * started in this process, then the splash activity is built and accepted. MainActivity is built
 * from the intent the splash fires, and each bottom-navigation tab is selected in turn. Nothing
 * runs on the main looper unless the test drains it, so waitFor and the tab loop idle it by hand.
 * print walks each window's decor view through collect and writes every visible non-empty text to
 * standard output.
 */
package com.talnovex.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.main.MainActivity;
import com.talnovex.clean.module.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.BackendServer;

/**
 * Starts the program as a user would: the stand-in backend runs, the launcher opens the splash
 * screen, the user agrees and enters, and the main screen's tabs are opened one by one. What each
 * screen shows is printed. Run: mvn -B test -Dtest=StartProgram
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        // url() reports where the server listens, so it is printed here for reading alongside the
        // later screen output.
        BackendServer server = BackendServer.start(0).useInThisProcess();
        System.out.println("== stand-in backend at " + server.url());
        // The phone's storage figures come from this machine's disk.
        java.io.File disk = new java.io.File("/");
        // registerStats takes block counts rather than bytes, so each disk figure is divided by
        // 4096 bytes per block. A 500 GB disk gives about 122 million blocks, which fits the int
        // cast; the cast holds only for disks below about 8 TiB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (disk.getTotalSpace() / 4096),
                (int) (disk.getFreeSpace() / 4096), (int) (disk.getUsableSpace() / 4096));
        try {
            // setup() takes the activity through create, start, resume and visible, but the
            // first-launch layout can depend on tasks still queued on the main looper, hence the
            // wait.
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor(() -> splash.findViewById(R.id.first_into_layout).getVisibility() == View.VISIBLE);
            print("Splash (first launch)", splash);

            ((CheckBox) splash.findViewById(R.id.agree)).setChecked(true);
            // The click is only accepted with the agree box checked, so the box is set first.
            splash.findViewById(R.id.into).performClick();
            // Advancing the main looper clock by 600 ms runs any delayed navigation the click
            // posted; without it getNextStartedActivity would still be null.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            Intent next = shadowOf(splash).getNextStartedActivity();
            // The splash must hand over to MainActivity; any other target fails here.
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

            // MainActivity is built from the splash's own intent, so any extras it carries reach
            // the main screen.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            BottomNavigationView nav = main.findViewById(R.id.bottom_nav);
            // The tabs are visited in menu order, and each one is printed after its own loading
            // time.
            int[] tabs = {R.id.tab_clean, R.id.tab_cloud, R.id.tab_sns, R.id.tab_my};
            for (int tab : tabs) {
                nav.setSelectedItemId(tab);
                // Lets the tab's view model post its figures.
                for (int i = 0; i < 50; i++) {
                    // Fifty rounds of idle and 10 ms sleep give background work about half a
                    // second to post to the main looper. Unlike waitFor there is no condition, so
                    // a slower tab is printed only partly filled.
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(10);
                }
                print("Main screen, tab " + nav.getMenu().findItem(tab).getTitle(), main);
            }
            // Read after every tab has opened, so it shows all the devices the launch registered
            // with the server.
            System.out.println("== Stand-in backend after the start: devices " + server.store().snapshot().get("devices"));
        } finally {
            // The finally block runs even when an assertion fails, so the server is stopped and
            // the two properties don't leak into later tests in the same JVM.
            server.stop();
            System.clearProperty("cleaner.server");
            System.clearProperty("cleaner.rsaKey");
        }
    }

    /**
     * Polls for up to five seconds, draining the main looper each round because Robolectric's
     * paused looper runs nothing otherwise. The final assert re-checks, so a timeout fails the
     * test instead of returning quietly.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void print(String title, Activity activity) {
        List<String> texts = new ArrayList<>();
        // The decor view is the window's root, so dialogs-free content, toolbar and navigation
        // labels are all included.
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + title);
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    /** The texts a user sees: every shown TextView (buttons, check boxes, labels) with text. */
    private static void collect(View view, List<String> out) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // The traversal is depth-first and in child order, so the printed texts follow the layout
        // top to bottom.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
