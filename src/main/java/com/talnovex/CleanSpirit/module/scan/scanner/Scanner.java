/*
 * Runs a native scan starting at the SD card root and announces progress and completion on
 * EventBus. start builds the two database paths and brackets the native startScan call with a
 * HardCoder performance request. It then calls scanFinish, which marks the app scan status
 * finished, posts a root-finish event and flags the SQLite proxy. onScanProgress forwards each
 * progress integer as a ScanSimplyProgressEvent. One instance is shared through the holder idiom.
 */
package com.talnovex.CleanSpirit.module.scan.scanner;

import android.content.Context;
import android.os.Process;

import com.tencent.mm.hardcoder.HardCoderJNI;
import com.talnovex.CleanSpirit.cache.AppStatusInfo;
import com.talnovex.CleanSpirit.cache.bean.ScanStatus;
import com.talnovex.CleanSpirit.module.scan.bean.ScanRootFinishEvent;
import com.talnovex.CleanSpirit.module.scan.bean.ScanSimplyProgressEvent;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.SdCardUtils;
import com.talnovex.clean.sqlite.SqLiteProxy;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class Scanner {

    static {
        // The static block loads the native library when the class is initialized, so startScan
        // can be invoked.
        System.loadLibrary("scanner");
    }


    /**
     * Holder is initialized, and the single instance created, only on the first call here.
     */
    public static Scanner getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private final static Scanner INSTANCE = new Scanner();
    }

    private Scanner() { }


    public void start(Context context) {
        String rootPath = SdCardUtils.getSDCardPath();
        MyLog.d("DSQLite", "root path: " + rootPath);
        File fileModelFile = context.getDatabasePath("file_model.db");
        File mediaFile = context.getDatabasePath("media.db");
        // The returned handle must be handed to stopPerformance once startScan returns. The
        // current thread id is the thread the request names.
        final int handle = HardCoderJNI.startPerformance(  0, 3, 3, 1, new int[] { Process.myTid() }, 25000, 101, 1, Process.myTid(), "ScanWithJNI");
        startScan(rootPath, fileModelFile.getPath(), mediaFile.getPath());
        HardCoderJNI.stopPerformance(handle);
        // scanFinish runs on the calling thread directly after startScan returns, whatever the
        // scan's outcome.
        scanFinish();
    }

    public void onScanProgress(int progress) {
        MyLog.d("DSQLite3", "progress: " + progress);
        EventBus.getDefault().post(new ScanSimplyProgressEvent(progress));
    }

    public void onSimplyScanFinish() {
        MyLog.d("DSQLite3", "simplyScanFinish");
    }

    public void scanFinish() {
        AppStatusInfo.instance().setScanStatus(ScanStatus.SCAN_FINISH);
        // The duration is posted as zero, not measured.
        EventBus.getDefault().post(new ScanRootFinishEvent(SdCardUtils.getSDCardPath(), 0));
        SqLiteProxy.instance().setHasScanFinish();
    }


    public native void startScan(String rootPath, String fileModelDbPath, String mediaDbPath);

}
