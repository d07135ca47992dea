/*
 * Downloads a file over HTTP on a background thread into a given directory, reports percentage
 * progress as DownloadProgressEvent posts on EventBus, and can open the package installer on the
 * result. doInBackground records the content length in fileSize and passes the streams to
 * downloadFile, which limits reports to about one per UPDATE_INTERVAL. With isHighVersion set,
 * events are posted directly from the worker thread and installation follows; otherwise progress
 * goes through publishProgress to onProgressUpdate on the main thread.
 */
package com.talnovex.CleanSpirit.module.update;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.module.update.model.DownloadProgressEvent;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.StringUtils;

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

    private final String TAG = DownloadTask.class.getSimpleName();

    /**
     * 文件下载地址
     */
    private final String fileUrl;
    /**
     * 文件保存地址
     */
    private final String fileSavePath;
    /**
     * 保存文件名称
     */
    private String fileName;

    /**
     * 下载完成后是否直接安装，并通过EventBus发送进度
     */
    private final boolean isHighVersion;

    /**
     * 文件总大小
     */
    private int fileSize;

    // 更新UI间隔时间
    private static final long UPDATE_INTERVAL = 1000;

    /**
     * fileName may be null or empty; doInBackground then takes it from the URL before connecting.
     */
    public DownloadTask(String fileUrl, String fileSavePath, String fileName, boolean isHighVersion, int updateType) {
        this.fileUrl = fileUrl;
        this.fileSavePath = fileSavePath;
        this.fileName = fileName;
        this.isHighVersion = isHighVersion;
    }

    @Override
    protected Object doInBackground(Object... objects) {

        InputStream is = null;
        OutputStream os = null;
        try {
            if (TextUtils.isEmpty(fileName)) {
                // 获得文件保存的名称
                fileName = StringUtils.getUrlFileName(fileUrl);
            }
            URL url = new URL(fileUrl);
            // 打开连接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 连接网络
            conn.connect();
            // 获取文件大小
            fileSize = conn.getContentLength();
            is = new BufferedInputStream(conn.getInputStream());
            // 根据文件保存位置和文件名，构建文件对象
            File newApk = new File(fileSavePath, fileName);
            // 构建文件输出流
            os = new FileOutputStream(newApk);
            // Installation starts only after downloadFile has read the stream to its end.
            if (isHighVersion) {
                downloadFile(is, os, isHighVersion);
                installNewApk(newApk.getPath());
            } else {
                downloadFile(is, os, isHighVersion);
            }
            return true;
        } catch (Exception e) {
            MyLog.d(TAG, MyLog.getStackTrace(e));
            return false;
        } finally {
            // Only streams that were opened are closed, so a failure before connecting leaves both
            // null.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 文件写入，本地
     *
     * @param fis            文件输入流
     * @param fos            文件输出流
     * @param stopWhenFinish 是否通过EventBus直接发送进度，否则通过publishProgress发送
     */
    public void downloadFile(InputStream fis, OutputStream fos, boolean stopWhenFinish) throws IOException {
        // Copies in 2048-byte chunks, flushing each one; t counts all bytes, sub the bytes since
        // the last report.
        byte[] buffer = new byte[2048];
        int i;
        long ts = System.currentTimeMillis();
        long tres = 0;
        // 已下载数据总大小
        int t = 0;
        // UI间隔时间段内下载的数据
        int sub = 0;
        while ((i = fis.read(buffer)) != -1) {
            fos.write(buffer, 0, i);
            fos.flush();
            t += i;
            sub += i;
            // 时间间隔判定
            if (tres > UPDATE_INTERVAL) {
                // Long arithmetic keeps t*100 from overflowing int on large files; t=512000 of
                // fileSize=2048000 gives 25.
                int load = (int) (t * 100L / fileSize);
                // Bytes per millisecond over the last interval: sub=600000 over tres=1200 gives
                // 500.
                long speed = sub / tres;
                if (stopWhenFinish) {
                    updateProgress(t, load, speed);
                } else {
                    publishProgress(t, load, (int) (speed));
                }
                ts = System.currentTimeMillis();
                // 时间间隔过后数据清零
                sub = 0;
            }
            // tres is updated after the check, so each check uses the time elapsed up to the
            // previous chunk, and the first chunk never reports.
            tres = System.currentTimeMillis() - ts;
        }
        MyLog.d(TAG, "downloadFile finish");
    }

    /**
     * 请求更新UI
     *
     * @param t 下载总数据
     * @param load 下载百分比
     * @param speed 下载速度
     */
    private void updateProgress(final int t, final int load, final long speed) {
        // Only the percentage reaches subscribers; the post happens on the worker thread.
        EventBus.getDefault().post(new DownloadProgressEvent(load));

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

        // values[1] is the percentage, the second argument given to publishProgress.
        EventBus.getDefault().post(new DownloadProgressEvent(values[1]));
    }

    /**
     * 安装更新包
     *
     * @param filePath 更新包地址
     */
    private void installNewApk(String filePath) {
        Uri updateUri = Uri.parse("file://" + filePath);
        File file = new File(filePath);
        // 执行动作
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 在新任务中启动
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            updateUri = FileProvider.getUriForFile(MyApplication.getContext(), "com.talnovex.CleanSpirit.fileprovider", file);
            // 对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(updateUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(updateUri, "application/vnd.android.package-archive");
        }
        // NEW_TASK is needed because the activity is started from the application context.
        MyApplication.getContext().startActivity(intent);
    }

}
