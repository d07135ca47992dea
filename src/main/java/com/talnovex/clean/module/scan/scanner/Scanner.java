/*
 * Runs a native file scan from the storage root path into two app databases and reports progress
 * and completion through EventBus. start deletes stale database files and reopens the app's
 * connections. It then calls startScan inside a HardCoderJNI performance request and calls
 * scanFinish, which records the finished status, posts a root-finish event and marks the database.
 * The single instance comes from a holder class, and the native "scanner" library is loaded when
 * Scanner is first initialised.
 */
package com.talnovex.clean.module.scan.scanner;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;

import com.tencent.mm.hardcoder.HardCoderJNI;

import java.io.File;

import com.talnovex.clean.sqlite.DatabaseHelper;

import com.talnovex.clean.cache.AppStatusInfo;

import com.talnovex.clean.cache.bean.ScanStatus;

import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.SPUtils;
import com.talnovex.clean.utils.SdCardUtils;

import org.greenrobot.eventbus.EventBus;

import com.talnovex.clean.module.scan.bean.ScanRootFinishEvent;
import com.talnovex.clean.module.scan.bean.ScanSimplyProgressEvent;

public class Scanner {

    /**
     * Private so that the only instance is the one SingletonHolder creates.
     */
    private Scanner() {
    }

    public static Scanner getInstance() {
        // The JVM initialises SingletonHolder once, on this first call, which makes creating
        // INSTANCE lazy and thread-safe without locking.
        return SingletonHolder.getInstance();
    }

    public void onScanProgress(int scanProgress) {
        MyLog.d("DSQLite3", "progress: " + scanProgress);
        // Each call posts a new ScanSimplyProgressEvent on the default bus, so subscribers get one
        // event per reported value.
        EventBus.getDefault().post(new ScanSimplyProgressEvent(scanProgress));
    }

    public void onSimplyScanFinish() {
        MyLog.d("DSQLite3", "simplyScanFinish");
    }

    public void scanFinish() {
        // The status is set before the event is posted, so a subscriber that reads AppStatusInfo
        // already sees SCAN_FINISH.
        AppStatusInfo.instance().setScanStatus(ScanStatus.SCAN_FINISH);

        EventBus.getDefault().post(new ScanRootFinishEvent(SdCardUtils.getRootPath(), 0L));

        try {
            // An exception while marking the scan finished is only logged, so scanFinish still
            // returns after the event has been posted.
            DatabaseHelper.getInstance().markScanFinish();
        } catch (Exception e) {
            MyLog.e("Scanner", "setHasScanFinish error", e);
        }
    }

    public void start(Context context) {
        // 清除旧数据库
        File oldDb = context.getDatabasePath("file_model.db");
        // file_model.db is removed on every start, so each scan rebuilds it from nothing.
        if (oldDb.exists()) {
            SQLiteDatabase.deleteDatabase(oldDb);
        }
        // 清除旧数据库
        File oldMediaDb = context.getDatabasePath("media.db");
        // The flag defaults to 0 and is set to 1 before deleting, so media.db is dropped once. On
        // a first run: 0 < 1, so delete. On the next run: 1 < 1 is false, so keep.
        int version = (int) SPUtils.get(context, "media_db_version", 0);
        if (oldMediaDb.exists() && version < 1) {
            SPUtils.put(context, "media_db_version", 1);
            SQLiteDatabase.deleteDatabase(oldMediaDb);
        }
        // 扫描文件夹
        String rootPath = SdCardUtils.getRootPath();
        MyLog.d("DSQLite", "root path: " + rootPath);
        // getDatabasePath only builds the path, so these Files are valid even though the files
        // were just deleted.
        File filemodelDb = context.getDatabasePath("file_model.db");
        File mediaDb = context.getDatabasePath("media.db");
        // request performance mode for the scan thread
        int id = HardCoderJNI.startPerformance(0, 3, 3, 1,
                new int[]{Process.myTid()}, 25000, 101, 1L, Process.myTid(), "ScanWithJNI");
        // The native scan writes both files through the app's own SQLite: the app's connections
        // are reopened first, so that no transaction they hold locks the scan out.
        DatabaseHelper.getInstance().reset(context, "file_model.db", true);
        DatabaseHelper.getInstance().reset(context, "media.db", true);
        startScan(rootPath, filemodelDb.getPath(), mediaDb.getPath());
        // stopPerformance runs only after the native startScan returns, so the performance request
        // for the calling thread spans the whole scan call.
        HardCoderJNI.stopPerformance(id);
        // scanFinish runs before the connections are reopened below.
        scanFinish();
        // Reopened again so that later queries go through connections opened after the native scan
        // wrote both files.
        DatabaseHelper.getInstance().reset(context, "file_model.db", true);
        DatabaseHelper.getInstance().reset(context, "media.db", true);
    }

    public native void startScan(String scanPath, String filemodelDb, String mediaDb);

    private static class SingletonHolder {

        private static final Scanner INSTANCE = new Scanner();

        static Scanner getInstance() {
            return INSTANCE;
        }
    }

    static {
        // Runs when Scanner is initialised; if the library cannot be loaded, UnsatisfiedLinkError
        // is thrown there.
        System.loadLibrary("scanner");
    }
}
