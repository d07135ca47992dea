package com.talnovex.clean.utils;

import com.talnovex.clean.module.update.model.DownloadProgressEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Restores a backed-up file: downloads the cloud copy back to its local path.
 */
public final class ResetFileUtils {

    private static final String TAG = "ResetFileUtils";

    private ResetFileUtils() {
    }

    /**
     * Downloads url into localPath (parent folders created, a partial file removed on failure).
     * With postProgress, a DownloadProgressEvent carries the percentage each time it grows, ending
     * with 100. The URL goes through {@link ServerUrl#resolve(String)} first.
     */
    public static boolean download(String url, String localPath, boolean postProgress) {
        HttpURLConnection connection = null;
        File file = new File(localPath);
        try {
            connection = (HttpURLConnection) new URL(ServerUrl.resolve(url)).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.connect();
            if (connection.getResponseCode() / 100 != 2) {
                MyLog.d(TAG, "download fail " + connection.getResponseCode() + ": " + url);
                return false;
            }
            long total = connection.getContentLengthLong();
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (InputStream is = connection.getInputStream(); OutputStream os = new FileOutputStream(file)) {
                byte[] buffer = new byte[16 * 1024];
                long read = 0;
                int lastProgress = -1;
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                    read += len;
                    if (postProgress && total > 0) {
                        int progress = (int) (read * 100 / total);
                        if (progress != lastProgress && progress < 100) {
                            lastProgress = progress;
                            EventBus.getDefault().post(new DownloadProgressEvent(progress));
                        }
                    }
                }
                os.flush();
            }
            if (postProgress) {
                EventBus.getDefault().post(new DownloadProgressEvent(100));
            }
            return true;
        } catch (IOException e) {
            MyLog.d(TAG, MyLog.getStackTrace(e));
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
