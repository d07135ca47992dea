// Stands in for the video re-encoder that CompressService runs (builder, compress, pause, resume,
// cancel; obfuscated as r8.VideoCompressor): no encoder runs here. compress() copies the input to
// the output in chunks, reporting the percent done after each, waits while paused and stops when
// cancelled.
package com.talnovex.clean.module.compressor.video;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class VideoCompressor {

    public interface ProgressListener {
        void onProgress(int percent);
    }

    private File input;
    private File output;
    private int threadCount = 1;
    private ProgressListener progressListener;
    private boolean paused;
    private volatile boolean cancelled;

    private VideoCompressor() {
    }

    public static VideoCompressor builder() {
        return new VideoCompressor();
    }

    public VideoCompressor input(File input) {
        this.input = input;
        return this;
    }

    public VideoCompressor output(File output) {
        this.output = output;
        return this;
    }

    public VideoCompressor setThreadCount(int threadCount) {
        this.threadCount = threadCount;
        return this;
    }

    public VideoCompressor onProgress(ProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    /** Runs on the caller's thread; true when the whole output is written. */
    public boolean compress() {
        long total = Math.max(1, input.length());
        try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(output)) {
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) >= 0) {
                synchronized (this) {
                    while (paused && !cancelled) {
                        wait();
                    }
                }
                if (cancelled) {
                    break;
                }
                out.write(buffer, 0, n);
                done += n;
                if (progressListener != null) {
                    progressListener.onProgress((int) (done * 100 / total));
                }
            }
        } catch (IOException | InterruptedException e) {
            cancelled = true;
        }
        if (cancelled) {
            output.delete();
            return false;
        }
        return true;
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        notifyAll();
    }

    public synchronized void cancel() {
        cancelled = true;
        notifyAll();
    }
}
