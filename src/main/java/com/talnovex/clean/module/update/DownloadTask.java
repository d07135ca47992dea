/*
 * Downloads a file over HTTP on a background thread into a given directory and reports percent
 * progress about once a second as DownloadProgressEvent posts on the default EventBus. In
 * high-version mode, events are posted straight from the worker thread and the finished file is
 * then opened with the package installer. In the other mode, progress goes through
 * publishProgress, so onProgressUpdate posts it on the main thread and no install is started.
 */
package com.talnovex.clean.module.update;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.update.model.DownloadProgressEvent;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

public class DownloadTask extends AsyncTask<Object, Integer, Object> {
    private final String TAG = "DownloadTask";

    private final String fileUrl;
    private final String fileSavePath;
    /**
     * Not final because doInBackground derives it from the URL when it is empty.
     */
    private String fileName;
    private final boolean isHighVersion;
    /**
     * Content length from the response headers, set before copying starts and used as the divisor
     * for the percentage.
     */
    private int fileSize;
    /**
     * Minimum milliseconds between progress reports.
     */
    private static final long UPDATE_INTERVAL = 1000;

    public DownloadTask(String url, String fileSavePath, String fileName, boolean highVersion, int index) {
        this.fileUrl = url;
        this.fileSavePath = fileSavePath;
        this.fileName = fileName;
        this.isHighVersion = highVersion;
    }

    @Override
    protected Object doInBackground(Object... objects) {
        InputStream ins = null;
        FileOutputStream fos = null;
        try {
            if (TextUtils.isEmpty(fileName)) {
                //由地址分析出文件的名字
                fileName = StringUtils.getUrlFileName(fileUrl);
            }
            URL url = new URL(fileUrl);
            HttpURLConnection httpUrl = (HttpURLConnection) url.openConnection();
            httpUrl.connect();
            fileSize = httpUrl.getContentLength();

            ins = new BufferedInputStream(httpUrl.getInputStream());
            File file = new File(fileSavePath, fileName);
            fos = new FileOutputStream(file);
            // Both branches copy the whole stream first; only the high-version branch then starts
            // installation.
            if (isHighVersion) {
                downloadFile(ins, fos, isHighVersion);
                installNewApk(file.getPath());
            } else {
                downloadFile(ins, fos, isHighVersion);
            }
            // True on success, false after any exception, which is logged; onPostExecute does not
            // use the result.
            return true;
        } catch (Exception e) {
            MyLog.d(TAG, MyLog.getStackTrace(e));
            return false;
        } finally {
            // Closes whichever streams were opened, on success and failure alike.
            try {
                if (ins != null) {
                    ins.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 下载文件
     */
    public void downloadFile(InputStream ins, OutputStream out, boolean isHighVersion) throws IOException {

        // Copies in 2048-byte chunks, flushing each, and counts bytes both overall and since the
        // last report.
        byte[] buffer = new byte[2048];
        int readCount;
        int totalReadCount = 0;
        int tempReadCount = 0;
        long fileProgress;
        long lastUpdateTime = System.currentTimeMillis();
        long intervalTime = 0;
        while ((readCount = ins.read(buffer)) != -1) {
            out.write(buffer, 0, readCount);
            out.flush();

            totalReadCount += readCount;
            tempReadCount += readCount;

            // 每隔 UPDATE_INTERVAL 毫秒上报一次进度和速度
            if (intervalTime > UPDATE_INTERVAL) {
                // The cast to long keeps totalReadCount * 100 from overflowing int on large files;
                // for example, 512000 of 2048000 bytes gives 25.
                fileProgress = (long) totalReadCount * 100 / fileSize;
                // Bytes per millisecond since the last report; for example, 204800 bytes over 1024
                // ms gives 200.
                long speed = tempReadCount / intervalTime;
                // High-version mode posts directly from this worker thread, while publishProgress
                // hands the values to onProgressUpdate on the main thread.
                if (isHighVersion) {
                    updateProgress(totalReadCount, (int) fileProgress, speed);
                } else {
                    publishProgress(totalReadCount, (int) fileProgress, (int) speed);
                }
                tempReadCount = 0;
                lastUpdateTime = System.currentTimeMillis();
            }
            // Measured after the check, so each report uses the time elapsed up to the end of the
            // previous chunk, and the first report comes only once more than a second has passed.
            intervalTime = System.currentTimeMillis() - lastUpdateTime;
        }
        MyLog.d(TAG, "downloadFile finish");
    }

    private void updateProgress(int currentSize, int progress, long speed) {
        // Only the percentage reaches subscribers; the size and speed arguments are not included
        // in the event.
        EventBus.getDefault().post(new DownloadProgressEvent(progress));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values holds total bytes, percent and speed in that order, so index 1 is the percent.
        EventBus.getDefault().post(new DownloadProgressEvent(values[1]));
    }

    /**
     * 自动安装下载的App
     */
    private void installNewApk(String path) {
        // A plain file URI, used only below API 24.
        Uri uri = Uri.parse("file://" + path);
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Required because the activity is started from the application context rather than from
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果 SDK 版本 >= 24，即：7.0
            // From API 24, passing a file URI to another app throws, so the file is shared as a
            // FileProvider content URI with read permission granted; the authority must match a
            // provider declared for the app.
            Uri contentUri = FileProvider.getUriForFile(
                    MyApplication.getContext(),
                    "com.talnovex.CleanSpirit.fileprovider",
                    file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        MyApplication.getContext().startActivity(intent);
    }
}
