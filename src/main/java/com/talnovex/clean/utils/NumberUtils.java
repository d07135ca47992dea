package com.talnovex.clean.utils;

import java.util.Locale;

public final class NumberUtils {

    private NumberUtils() {
    }

    /**
     * Counts as shown under posts and profiles: as is below 10000, then in units of ten thousand
     * with one decimal ("1.2w", "3w").
     */
    public static String formatNum(int num) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        String text = String.format(Locale.ROOT, "%.1f", Math.floor(num / 1000.0) / 10.0);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + "w";
    }
}
