/*
 * Learns from timed-out disk-usage commands which folders to treat specially on later scans.
 * setTimeOutCmd records each command's paths with its level. parse then picks the path with the
 * most indexed files for each command and moves it through two SQLite tables: first into
 * alone_du_folder, then, when seen again at a level below 3, into depth_du_folder. ScanHelper
 * reads both tables when it is constructed.
 */
package com.talnovex.CleanSpirit.module.scan.scanner;

import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.clean.sqlite.SqLiteProxy;

import java.util.ArrayList;
import java.util.List;

public class ScanOptimizer {

    private final String TAG = ScanOptimizer.class.getSimpleName();
    /**
     * Parallel lists: index i of levelList holds the level of the command at index i of
     * duTimeOutList.
     */
    private List<String[]> duTimeOutList;
    private List<Integer> levelList;

    private ScanOptimizer() {
        this.duTimeOutList = new ArrayList<>();
        this.levelList = new ArrayList<>();
    }

    public static ScanOptimizer instance() {
        return Holder.instance;
    }

    private static class Holder {
        private static ScanOptimizer instance = new ScanOptimizer();
    }

    void setTimeOutCmd(String cmd, int level) {
        try {
            // Strips the command prefix and splits on single spaces, so "du -a -k /a /b" yields
            // the paths /a and /b.
            cmd = cmd.replace("du -a -k ", "");
            String[] paths = cmd.split(" ");
            duTimeOutList.add(paths);
            levelList.add(level);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void parse() {
        String deepPath = "";
        for (int i = 0; i < duTimeOutList.size(); i++) {
            deepPath = parseTimeOutPath(duTimeOutList.get(i));
            long count = SqLiteProxy.instance().count("alone_du_folder.db",
                    "select count(1) from alone_du_folder where path = ?",
                    new String[]{deepPath});
            int level = levelList.get(i);
            // A path already in alone_du_folder with a level below 3 is promoted to
            // depth_du_folder, a new path goes into alone_du_folder, and an existing one at level
            // 3 or more stays where it is.
            if (count > 0 && level < 3) {
                SqLiteProxy.instance().execSQL("alone_du_folder.db",
                        "delete from alone_du_folder where path = ?",
                        new String[]{deepPath});
                SqLiteProxy.instance().execSQL("depth_du_folder.db",
                        "insert into depth_du_folder(path) values(?)",
                        new String[]{deepPath});
                MyLog.d(TAG, "add to depth du folder " + deepPath);
            } else if (count == 0) {
                SqLiteProxy.instance().execSQL("alone_du_folder.db",
                        "insert into alone_du_folder(path) values(?)",
                        new String[]{deepPath});
                MyLog.d(TAG, "add to alone du folder " + deepPath);
            } else {
                MyLog.d(TAG, "has most level " + deepPath);
            }
        }
    }


    /*
    因为的传入的du路径是超时路径，所以要转到文件数量较多的子目录进行扫描
     */
    private String parseTimeOutPath(String[] paths) {
        // Picks the path with the most rows whose parent begins with it; ties keep the earlier
        // path, and if every count is zero maxPath keeps its initial value.
        String maxPath = "";
        long maxCount = 0;
        for (String path : paths) {
            // Rows under image subfolders are counted in their own database, chosen by ScanHelper.
            String dbFileName = ScanHelper.instance().getFileDbName(path);
            MyLog.traceLog(Thread.currentThread().getStackTrace()[2].getClassName()+"->"+Thread.currentThread().getStackTrace()[2].getLineNumber());
            long count = SqLiteProxy.instance().count(dbFileName,
                    "select count(1) from file_model where parent like ?",
                    new String[]{path + "%"});

            if (count > maxCount) {
                maxCount = count;
                maxPath = path;
            }
        }
        return maxPath;
    }
}
