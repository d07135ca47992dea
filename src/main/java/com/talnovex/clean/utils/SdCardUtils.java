/*
 * Gathers facts about device storage: the internal shared storage path, a possible removable card,
 * sizes and fill level, which media kinds a folder holds, and where to save files. init() must run
 * first; it finds a card by listing /storage through Shell and fills the static card path and
 * sizes from df output. The media-kind bits are static state that dealWithType2 ORs into and
 * retContainType clears, so a caller resets, scans, then reads containType().
 */
package com.talnovex.clean.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.talnovex.clean.module.fileBrowse.bean.FileType;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.sqlite.bean.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

public final class SdCardUtils {

    private final static String TAG = "SdCardUtils";

    /**
     * True when the whole path string equals one of firmPath's names, ignoring case, so it expects
     * a bare folder name such as "DCIM", not a full path; any other text gives false.
     */
    public static boolean isGroupPath(String path) {
        boolean isGroupCheck = false;
        for (String name : firmPath) {
            if (name.equalsIgnoreCase(path)) {
                isGroupCheck = true;
                break;
            }
        }
        return isGroupCheck;
    }

    private SdCardUtils(){}

    private static String extSdPath; // the path of ext sd card
    private static final List<String> firmPath = new ArrayList<>();

    /**
     * Removable card's total and free bytes, set by extSdInfo from df; they stay 0 when df gives
     * no usable line.
     */
    private static long extTotalSize = 0;
    private static long extAvailableSize = 0;

    /**
     * Bit set of the media kinds seen since the last retContainType, using the IMAGE, VIDEO, MUSIC
     * and DOC bits below; images plus music give 0b101 = 5.
     */
    private static byte CONTAIN_TYPE = 0;
    // represent the file type of sd card
    public static byte IMAGE = 0b1, VIDEO = 0b10, MUSIC = 0b100, DOC = 0b1000;

    static {
        firmPath.add("tencent");
        firmPath.add("Tencent");
        firmPath.add("smartisan");
        firmPath.add("sina");
        firmPath.add("papa91");
        firmPath.add("netease");
        firmPath.add("kgmusic");
        firmPath.add("iflytek");
        firmPath.add("baidu");
        firmPath.add("alipay");

        firmPath.add("Pictures");
        firmPath.add("MIUI");
        firmPath.add("DCIM");
        firmPath.add("ColorOS");
        firmPath.add("360");
    }

    /**
     * Until this runs getExtSDCardPath returns null; it runs shell commands and blocks while they
     * finish.
     */
    public static void init() {
        extSdPath = getExtSdPath();
        extSdInfo();
    }

