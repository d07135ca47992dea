/*
 * Keeps process-wide app state in one lazily created instance: the current scan phase, whether
 * storage permission was granted, a list of backed-up paths and a cached list of white folders.
 * Both lists are filled from SQLite tables through SqLiteProxy and are then checked by exact match
 * or by string prefix. Both lists are Vectors, so each single add, remove or lookup call is
 * synchronized.
 */
package com.talnovex.clean.cache;

import com.talnovex.clean.cache.bean.ScanStatus;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.sqlite.bean.WhiteFolder;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.SdCardUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class AppStatusInfo {
    private final String TAG = "AppStatusInfo";
    private ScanStatus scanStatus = ScanStatus.SCANNING;
    /**
     * Null until initBackup runs, so addBackup, removeBackup and isBackup must only be called
     * after it.
     */
    private Vector<String> backupPathList;
    private final Vector<WhiteFolder> whiteCleanBeanList;
    private boolean storagePermission;

    private AppStatusInfo() {
        this.whiteCleanBeanList = new Vector<>();
        this.storagePermission = false;
    }

    public void initBackup() {
        // 等待上传的也认定为已上传
        List<String> paths = SqLiteProxy.instance().queryString("backuped.db", "select localPath from backuped",
                null);
        // Copies the queried rows into a new Vector, so a repeated call rebuilds the list instead
        // of appending to the old one.
        backupPathList = new Vector<>(paths);
        List<String> wait = SqLiteProxy.instance().queryString("wait_backup2.db", "select path from wait_backup2",
                null);
        if (wait.size() > 0) {
            backupPathList.addAll(wait);
        }
        MyLog.d(TAG, "initBackup path list: " + backupPathList.size());
    }

    public void addBackup(String path) {
        backupPathList.add(path);
    }

    public void removeBackup(String path) {
        backupPathList.remove(path);
    }

    public boolean isBackup(String path) {
        return backupPathList.contains(path);
    }

    public boolean inCamera(String path) {
        // Strips the storage root and the separator after it; with root /storage/emulated/0 and
        // path /storage/emulated/0/DCIM/Camera/a.jpg the relative part is DCIM/Camera/a.jpg, which
        // matches.
        String relativePath = path.substring(SdCardUtils.rootPath(path).length() + 1);
        return relativePath.startsWith("DCIM/Camera");
    }

    /**
     * Replaces the cached list with the table's rows, so a removed folder stops counting.
     */
    public void initWhiteList() {
        whiteCleanBeanList.clear();
        List<WhiteFolder> list = SqLiteProxy.instance().query("white_folder.db", "select * from white_folder", null,
                WhiteFolder.class);
        if (list != null && list.size() > 0) {
            whiteCleanBeanList.addAll(list);
        }
    }

    /**
     * Needs an exact match with a cached white folder, unlike inWhitePath, which also accepts any
     * path beneath one.
     */
    public boolean isWhitePath(String path) {
        for (WhiteFolder folder : whiteCleanBeanList) {
            if (folder.getPath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    public boolean inWhitePath(String path) {
        for (WhiteFolder folder : whiteCleanBeanList) {
            // Plain string prefix test: with white folder /a/b, the path /a/b/c.jpg returns true.
            if (path.startsWith(folder.getPath())) {
                return true;
            }
        }
        return false;
    }

    public List<String> getChildWhite(String parent) {
        List<String> children = new ArrayList<>();
        for (WhiteFolder folder : whiteCleanBeanList) {
            // Works the other way round from inWhitePath: it collects the white folders that start
            // with the given parent.
            if (folder.getPath()
                    .startsWith(parent)) {
                children.add(folder.getPath());
            }
        }
        return children;
    }

    public void setScanStatus(ScanStatus scanStatus) {
        this.scanStatus = scanStatus;
    }

    public boolean scanFinish() {
        return scanStatus.equals(ScanStatus.SCAN_FINISH);
    }

    public boolean simplyScanFinish() {
        // Also true after a full scan, so SCAN_FINISH counts as the simple phase having finished
        // too.
        return scanStatus.equals(ScanStatus.SIMPLY_SCAN_FINISH) || scanFinish();
    }

    public void gotStoragePermissions() {
        storagePermission = true;
    }

    public boolean isStoragePermission() {
        return storagePermission;
    }

    /**
     * INSTANCE is built when instance() first loads Holder, which gives a lazy, once-only creation
     * without explicit locking.
     */
    private static class Holder {
        private static final AppStatusInfo INSTANCE = new AppStatusInfo();
    }

    public static AppStatusInfo instance() {
        return Holder.INSTANCE;
    }
}
