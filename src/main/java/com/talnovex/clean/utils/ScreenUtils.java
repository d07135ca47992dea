package com.talnovex.clean.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * Whether a navigation bar takes part of the screen: the real display is taller (or wider)
     * than the area the app gets.
     */
    public static boolean hasNavBar(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        return real.y > usable.y || real.x > usable.x;
    }

    /**
     * Height of the navigation bar in dp (callers turn it into pixels with DensityUtils.toPx);
     * 0 when the system declares none.
     */
    public static int navBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id == 0) {
            return 0;
        }
        return Math.round(res.getDimensionPixelSize(id) / res.getDisplayMetrics().density);
    }

    /**
     * Whether the activity can still show something: not finishing and not destroyed.
     */
    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