    // whether external storage is mounted
    static boolean isSDCardEnable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory()
                .getAbsolutePath();
    }

    /**
     * Returns the card path when the path starts with it, otherwise the internal root; because
     * hasExtSdPath returns false, the result is always the internal root and isExtSDCarFile is
     * always false.
     */
    public static String rootPath(String path) {
        String sdPath = SdCardUtils.getSDCardPath();
        if (SdCardUtils.hasExtSdPath() && path.startsWith(SdCardUtils.getExtSDCardPath())) { // 外置sd卡
            return SdCardUtils.getExtSDCardPath();
        } else {
            return sdPath;
        }
    }

    public static String getExtSDCardPath() {
        return extSdPath;
    }

    public static boolean hasExtSdPath(){
        return false;
    }

    public static boolean isExtSDCarFile(String path) {
        return hasExtSdPath() && path != null && path.startsWith(extSdPath);
    }

    /**
     * Skips the internal storage's own entry, "emulated" and "otg", and keeps an entry whose
     * listing is non-empty, is more than one line equal to its own name, and differs from internal
     * storage per isExtSdCard. The last match wins; with none, or a failed ls, the result is "".
     */
    private static String getExtSdPath() {
        List<String> lines = Shell.run("ls /storage");
        String extSdCardPath = "";
        if (lines != null && lines.size() > 0) {
            for (String name : lines) {
                if (getSDCardPath().startsWith("/storage/" + name + "/")
                        || "emulated".equals(name)
                        || "otg".equals(name)) {
                    //exclude sdcard path
                    continue;
                }
                List<String> dirs = Shell.run("ls /storage/" + name);
                if (dirs != null && dirs.size() > 0 && !(dirs.size() == 1 && dirs.get(0).equals(name))
                        && isExtSdCard("/storage/" + name)) {
                    extSdCardPath = "/storage/" + name;
                }
            }
        }
        MyLog.d(TAG, "extSdPath: " + extSdCardPath);
        return extSdCardPath;
    }

    /**
     * Counts the folder as a separate volume when either listing fails or its entry count or first
     * entry's modification time differs from internal storage. Two empty listings make files1[0]
     * throw, and the catch returns false.
     */
    private static boolean isExtSdCard(String path) {
        try {
            File f1 = new File(path);
            File[] files1 = f1.listFiles();
            File f2 = new File(getSDCardPath());
            File[] files2 = f2.listFiles();
            return files1 == null || files2 == null || files1.length != files2.length || files1[0].lastModified() != files2[0].lastModified();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return false;
    }

    public static long getAllSize() {
        File path = Environment.getExternalStorageDirectory(); // get SD card directory
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong(); // block size
        long totalBlocks = stat.getBlockCountLong(); // block size number
        return totalBlocks * blockSize; // total size
    }

    // if the ratio less than 11%, return true
    public static boolean isFullDisk() {
        // Starts at 0.5 so that a StatFs failure reports the disk as not full.
        float ratio = 0.5f;
        try {
            File path = Environment.getExternalStorageDirectory(); // get SD card directory
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            File path1 = Environment.getExternalStorageDirectory(); // get SD card directory
            StatFs stat1 = new StatFs(path1.getPath());
            // get unused block size
            long availableBlocks = stat1.getAvailableBlocks();
            float totalSize = blockSize * totalBlocks; // total size
            float availableSize = stat1.getBlockSize() * availableBlocks;
            ratio = availableSize / totalSize;
            MyLog.d(TAG, "isFullDisk: " + ratio);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ratio < 0.11f;
    }

    /**
     * Splits the second df line on spaces, drops empty pieces, and reads field 1 as total and
     * field 3 as available. The total's unit suffix picks one multiplier for both, e.g. 2048k
     * becomes 2,097,152 bytes; no known suffix means KiB. A parse failure, including too few
     * fields, clears extSdPath.
     */
    private static void extSdInfo() {
        //df /storage/sdcard0 -k
        List<String> result = Shell.run("df " + extSdPath + " -k");
        if (result != null && result.size() > 1) {
            String line = result.get(1);
            //result format: extSd 3362340k 1203572k 2158768k 35% /data
            String[] array = line.split(" ");

            List<String> infos = new ArrayList<>();
            for (String info : array) {
                info = info.trim();
                if (!info.isEmpty()) {
                    System.out.println("-->" + info);
                    infos.add(info);
                }
            }
            try {
                String totalSize = infos.get(1).toLowerCase();
                String availableSize = infos.get(3).toLowerCase();
                float unit;
                if (totalSize.contains("k")) {
                    totalSize = totalSize.replace("k", "");
                    availableSize = availableSize.replace("k", "");
                    unit = 1024L;
                } else if (totalSize.contains("kb")) {
                    totalSize = totalSize.replace("kb", "");
                    availableSize = availableSize.replace("kb", "");
                    unit = 1024L;
                } else if (totalSize.contains("m")) {
                    totalSize = totalSize.replace("m", "");
                    availableSize = availableSize.replace("m", "");
                    unit = 1024 * 1024L;
                } else if (totalSize.contains("mb")) {
                    totalSize = totalSize.replace("mb", "");
                    availableSize = availableSize.replace("mb", "");
                    unit = 1024 * 1024L;
                } else if (totalSize.contains("g")) {
                    totalSize = totalSize.replace("g", "");
                    availableSize = availableSize.replace("g", "");
                    unit = 1024 * 1024 * 1024L;
                } else if (totalSize.contains("gb")) {
                    totalSize = totalSize.replace("gb", "");
                    availableSize = availableSize.replace("gb", "");
                    unit = 1024 * 1024 * 1024L;
                } else {
                    unit = 1024L;
                }
                extTotalSize = (long) (Float.parseFloat(totalSize) * unit);
                extAvailableSize = (long) (Float.parseFloat(availableSize) * unit);
            } catch (Exception e) {
                extSdPath = "";
            }
        }
    }

    public static long getAvailableSize() {
        File path = Environment.getExternalStorageDirectory(); // get SD card directory
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong(); // block size
        long availableBlocks = stat.getAvailableBlocksLong(); // unused block size number
        return availableBlocks * blockSize; // unused size, return byte
    }

    /**
     * Used share rounded up after adding 0.5: 42.3% used gives ceil(42.8) = 43, and exactly 42%
     * also gives 43. A total of zero gives NaN, which the int cast turns into 0.
     */
    public static int getHasUsedProgress() {
        double allStorageSize = getAllSize();
        double percent = (allStorageSize - getAvailableSize()) / allStorageSize;
        MyLog.d(TAG, "allStorageSize: " + allStorageSize + " " + percent);
        return (int) Math.ceil(percent * 100 + 0.5);
    }

    public static byte containType() {
        return CONTAIN_TYPE;
    }

    /**
     * Call before scanning folders with dealWithType2 so bits from an earlier scan don't carry
     * over.
     */
    public static void retContainType() {
        CONTAIN_TYPE = 0;
    }

    /**
     * The LIKE pattern matches by prefix, with any "%" or "_" in path acting as wildcards; the
     * contains check keeps only rows whose path really holds the text. Null rows are skipped, and
     * a ConcurrentModificationException stops the loop but keeps bits already set.
     */
    public static void dealWithType2(String path) {
        List<MediaFile> results = SqLiteProxy.instance().query("media.db",
                "select * from media where path like ? ",
                new String[]{path + "%"}, MediaFile.class);
        if (results == null)
            return;
        try {
            for (MediaFile mediaFile : results) {
                if (mediaFile == null || mediaFile.getPath() == null) {
                    continue;
                }
                if (mediaFile.getPath().contains(path))
                    dealWithType(mediaFile.getType());
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
    }

    /**
     * type must be a FileType ordinal; anything outside the range throws
     * ArrayIndexOutOfBoundsException, which the caller does not catch. The four document kinds
     * share DOC.
     */
    private static void dealWithType(int type) {
        switch (FileType.values()[type]) {
            case IMAGE:
                CONTAIN_TYPE |= SdCardUtils.IMAGE;
                break;
            case VIDEO:
                CONTAIN_TYPE |= SdCardUtils.VIDEO;
                break;
            case MUSIC:
                CONTAIN_TYPE |= SdCardUtils.MUSIC;
                break;
            case PDF:
            case WORD:
            case PPT:
            case XLS:
                CONTAIN_TYPE |= SdCardUtils.DOC;
                break;
            default:
                break;
        }
    }

    /**
     * path is appended by plain concatenation, so it must begin with "/"; "/backup" gives the
     * storage root followed by "/backup".
     */
    public static String getSavePath(Context context, String path) {
        boolean sdCardExist = SdCardUtils.isSDCardEnable();
        if (sdCardExist) {
            return getPath(Environment.getExternalStorageDirectory(), path);
        } else {
            return getPath(context.getFilesDir(), path);
        }
    }

    /**
     * The mkdirs result is only printed, so the path is returned even when creation failed.
     */
    private static String getPath(File file, String path) {
        File file1 = new File(file.getAbsolutePath() + path);
        if (!file1.exists()) { //create folder
            boolean result = file1.mkdirs();
            System.out.println(result);
        }
        return file1.getAbsolutePath();
    }

    /**
     * The four methods below only forward to getSDCardPath, getAllSize, getAvailableSize and
     * getHasUsedProgress.
     */
    public static String getRootPath() {
        return getSDCardPath();
    }

    public static long getTotalSize() {
        return getAllSize();
    }

    public static long getFreeSize() {
        return getAvailableSize();
    }

    public static int getUsedPercent() {
        return getHasUsedProgress();
    }

}
