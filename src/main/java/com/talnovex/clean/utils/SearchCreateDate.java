/*
 * Pulls a date out of each string of a list and formats times as yyyy/MM/dd through one shared
 * formatter. analyze tries three patterns per string in a fixed order, compact digits, then a 10-
 * or 13-digit epoch, then dash- or underscore-separated parts, and keeps the first hit.
 * analyzeGridBean instead titles each item with the day of its stored time.
 */
package com.talnovex.clean.utils;

import com.talnovex.clean.module.grid.bean.GridBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchCreateDate {

    private static final String TAG = SearchCreateDate.class.toString();
    private static final SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

    private static class Holder {
        private static SearchCreateDate INSTANCE = new SearchCreateDate();
    }

    public static SearchCreateDate instance() {
        return Holder.INSTANCE;
    }

    private SearchCreateDate() {
    }

    /**
     * Returns one entry per input in the same order, "" where nothing matched. The length spread
     * (mean absolute deviation from the average length) and the share of matched strings are only
     * logged; an empty list makes both NaN rather than throwing.
     */
    public List<String> analyze(List<String> ocrTexts) {
        List<String> dates = new ArrayList<>();
        List<Integer> ts = new ArrayList<>();
        int count = 0;
        int num = 0;
        for (String ocrText : ocrTexts) {
            count += ocrText.length();
            ts.add(ocrText.length());
            String date = getDateTime(ocrText);
            if (!StringUtils.isEmpty(date)) {
                num += 1;
                dates.add(date);
            } else if (!StringUtils.isEmpty((date = getLongTime(ocrText)))) {
                num += 1;
                dates.add(date);
            } else if (!StringUtils.isEmpty((date = getDateTime2(ocrText)))) {
                num += 1;
                dates.add(date);
            } else {
                dates.add("");
            }
        }
        float avg = ((float) count) / ts.size();
        float sum = 0;
        for (int t : ts) {
            sum += Math.abs(avg - t);
        }
        float similarity = sum / ts.size();
        float recognitionRate = (float) num / ts.size();
        MyLog.d(TAG, "similarity: " + similarity + " recognitionRate: " + recognitionRate);
        return dates;
    }

    /**
     * Overwrites every item's title with its time as yyyy/MM/dd.
     */
    public void analyzeGridBean(List<? extends GridBean> gridBeans) {
        for (int i = 0; i < gridBeans.size(); i++) {
            long time = gridBeans.get(i).getTime();
            gridBeans.get(i).setTitle(date(time));
        }
    }

    private String getDateTime(String input2) {
        // Needs a non-digit on each side, so a date at the very start or end of the text is
        // missed. The year is limited to 2010 through 2029; only the first 8 digits become
        // yyyy/MM/dd.
        String pattern = "\\D20[1-2]\\d((\\d{4})|(\\d{10}))\\D";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(input2);
        if (m.find()) {
            String group = m.group(0);
            group = group.substring(1, group.length() - 1);
            return group.substring(0, 4) + "/" + group.substring(4, 6) + "/" + group.substring(6, 8);
        }
        return "";
    }

    private String getDateTime2(String input2) {
        // Year 2010 to 2029 with "-" or "_" before two-digit month and day, bounded by non-digits;
        // "x2021-03_09x" gives "2021/03/09". Month and day values are not range-checked.
        String pattern = "\\D20[1-2]\\d(-|_)\\d{2}(-|_)\\d{2}\\D";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(input2);
        if (m.find()) {
            String group = m.group(0);
            group = group.substring(1, group.length() - 1);
            group = group.replace("-", "/");
            group = group.replace("_", "/");
            return group;
        }
        return "";
    }

    private String getLongTime(String input) {
        // Matches 10 or 13 digits starting 13, 14 or 15 between non-digits; 10 digits are read as
        // seconds and scaled, so " 1400000000 " becomes 1400000000000 ms before formatting.
        String pattern = "\\D1[3-5]((\\d{11})|(\\d{8}))\\D";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(input);
        if (m.find()) {
            String group = m.group(0);
            group = group.substring(1, group.length() - 1);
            long time;
            if (group.length() == 10)
                time = Long.parseLong(group) * 1000;
            else
                time = Long.parseLong(group);
            return date(time);
        }
        return "";
    }

    /**
     * Formats in the device's default time zone.
     */
    @SuppressWarnings("WeakerAccess")
    public String date(long time) {
        Date date = new Date(time);
        return df.format(date);
    }
}
