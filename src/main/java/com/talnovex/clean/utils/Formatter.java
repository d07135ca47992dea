/*
 * Turns a byte count into a short human-readable size string using one of six units.
 */
package com.talnovex.clean.utils;

public class Formatter {

    private Formatter() {
    }

    /**
     * 格式化文件大小
     */
    public static String formatFileSize(long size) {
        // Negative sizes are clamped to zero, giving "0B".
        if (size <= 0) {
            size = 0;
        }
        float number = size;
        int i = 0;
        long divisor = 1;
        String[] unit = new String[]{"B", "KB", "MB", "GB", "TB", "PB"};//文件大小单位
        // Divides by 1024 while the value exceeds 900 and a larger unit exists; e.g. 1500 becomes
        // 1.46 with i = 1.
        for (int j = 1; number > 900 && j < unit.length; j++) {
            divisor = divisor * 1024;
            number = number / (float) 1024;
            i = j;
        }
        // Bytes and values of 100 or more print without decimals, others with one, in the default
        // locale: 1500 gives "1.5KB", 500 gives "500B".
        String result1 = String.format(number >= 100 || (divisor == 1) ? "%.0f"
                : "%.1f", number);
        long roundFactor;
        boolean flag = (divisor == 1) || (number >= 100);
        if (flag) {
            roundFactor = 1;
        } else {
            roundFactor = 100;
        }
        number = (float) (Math.round(number * roundFactor)) / roundFactor;
        long roundDivisor = Math.round(number * roundFactor);
        number = roundDivisor * divisor / roundFactor;
        String result2 = result1 + unit[i];
        return result2;
    }

    public static String format(long size) {
        return formatFileSize(size);
    }

    public static String formatSize(long size) {
        return formatFileSize(size);
    }

}
