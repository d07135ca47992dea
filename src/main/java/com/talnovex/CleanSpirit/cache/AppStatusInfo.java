/*
 * Process-wide singleton holding state that many callers read: paths that are backed up or waiting
 * for backup, whitelisted folders, the current scan phase and whether storage permission was
 * granted. initBackup and initWhiteList load the two lists from SQLite, and the lookups then read
 * them in memory. Both lists are Vectors, so single add, remove and contains calls are
 * synchronized. addBackup, removeBackup and isBackup need initBackup to run first, because
 * backupPathList stays null until then.
 */
package com.talnovex.CleanSpirit.cache;

import com.talnovex.CleanSpirit.cache.bean.ScanStatus;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.SdCardUtils;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.sqlite.bean.WhiteFolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class AppStatusInfo {
    private final String TAG = AppStatusInfo.class.getSimpleName();
    /**
     * Starts as SCANNING, so both finish checks return false until setScanStatus moves it on.
     */
    private ScanStatus scanStatus = ScanStatus.SCANNING;
    private Vector<String> backupPathList;
    private final Vector<WhiteFolder> whiteCleanBeanList = new Vector<>();
    private boolean storagePermission = false;

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and thread-safely on the first call to
     * instance().
     */
    private static class Holder {
        private final static AppStatusInfo INSTANCE = new AppStatusInfo();
    }

    private AppStatusInfo() {
    }

    public static AppStatusInfo instance() {
        return Holder.INSTANCE;
    }

    /**
     * Rebuilds the list on each call: rows from backuped.db plus rows from wait_backup.db, so a
     * path only queued for backup already counts as backed up. A path present in both tables
     * appears twice.
     */
    public void initBackup() {
        List<String> localPathList = SqLiteProxy.instance().queryString("backuped.db", "select localPath from backuped", null);
        backupPathList = new Vector<>(localPathList);
        List<String> waitBackupPathList = SqLiteProxy.instance().queryString("wait_backup.db", "select path from wait_backup", null);
        if (waitBackupPathList.size() > 0) {
            backupPathList.addAll(waitBackupPathList);
        }
        MyLog.d(TAG, "initBackup path list: " + backupPathList.size());
    }

    public void addBackup(String path) {
        backupPathList.add(path);
    }

    public void removeBackup(String path) {
        // Vector.remove drops only the first equal element, so a duplicated path stays reported as
        // backed up.
        backupPathList.remove(path);
    }

    public boolean isBackup(String path) {
        return backupPathList.contains(path);
    }

    /**
     * Cuts off the storage root and the separator after it. For example, root
     * "/storage/emulated/0" and path "/storage/emulated/0/DCIM/Camera/a.jpg" leave
     * "DCIM/Camera/a.jpg", which returns true. The path must be longer than its root, or substring
     * throws.
     */
    public boolean inCamera(String path) {
        String sdCardRoot = SdCardUtils.rootPath(path);
        String cameraPath = path.substring(sdCardRoot.length() + 1);
        return cameraPath.startsWith("DCIM/Camera");
    }

    /**
     * Appends without clearing, so calling this twice stores each whitelisted folder twice.
     */
    public void initWhiteList() {
        List<WhiteFolder> list = SqLiteProxy.instance().query("white_folder.db", "select * from white_folder", null, WhiteFolder.class);
        if (list != null && list.size() > 0) {
            whiteCleanBeanList.addAll(list);
        }
    }

    /**
     * Exact match only; use inWhitePath to also cover paths inside a whitelisted folder.
     */
    public boolean isWhitePath(String path) {
        for (WhiteFolder whiteCleanBean : whiteCleanBeanList) {
            if (whiteCleanBean.getPath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 在白名单内
     */
    public boolean inWhitePath(String path) {
        // Plain string prefix test. A whitelisted "/a/b" matches "/a/b/c", and also "/a/bc".
        for (WhiteFolder whiteCleanBean : whiteCleanBeanList) {
            if (path.startsWith(whiteCleanBean.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reverse direction from inWhitePath: collects whitelisted folders that lie at or under the
     * given path.
     */
    public List<String> getChildWhite(String path) {
        List<String> list = new ArrayList<>();
        for (WhiteFolder whiteCleanBean : whiteCleanBeanList) {
            if (whiteCleanBean.getPath().startsWith(path)) {
                list.add(whiteCleanBean.getPath());
            }
        }
        return list;
    }

    public void setScanStatus(ScanStatus scanStatus) {
        this.scanStatus = scanStatus;
    }

    public boolean scanFinish() {
        return scanStatus.equals(ScanStatus.SCAN_FINISH);
    }

    /**
     * True once either finish state is reached, because SCAN_FINISH also counts as a simple
     * finish.
     */
    public boolean simplyScanFinish() {
        return scanStatus.equals(ScanStatus.SIMPLY_SCAN_FINISH) || scanFinish();
    }

    public void gotStoragePermissions() {
        storagePermission = true;
    }

    public boolean isStoragePermission() {
        return storagePermission;
    }
}
