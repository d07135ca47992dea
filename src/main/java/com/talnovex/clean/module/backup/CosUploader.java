/*
 * Runs one blocking multipart upload and lets other threads steer it through this object's
 * monitor. Each progress callback first passes through waitWhilePaused, which parks the uploading
 * thread while paused and throws CancelledException once cancel is asked for; start catches that,
 * clears the cancel state, tells the cancel listener and throws. Errors the helper reports in its
 * result are rethrown as they are.
 */
package com.talnovex.clean.module.backup;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.talnovex.clean.config.QServiceCfg;
import com.talnovex.clean.utils.MultipartUploadHelper;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.ResultHelper;

/**
 * Uploads one backup object to the backup bucket through MultipartUploadHelper, blocking the
 * calling thread. Between slices it can be paused (the upload waits) and resumed, or cancelled
 * (the upload stops and the cancel listener hears it).
 */
public class CosUploader {
    private static final String TAG = "CosUploader";

    /**
     * These four fields are read and written only under this object's lock; paused is not reset
     * between uploads, so a pause carries over to the next one.
     */
    private boolean paused;
    private boolean cancelled;
    private boolean running;
    private CosXmlResultListener cancelListener;

    /** Uploads the file at path as the object cosName; a failed or cancelled upload throws. */
    public void upload(String path, String cosName, CosXmlProgressListener listener) throws Exception {
        start(path, cosName, listener);
    }

    /** Uploads a thumbnail ({@code kind} names it in the log) as the object cosName. */
    public void uploadThumb(String kind, String path, String cosName, CosXmlProgressListener listener) throws Exception {
        MyLog.d(TAG, kind + " " + cosName);
        start(path, cosName, listener);
    }

    private void start(String path, String cosName, CosXmlProgressListener listener) throws Exception {
        synchronized (this) {
            running = true;
        }
        ResultHelper result;
        try {
            result = new MultipartUploadHelper().start(QServiceCfg.BUCKET_BACKUP, path, cosName, (complete, target) -> {
                waitWhilePaused();
                if (listener != null) {
                    listener.onProgress(complete, target);
                }
            });
        } catch (CancelledException e) {
            result = null;
        } finally {
            // The cancel state is cleared and the listener taken under the lock, then called
            // outside it, so the listener never runs while this monitor is held.
            CosXmlResultListener cancelled;
            synchronized (this) {
                running = false;
                cancelled = this.cancelled ? cancelListener : null;
                cancelListener = null;
                this.cancelled = false;
            }
            if (cancelled != null) {
                cancelled.onSuccess(null, new CosXmlResult());
            }
        }
        // A null result only follows a cancel, which reaches the caller as a client exception.
        if (result == null) {
            throw new CosXmlClientException("upload of " + cosName + " cancelled");
        }
        if (result.qCloudException != null) {
            throw result.qCloudException;
        }
        if (result.qCloudServiceException != null) {
            throw result.qCloudServiceException;
        }
    }

    private synchronized void waitWhilePaused() {
        // The loop guards against spurious wakeups; resume and cancel both notifyAll to end the
        // wait.
        while (paused && !cancelled) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (cancelled) {
            throw new CancelledException();
        }
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        notifyAll();
    }

    /**
     * Stops the running upload after its current slice; listener hears it once the upload has
     * stopped. With no upload running there is nothing to stop and it hears it at once.
     */
    public void cancel(CosXmlResultListener listener) {
        synchronized (this) {
            if (running) {
                cancelled = true;
                cancelListener = listener;
                notifyAll();
                return;
            }
        }
        listener.onSuccess(null, new CosXmlResult());
    }

    private static final class CancelledException extends RuntimeException {
    }
}
