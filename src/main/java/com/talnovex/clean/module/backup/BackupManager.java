/*
 * Keeps one process-wide binder to BackupService and routes all queue commands through it. bind
 * starts the service and, once connected, registers this object as the service's callback before
 * handing the binder on; every callback is then reposted on the default EventBus as the matching
 * event. Commands sent before a connection exists are dropped, except add, which binds first. The
 * queue getters and add aliases all return or reach this same instance.
 */
package com.talnovex.clean.module.backup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.backup.event.BackupCompressProgressEvent;
import com.talnovex.clean.module.backup.event.BackupOverEvent;
import com.talnovex.clean.module.backup.event.BackupProgressEvent;
import com.talnovex.clean.module.backup.event.BeginUploadEvent;
import com.talnovex.clean.module.backup.event.FailUploadEvent;
import com.talnovex.clean.module.backup.event.SuccessUploadEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.function.Consumer;

/**
 * The app's handle on BackupService's upload queue: binds the service once, hears its callback
 * and posts what happens as the module.backup.event events the upload screens show, and pauses,
 * resumes or cancels the running upload.
 */
public final class BackupManager implements BackupCallback {

    /**
     * Built eagerly with the class, so every screen shares one binder and one callback
     * registration.
     */
    private static final BackupManager INSTANCE = new BackupManager();

    /**
     * Null until the first connection and again after the service disconnects; pause, resume and
     * cancel check it.
     */
    private BackupService.BackupBinder binder;

    private BackupManager() {
    }

    public static BackupManager getInstance() {
        return INSTANCE;
    }

    /** Binds (and starts) BackupService unless it is bound; onBound gets its binder. */
    public void bind(Context context, Consumer<BackupService.BackupBinder> onBound) {
        // Already connected: onBound runs at once on the caller's thread and no new connection is
        // made.
        if (binder != null) {
            onBound.accept(binder);
            return;
        }
        Intent intent = new Intent(context, BackupService.class);
        // Starting the service as well as binding keeps it running after its clients unbind, so an
        // upload in progress outlives the screen.
        context.startService(intent);
        context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Only an in-process BackupBinder is accepted; any other binder leaves binder null
                // and onBound is never called.
                if (service instanceof BackupService.BackupBinder) {
                    binder = (BackupService.BackupBinder) service;
                    // The callback is set before onBound runs, so events from a task that onBound
                    // queues already reach the bus.
                    binder.setCallback(BackupManager.this);
                    onBound.accept(binder);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                binder = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    public BackupManager getUploader() {
        return this;
    }

    /** The upload queue is BackupService's one queue; the screens name it these ways. */
    public BackupManager getBackupQueue() {
        return this;
    }

    public BackupManager getQueue() {
        return this;
    }

    public BackupManager getUploadQueue() {
        return this;
    }

    /** Queues the file for upload (type 1 image, 2 video, 3 document), binding the service first if needed. */
    public void add(String path, int type) {
        // The application context keeps the binding from depending on any one screen's lifetime.
        bind(MyApplication.getContext(), b -> b.addBackupTask(path, type));
    }

    public void enqueue(String path, int type) {
        add(path, type);
    }

    public void addFile(String path, int type) {
        add(path, type);
    }

    public void pauseUpload() {
        if (binder != null) {
            binder.pause();
        }
    }

    public void resumeUpload() {
        if (binder != null) {
            binder.resume();
        }
    }

    public void cancelUpload(String path) {
        if (binder != null) {
            binder.cancel(path);
        }
    }

    @Override
    public void onUploadStart(String path) {
        EventBus.getDefault().post(new BeginUploadEvent(path));
    }

    @Override
    public void onUploadSuccess(String path) {
        EventBus.getDefault().post(new SuccessUploadEvent(path));
    }

    @Override
    public void onUploadFail(String path) {
        EventBus.getDefault().post(new FailUploadEvent(path));
    }

    @Override
    public void onUploadProgress(String path, int progress) {
        EventBus.getDefault().post(new BackupProgressEvent(path, progress));
    }

    @Override
    public void onCompressProgress(String path, int progress) {
        EventBus.getDefault().post(new BackupCompressProgressEvent(path, progress));
    }

    @Override
    public void onLastNum(int num) {
    }

    @Override
    public void onAllUploaded() {
        EventBus.getDefault().post(new BackupOverEvent());
    }
}
