/*
 * Every public method funnels into track, which writes one debug log line tagged Analytics, such
 * as "event: repeat_delete"; nothing is sent or stored.
 */
package com.talnovex.clean.utils;

import android.util.Log;

/**
 * Stand-in for the analytics service that counted screen actions (e.g. "repeat_delete"): no
 * service runs here, so each event is only logged.
 */
public final class Analytics {

    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void track(String event) {
        Log.d(TAG, "event: " + event);
    }

    public static void report(String event) {
        track(event);
    }

    public static void onEvent(String event) {
        track(event);
    }

    public static void logEvent(String event) {
        track(event);
    }

    /** A screen comes to the front (page statistics). */
    public static void onResume(android.app.Activity activity) {
        // Logs the activity's simple class name, so a resume of HomeActivity appears as "event:
        // page_resume HomeActivity".
        track("page_resume " + activity.getClass().getSimpleName());
    }

    public static void onPause() {
        track("page_pause");
    }

    /** A page of the video feed is shown. */
    public static void onPageSelected(int position) {
        // Position 2 is logged as "event: video_page 2".
        track("video_page " + position);
    }
}
