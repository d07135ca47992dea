/*
 * Turns millisecond times into text: yyyy/MM/dd day stamps from one shared formatter, an
 * elapsed-time string, and a display form that shows only the time for today and drops the year
 * within the current year. Day checks compare formatted strings in the device's default time zone.
 */
package com.talnovex.clean.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {

    private static final SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

    /**
     * Each nonzero part gets its own separator, and seconds appear only when no larger part is
     * set: 90,061,000 ms gives "1 1:1:", 45,000 ms gives "45:", and under one second gives "".
     */
    public static String getPassTime(long ms) {
        long second = ms / 1000;
        long days = second / (60 * 60 * 24);
        long hours = second % (60 * 60 * 24) / (60 * 60);
        long minutes = second % (60 * 60) / 60;
        long secs = second % 60;
        StringBuilder result = new StringBuilder();
        if (days > 0) {
            result.append(days).append(" ");
        }
        if (hours > 0) {
            result.append(hours).append(":");
        }
        if (minutes > 0) {
            result.append(minutes).append(":");
        }
        if (secs > 0 && days == 0 && hours == 0 && minutes == 0) {
            result.append(secs).append(":");
        }
        return result.toString();
    }

    @SuppressWarnings("WeakerAccess")
    public static String date(long time) {
        Date date = new Date(time);
        return df.format(date);
    }

    private static boolean isToday(long time) {
        Date date = new Date(time);
        Date date1 = new Date();
        String date2 = df.format(date);
        String date3 = df.format(date1);
        if (date2.equals(date3)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Parses today's formatted date back to get local midnight, then accepts times strictly inside
     * the 24 hours before it, so exactly midnight a day earlier is excluded.
     */
    private static boolean isYesterday(long time) {
        boolean yesterday = false;
        try {
            Date today = df.parse(df.format(new Date()));
            if (time < today.getTime() && time > today.getTime() - (24 * 60 * 60 * 1000)) {
                yesterday = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return yesterday;
    }

    public static String format(long time) {
        return date(time);
    }

    /**
     * Day stamp of a date in the same yyyy/MM/dd form as date(long), e.g. to compare with a stored
     * day.
     */
    public static String formatDate(Date date) {
        return date(date.getTime());
    }

    /**
     * Display form of a server time ("yyyy-MM-dd HH:mm:ss", or milliseconds as digits): the time
     * of day for today, "MM-dd HH:mm" for other days of this year, the date otherwise. A value
     * that can't be read is shown as given.
     */
    public static String formatDate(String time) {
        if (time == null || time.isEmpty()) {
            return "";
        }
        long ms;
        try {
            // An all-digit string is taken as epoch milliseconds; one too long for a long fails to
            // parse and is returned unchanged.
            if (time.matches("\\d+")) {
                ms = Long.parseLong(time);
            } else {
                ms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
            }
        } catch (ParseException | NumberFormatException e) {
            return time;
        }
        return formatDate(ms);
    }

    /**
     * Today is checked first, then the calendar year; future times follow the same rules, so a
     * later day this year shows as MM-dd HH:mm.
     */
    public static String formatDate(long time) {
        if (isToday(time)) {
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
        }
        SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.CHINA);
        if (year.format(new Date(time)).equals(year.format(new Date()))) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time));
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

}
