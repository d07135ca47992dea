/*
 * Process-wide proxy that starts and binds the backup service, keeps its binder interface, and
 * registers a callback on it. Thumbnail requests go through the binder when it is connected.
 * Otherwise, or after a RemoteException, they are dropped and a rebind is started. Service
 * callbacks are turned into EventBus posts, so UI code listens for events instead of holding the
 * binder.
 */
package com.talnovex.clean.module.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.backup.BackupService;
import com.talnovex.clean.module.backup.IBackupControl;
import com.talnovex.clean.module.backup.ICallbackUI;
import com.talnovex.clean.module.backup.bean.BackupFailEvent;
import com.talnovex.clean.module.backup.bean.BackupProgressEvent;
import com.talnovex.clean.module.service.bean.BackupLastEvent;
import com.talnovex.clean.module.service.bean.BackupOverEvent;
import com.talnovex.clean.utils.ThreadPoolUtils;

import org.greenrobot.eventbus.EventBus;

public final class ServiceProxy {


    /**
     * Null until onServiceConnected runs, and read from caller and pool threads alike.
     */
    private IBackupControl backupControl = null;

    private ServiceProxy() {

    }

    /**
     * Holder class defers creating the singleton until instance() is first called, with thread
     * safety from class initialization.
     */
    private static class Holder {
        private static final ServiceProxy INSTANCE = new ServiceProxy();
    }

    public static ServiceProxy instance() {
        return Holder.INSTANCE;
    }

    public void initService(Context context) {
        bindBackupService(context);
    }

    public IBackupControl backupControl() {
        return backupControl;
    }

    /**
     * A request made while unbound is not queued or retried; only the rebind happens.
     */
    public void initVideoThumbnail(long id, String path) {
        if (backupControl != null) {
            try {
                backupControl.initVideoThumbnail(id, path);
            } catch (RemoteException e) {
                e.printStackTrace();
                bindBackupService(MyApplication.getContext());
            }
        } else {
            bindBackupService(MyApplication.getContext());
         }
    }

    public void initImageThumbnail(long id, String path) {
        if (backupControl != null) {
            try {
                backupControl.initImageThumbnail(id, path);
            } catch (RemoteException e) {
                e.printStackTrace();
                bindBackupService(MyApplication.getContext());
            }
        } else {
            bindBackupService(MyApplication.getContext());
         }
    }

    /**
     * Starting before binding keeps the service running beyond this binding. A SecurityException
     * is only logged, leaving backupControl unchanged.
     */
    private void bindBackupService(Context context) {
        try {
            Intent intent = new Intent(context, BackupService.class);
            context.startService(intent);
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }

    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            backupControl = IBackupControl.Stub.asInterface(service);
            // Binder calls can block, so registration and the last-number request run on a pool
            // thread rather than the main thread.
            ThreadPoolUtils.getThread().execute(() -> {
                try {
                    backupControl.registerCallbackUI(iCallbackUI);
                   // The return value is ignored; counts reach the UI through onLastNum.
                   backupControl.getLastNum();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ThreadPoolUtils.getThread().execute(() -> {
                try {
                    // backupControl is left set after a disconnect, so later thumbnail calls can
                    // hit a RemoteException and trigger a rebind.
                    if (backupControl != null)
                        backupControl.unregisterCallbackUI();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            });
        }
    };


    /**
     * These methods run on binder threads; each only posts an event, so subscribers choose their
     * own thread through EventBus.
     */
    private final ICallbackUI iCallbackUI = new ICallbackUI.Stub() {

        @Override
        public void onLastNum(int lastNum) {
            EventBus.getDefault().post(new BackupLastEvent(lastNum));

        }

        @Override
        public void onUploadOver() {
            EventBus.getDefault().post(new BackupOverEvent());
        }

        @Override
        public void onUploadFail(int lastNum) {
            EventBus.getDefault().post(new BackupFailEvent(lastNum));
        }

        @Override
        public void onProgress(String rootPath, int progress) {
            EventBus.getDefault().post(new BackupProgressEvent(rootPath, progress));
        }
    };
}
