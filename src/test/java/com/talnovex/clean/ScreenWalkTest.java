/*
 * Walks the app by touch under Robolectric against a local backend: it passes the splash screen's
 * agreement, taps each bottom-navigation tab, and opens every control found under the main
 * container. check finds controls with controls and collect, then tests each one's size, its place
 * on the screen and whether a touch reaches it, using reached. Problems go into the shared faults
 * list instead of failing at once, so one final assertion reports them all. tap sends the touch
 * through the root view, and settle drains the main looper so each check sees the screen after the
 * touch.
 */
package com.talnovex.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.main.MainActivity;
import com.talnovex.clean.module.setting.SignedIn;
import com.talnovex.clean.module.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.BackendServer;

/**
 * Walks the program by touch on a phone of 360 by 740 dp, from the first screen: the splash
 * screen's agreement, the main screen's four tabs, and each screen or dialog that a tab's controls
 * open. On each, every control that the code listens to must have a size, lie on the screen (or in
 * a list that scrolls) and be what a touch at its centre reaches. Native graphics measure the texts
 * as a phone does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {
    /**
     * Gathers fault messages from every screen and dialog in the walk; JUnit makes a fresh
     * instance per test, so the list starts empty.
     */
    private final List<String> faults = new ArrayList<>();

    @Test
    public void everyControlOnTheWayInHasASizeAPlaceOnTheScreenAndIsReachedByATouch() throws Exception {
        BackendServer server = BackendServer.start(0).useInThisProcess();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Fails the test unless the agreement layout becomes shown before it is checked.
            assertTrue(SignedIn.await(() -> splash.findViewById(R.id.first_into_layout).isShown()));
            check("splash", splash.getWindow().getDecorView());
            tap(splash.findViewById(R.id.agree));
            // Only a touch that really reached the checkbox can have checked it, so this proves
            // the tap landed.
            assertTrue(((CheckBox) splash.findViewById(R.id.agree)).isChecked());
            tap(splash.findViewById(R.id.into));
            // Moves the main looper's clock 600 ms ahead so delayed work can run before the
            // started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

            // Robolectric does not start the next activity itself, so the main screen is built
            // from the intent the splash screen started.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            BottomNavigationView nav = main.findViewById(R.id.bottom_nav);
            for (int tab : new int[]{R.id.tab_clean, R.id.tab_cloud, R.id.tab_sns, R.id.tab_my}) {
                tap(nav.findViewById(tab));
                assertEquals(tab, nav.getSelectedItemId());
                // The tab's menu title labels its faults, for example "Clean: agree is 0 px".
                String where = String.valueOf(nav.getMenu().findItem(tab).getTitle());
                check(where, main.getWindow().getDecorView());
                // Only controls under the main container are opened one by one; each tab's
                // controls are gathered after that tab is selected.
                for (View control : controls(main.findViewById(R.id.main_container))) {
                    open(main, control, where + " > " + name(control));
                }
            }
            assertTrue(String.join("\n", faults), faults.isEmpty());
        } finally {
            server.stop();
            System.clearProperty("cleaner.server");
            System.clearProperty("cleaner.rsaKey");
        }
    }

    /** Taps the control and checks the screen or the dialog that it opens. */
    private void open(Activity from, View control, String where) throws Exception {
        // Recording the latest dialog first means a dialog left over from an earlier tap is not
        // checked again.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(control);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != before && dialog.isShowing()) {
            check(where + " (dialog)", dialog.getWindow().getDecorView());
            // Dismissing the dialog keeps it from covering the screen for the next control's tap.
            dialog.dismiss();
        }
        // Robolectric removes the intent from its queue when it is read, so every started screen
        // is checked only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            // asSubclass throws if the started class is not an Activity, which fails the test.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity opened = Robolectric.buildActivity(screen, next).setup().get();
            settle();
            check(where + " = " + screen.getSimpleName(), opened.getWindow().getDecorView());
            opened.finish();
        }
    }

    private void check(String where, View root) {
        // Settling first lets layout and posted work finish, so positions and sizes are final.
        settle();
        for (View control : controls(root)) {
            String what = where + ": " + name(control);
            int[] at = new int[2];
            control.getLocationInWindow(at);
            // Integer centre: at (20, 100) with size 41 by 30 this gives (40, 115).
            int x = at[0] + control.getWidth() / 2, y = at[1] + control.getHeight() / 2;
            // The control must lie wholly inside the root view's bounds.
            boolean onScreen = at[0] >= 0 && at[1] >= 0 && at[0] + control.getWidth() <= root.getWidth()
                    && at[1] + control.getHeight() <= root.getHeight();
            if (control.getWidth() == 0 || control.getHeight() == 0) {
                faults.add(what + " is 0 px");
            } else if (!onScreen && !scrolls(control)) {
                faults.add(what + " is off the screen");
            } else if (onScreen) {
                View reached = reached(root, x, y);
                // reached may be null, which gives "covered by nothing". A clickable parent or
                // child of the control counts as reaching it.
                if (reached != control && !within(reached, control) && !within(control, reached)) {
                    faults.add(what + " is covered by " + name(reached));
                }
            }
        }
    }

    /** The shown views with an id that the code listens to or reads the state of. */
    private static List<View> controls(View root) {
        List<View> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<View> out) {
        // A hidden view hides its whole subtree. The bottom navigation is skipped because its tabs
        // are tapped directly.
        if (!view.isShown() || view instanceof BottomNavigationView) {
            return;
        }
        // A compound button counts even without a click listener because its checked state is
        // read.
        if (view.getId() != View.NO_ID && (view.hasOnClickListeners() || view instanceof CompoundButton)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Of a list, the first two rows.
            int count = view instanceof RecyclerView || view instanceof AbsListView ? Math.min(2, group.getChildCount()) : group.getChildCount();
            for (int i = 0; i < count; i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The view that a touch at (x, y) reaches: the topmost clickable one, as the window hands touches down. */
    private static View reached(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The right and bottom edges are exclusive, and only views that are exactly VISIBLE can
        // take the touch.
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Later children are drawn on top, so they are asked first, as the window hands
            // touches down.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = reached(group.getChildAt(i), x, y);
                if (child != null) {
                    return child;
                }
            }
        }
        // When no child takes the point, a group that is itself clickable takes it; otherwise the
        // search returns null, and the caller moves on to the next sibling or parent.
        return view.isClickable() ? view : null;
    }

    private static boolean within(View view, View ancestor) {
        // A null view, or a null ancestor, always gives false.
        for (Object parent = view == null ? null : view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static boolean scrolls(View view) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            // Any scrolling container above the control lets it be off the screen, however deep it
            // lies.
            if (parent instanceof ScrollView || parent instanceof RecyclerView || parent instanceof AbsListView) {
                return true;
            }
        }
        return false;
    }

    /** A touch, down and up, at the centre of the view, handed to its window. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A float centre keeps the half pixel: a width of 41 puts x at 20.5 past the left edge.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Sending the touch from the root view runs it through the whole tree, so views that
        // overlap the control intercept it as they would on a phone.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event keeps the down time and ends 50 ms later, which makes it a short tap.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private static void settle() {
        // Thirty rounds of idling with 10 ms real sleeps give about 300 ms for background threads
        // to post results back to the main looper.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so an interruption is not lost.
                Thread.currentThread().interrupt();
            }
        }
    }

    private static String name(View view) {
        if (view == null) {
            return "nothing";
        }
        try {
            // Views without an id, or with ids missing from the resources, fall back to their
            // class name.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return view.getClass().getSimpleName();
        }
    }
}
