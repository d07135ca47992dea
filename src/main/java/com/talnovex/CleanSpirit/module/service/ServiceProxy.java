/*
 * Keeps one process-wide binding to BackupService and turns its callbacks into EventBus events.
 * initService binds the service. When the connection arrives, the AIDL proxy is stored in
 * backupControl. A pool thread then registers iCallbackUI and calls getLastNum. The thumbnail
 * methods call through backupControl when it is set. A missing proxy or a RemoteException starts a
 * new bind through the application context, and the request itself is not repeated.
 */
package com.talnovex.CleanSpirit.module.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.module.backup.BackupService;
import com.talnovex.CleanSpirit.module.backup.IBackupControl;
import com.talnovex.CleanSpirit.module.backup.ICallbackUI;
import com.talnovex.CleanSpirit.module.backup.bean.BackupFailEvent;
import com.talnovex.CleanSpirit.module.backup.bean.BackupProgressEvent;
import com.talnovex.CleanSpirit.module.service.bean.BackupLastEvent;
import com.talnovex.CleanSpirit.module.service.bean.BackupOverEvent;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;

import org.greenrobot.eventbus.EventBus;

public final class ServiceProxy {

    public static ServiceProxy instance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private final static ServiceProxy INSTANCE = new ServiceProxy();
    }


    /**
     * This is null until onServiceConnected first runs, so callers of backupControl() must handle
     * null. onServiceDisconnected does not reset it.
     */
    private IBackupControl backupControl = null;

    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName comp, IBinder service) {
            backupControl = IBackupControl.Stub.asInterface(service);
            // The remote calls run on a pool thread, not inside the connection callback.
            // getLastNum's return value is not used here.
            ThreadPoolUtils.getThread().execute(() -> {
                try {
                    backupControl.registerCallbackUI(iCallbackUI);
                    backupControl.getLastNum();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName comp) {
            // Unregistering uses the last stored proxy. Once the service is gone this can throw a
            // RemoteException, which is only printed.
            ThreadPoolUtils.getThread().execute(() -> {
                try {
                    if (backupControl != null) {
                        backupControl.unregisterCallbackUI();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            });
        }
    };

    private ServiceProxy() {
    }

    public void initService(Context context) {
        bindBackupService(context);
    }


    /**
     * This may return null before the first connection.
     */
    public IBackupControl backupControl() {
        return backupControl;
    }


    /**
     * With no proxy the request is dropped, not queued. It only starts a bind, so the caller has
     * to ask again once connected.
     */
    public void initVideoThumbnail(long filePtr, String filePath) {
        if (backupControl != null) {
            try {
                backupControl.initVideoThumbnail(filePtr, filePath);
            } catch (RemoteException e) {
                e.printStackTrace();
                // A failed remote call is taken as a lost binding, and binding starts again.
                bindBackupService(MyApplication.getContext());
            }
        } else {
            bindBackupService(MyApplication.getContext());
        }
    }


    /**
     * Same flow as initVideoThumbnail: a missing or failing proxy triggers a rebind and the image
     * request is lost.
     */
    public void initImageThumbnail(long filePtr, String filePath) {
        if (backupControl != null) {
            try {
                backupControl.initImageThumbnail(filePtr, filePath);
            } catch (RemoteException e) {
                e.printStackTrace();
                bindBackupService(MyApplication.getContext());
            }
        } else {
            bindBackupService(MyApplication.getContext());
        }
    }

    /**
     * Stub handed to the service in registerCallbackUI. Each callback maps one-to-one onto an
     * EventBus event and posts from whatever thread invokes it.
     */
    private final ICallbackUI iCallbackUI = new ICallbackUI.Stub() {
        @Override
        public void onLastNum(int num) {
            EventBus.getDefault().post(new BackupLastEvent(num));
        }

        @Override
        public void onUploadOver() {
            EventBus.getDefault().post(new BackupOverEvent());
        }

        @Override
        public void onUploadFail(int failType) {
            EventBus.getDefault().post(new BackupFailEvent(failType));
        }

        @Override
        public void onProgress(String path, int progress) {
            EventBus.getDefault().post(new BackupProgressEvent(path, progress));
        }
    };

    private void bindBackupService(Context context) {
        try {
            Intent intent = new Intent(context, BackupService.class);
            // startService comes before bindService, so the service is started as well as bound.
            // BIND_AUTO_CREATE creates it if needed. Each call binds the same connection again. A
            // SecurityException from either call is printed and nothing is bound.
            context.startService(intent);
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }


}
