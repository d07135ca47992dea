// Stands in for com.vincent.videocompressor.VideoCompress (a video re-encoder that no registry
// serves). No encoder runs here: compressVideoLow copies the source to the destination on a
// background thread and reports start, progress (percent) and success, or failure, on the main
// thread, as the library's task does.
package com.vincent.videocompressor;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    private VideoCompress() {
    }

    public static void compressVideoLow(String srcPath, String destPath, CompressListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onStart);
        Thread worker = new Thread(() -> {
            File src = new File(srcPath);
            long total = Math.max(1, src.length());
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(destPath)) {
                byte[] buffer = new byte[256 * 1024];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    float percent = done * 100f / total;
                    main.post(() -> listener.onProgress(percent));
                }
                // The destination is a byte-for-byte copy, so its size always equals the source's,
                // where the library writes a smaller low-bitrate file.
                main.post(listener::onSuccess);
            } catch (IOException e) {
                main.post(listener::onFail);
            }
        }, "video-compress");
        worker.setDaemon(true);
        worker.start();
    }
}
