/*
 * Keeps process-wide in-memory copies of two database tables plus a scan status, reached through a
 * lazily created singleton. initBackup loads paths from the backed-up and waiting-for-backup
 * tables into one Vector, and addBackup, removeBackup and isBackup work on that Vector, so
 * initBackup must run before them. initWhiteList appends white-folder rows to a second Vector,
 * which three lookups scan linearly: an exact folder match, a file-under-folder prefix test and a
 * folder-under-path prefix test. The scan status starts as SCANNING and changes only through
 * setScanStatus.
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

/**
 * 缓存管理
 */
public final class MemoryCache {
    private final String TAG = MemoryCache.class.getSimpleName();
    /**
     * Null until initBackup runs; a Vector, so each single add, remove or contains call is
     * synchronized.
     */
    private Vector<String> backupPathList;//备份图片路径
    private ScanStatus scanStatus = ScanStatus.SCANNING;
    /**
     * Nothing clears this list, so each initWhiteList call appends the whole table again.
     */
    private final Vector<WhiteFolder> whiteCleanBeanList = new Vector<>();

    private MemoryCache() {
    }

    /**
     * Holder idiom: INSTANCE is built when instance() first touches Holder, and class
     * initialization guarantees a single instance.
     */
    private static class Holder {
        private static final MemoryCache INSTANCE = new MemoryCache();
    }

    public static MemoryCache instance() {
        return Holder.INSTANCE;
    }

    /**
     * 初始化备份图片列表
     */
    public void initBackup() {
        // Each call builds a new list, which discards earlier contents, including paths added
        // through addBackup.
        List<String> list = SqLiteProxy.instance().queryString("backuped.db", "select localPath from backuped", null);
        backupPathList = new Vector<>(list);
        // Queued paths are merged in as well, so isBackup also returns true for files that are
        // only waiting to be backed up.
        List<String> waitList = SqLiteProxy.instance().queryString("wait_backup.db", "select path from wait_backup", null);
        if (waitList.size() > 0) {
            backupPathList.addAll(waitList);
        }
        MyLog.d(TAG, "initBackup path list: " + backupPathList.size());
    }


    /**
     * 添加备份图片路径
     */
    public void addBackup(String path) {
        backupPathList.add(path);
    }

    /**
     * 移除备份图片路径
     */
    public void removeBackup(String path) {
        // Vector.remove(Object) drops only the first equal entry, so a path added twice is still
        // reported by isBackup.
        backupPathList.remove(path);
    }

    /**
     * 判断图片是否已备份
     */
    public boolean isBackup(String path) {
        return backupPathList.contains(path);
    }

    /**
     * 是否在相机目录
     */
    public boolean inCamera(String path) {
        // Strips the root and its separator; for example, if rootPath gives "/storage/emulated/0"
        // for "/storage/emulated/0/DCIM/Camera/a.jpg", the rest is "DCIM/Camera/a.jpg" and the
        // result is true.
        path = path.substring(SdCardUtils.rootPath(path).length() + 1);
        // This is a plain prefix test, so a sibling folder such as "DCIM/CameraX" also counts.
        return path.startsWith("DCIM/Camera");
    }

    /**
     * 初始化白名单列表
     */
    public void initWhiteList() {
        String sql = "select * from white_folder";
        List<WhiteFolder> list = SqLiteProxy.instance().query("white_folder.db", sql, null, WhiteFolder.class);
        // A null or empty query result leaves the list unchanged.
        if (list != null && list.size() > 0) {
            whiteCleanBeanList.addAll(list);
        }
    }

    /**
     * 是否存在白名单路径
     */
    public boolean isWhitePath(String folderPath) {
        for (WhiteFolder fileBean : whiteCleanBeanList) {
            // Exact string equality, so "/sd/A" and "/sd/A/" do not match each other.
            if (fileBean.getPath().equals(folderPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否在白名单路径
     */
    public boolean inWhitePath(String filePath) {
        for (WhiteFolder fileBean : whiteCleanBeanList) {
            // Prefix test: a white folder "/sd/A" matches "/sd/A/x.jpg" and also "/sd/AB/x.jpg".
            if (filePath.startsWith(fileBean.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取指定路径下的白名单文件夹（包含孙子文件夹）
     */
    public List<String> getChildWhite(String path) {
        List<String> list = new ArrayList<>();
        for (WhiteFolder fileBean : whiteCleanBeanList) {
            // Collects white folders at or below path, including path itself if it is listed.
            if (fileBean.getPath().startsWith(path)) {
                list.add(fileBean.getPath());
            }
        }
        return list;
    }

    /**
     * 设置扫描状态
     */
    public void setScanStatus(ScanStatus scanStatus) {
        this.scanStatus = scanStatus;
    }

    /**
     * 是否扫描完成
     */
    public boolean scanFinish() {
        return this.scanStatus.equals(ScanStatus.SCAN_FINISH);
    }

    /**
     * 粗略扫描完成
     */
    public boolean simplyScanFinish() {
        // True after either a rough or a full scan, because a full finish also satisfies
        // scanFinish.
        return this.scanStatus.equals(ScanStatus.SIMPLY_SCAN_FINISH) || scanFinish();
    }
}
