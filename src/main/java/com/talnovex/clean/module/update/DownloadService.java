/*
 * Each start request gets its own DownloadTask, run in parallel with any others, and each task's
 * end is tied to the start id it came from. onStartCommand checks the url extra, resolves it
 * through ServerUrl and hands it, with the save folder, to an anonymous DownloadTask. That task's
 * onPostExecute logs the result and then calls stopSelf with the captured startId.
 */
package com.talnovex.clean.module.update;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.SdCardUtils;
import com.talnovex.clean.utils.ServerUrl;

/**
 * Downloads the new app version in the background. The apk url comes as the extra
 * "DownloadService"; the file goes to the "/Download" folder of SdCardUtils.getSavePath and
 * DownloadTask posts DownloadProgressEvent while it loads, then starts the installer. The service
 * stops itself when its last download has ended.
 */
public class DownloadService extends Service {

    private static final String TAG = "DownloadService";

    /** Name of the extra that carries the apk url. */
    public static final String EXTRA_URL = "DownloadService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or a missing or empty url, ends this start request at once without
        // creating a task.
        String url = intent == null ? null : intent.getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            MyLog.d(TAG, "no apk url given");
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String savePath = SdCardUtils.getSavePath(this, "/Download");
        DownloadTask task = new DownloadTask(ServerUrl.resolve(url), savePath, null, true, 100) {
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                MyLog.d(TAG, "download of " + url + " ended: " + result);
                // stopSelf(startId) stops the service only while startId is the newest start
                // request, so an older download ending does not stop a later one.
                stopSelf(startId);
            }
        };
        // THREAD_POOL_EXECUTOR lets several downloads run side by side instead of queuing on
        // AsyncTask's serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
