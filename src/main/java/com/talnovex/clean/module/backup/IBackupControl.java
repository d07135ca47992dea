/*
 * Binder contract in the AIDL pattern: Stub is what the service returns, asInterface gives callers
 * either that same object or a Proxy, and the Proxy flattens each call into a Parcel that
 * Stub.onTransact reads back in the same order before calling the real method. Every call is
 * two-way and returns nothing but a possible exception.
 */
package com.talnovex.clean.module.backup;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the backup service as ServiceProxy calls it (AIDL style): queue a file,
 * (un)register the ICallbackUI that hears the progress, ask for the remaining count, and make and
 * upload the thumbnail of a cloud image or video.
 */
public interface IBackupControl extends IInterface {

    void backupFile(String path, int type) throws RemoteException;

    void registerCallbackUI(ICallbackUI callbackUI) throws RemoteException;

    void unregisterCallbackUI() throws RemoteException;

    void getLastNum() throws RemoteException;

    void initImageThumbnail(long id, String path) throws RemoteException;

    void initVideoThumbnail(long id, String path) throws RemoteException;

    /**
     * The service side: the binder onBind returns. In the same process asInterface hands back
     * the stub itself; across processes a Proxy marshals the calls.
     */
    abstract class Stub extends android.os.Binder implements IBackupControl {
        /**
         * Interface token: Proxy writes it first in every call, onTransact checks it, and the
         * INTERFACE_TRANSACTION query answers with it.
         */
        private static final String DESCRIPTOR = "com.talnovex.clean.module.backup.IBackupControl";
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION, which the range check in onTransact
         * relies on; a new method must take the next number and both sides must agree.
         */
        static final int TRANSACTION_backupFile = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerCallbackUI = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unregisterCallbackUI = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getLastNum = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_initImageThumbnail = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_initVideoThumbnail = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Attaching the interface is what lets queryLocalInterface in this process find the
            // stub itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IBackupControl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBackupControl) {
                return (IBackupControl) iin;
            }
            // No local interface means a remote binder, so calls are wrapped in a Proxy.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the six go to Binder's default handling before any token check.
            if (code < TRANSACTION_backupFile || code > TRANSACTION_initVideoThumbnail) {
                return super.onTransact(code, data, reply, flags);
            }
            // A token from another interface makes enforceInterface throw a SecurityException
            // instead of misreading the data.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_backupFile:
                    // Reads mirror Proxy's writes: path then type here, id then path for the
                    // thumbnails.
                    backupFile(data.readString(), data.readInt());
                    break;
                case TRANSACTION_registerCallbackUI:
                    registerCallbackUI(ICallbackUI.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_unregisterCallbackUI:
                    unregisterCallbackUI();
                    break;
                case TRANSACTION_getLastNum:
                    getLastNum();
                    break;
                case TRANSACTION_initImageThumbnail:
                    initImageThumbnail(data.readLong(), data.readString());
                    break;
                // After the range check only TRANSACTION_initVideoThumbnail can reach default.
                default:
                    initVideoThumbnail(data.readLong(), data.readString());
                    break;
            }
            // Pairs with Proxy's readException, which then finds no error to rethrow.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IBackupControl {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Writes the token and the arguments, calls the remote side and rethrows its error. */
            private void call(int code, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Types are told apart at run time: int and long arguments arrive boxed as
                    // Integer and Long, a callback goes as its binder, and anything else,
                    // including a null path, is written as a string.
                    for (Object arg : args) {
                        if (arg instanceof Integer) {
                            data.writeInt((Integer) arg);
                        } else if (arg instanceof Long) {
                            data.writeLong((Long) arg);
                        } else if (arg instanceof ICallbackUI) {
                            data.writeStrongBinder(((ICallbackUI) arg).asBinder());
                        } else {
                            data.writeString((String) arg);
                        }
                    }
                    // Flags 0 makes the call synchronous: the caller blocks until the service has
                    // run the method and replied.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void backupFile(String path, int type) throws RemoteException {
                // The argument order here is the read order in onTransact.
                call(TRANSACTION_backupFile, path, type);
            }

            @Override
            public void registerCallbackUI(ICallbackUI callbackUI) throws RemoteException {
                call(TRANSACTION_registerCallbackUI, callbackUI);
            }

            @Override
            public void unregisterCallbackUI() throws RemoteException {
                call(TRANSACTION_unregisterCallbackUI);
            }

            @Override
            public void getLastNum() throws RemoteException {
                call(TRANSACTION_getLastNum);
            }

            @Override
            public void initImageThumbnail(long id, String path) throws RemoteException {
                call(TRANSACTION_initImageThumbnail, id, path);
            }

            @Override
            public void initVideoThumbnail(long id, String path) throws RemoteException {
                call(TRANSACTION_initVideoThumbnail, id, path);
            }
        }
    }
}
