/*
 * Declares four UI callbacks and carries them across processes with Binder. Stub is the receiving
 * side: onTransact checks the interface token, reads the arguments from the Parcel in a fixed
 * order and calls the matching method on the subclass. Proxy is the sending side: each method
 * writes the token and the arguments in that same order and makes a blocking transact call. When
 * transact returns false and an implementation has been registered with setDefaultImpl, Proxy
 * calls that implementation instead. Default is an implementation that does nothing.
 */
package com.talnovex.clean.module.backup;

public interface ICallbackUI extends android.os.IInterface {
   public void onLastNum(int num) throws android.os.RemoteException;

   void onUploadOver() throws android.os.RemoteException;

   void onUploadFail(int errno) throws android.os.RemoteException;

   void onProgress(java.lang.String type, int progress) throws android.os.RemoteException;

   abstract class Stub extends android.os.Binder implements ICallbackUI {
      /**
       * Proxy writes this token on every call and Stub checks it, so both ends must use the same
       * string or enforceInterface rejects the call.
       */
      private static final java.lang.String DESCRIPTOR = "com.talnovex.clean.module.backup.ICallbackUI";

      /**
       * Transaction codes are offsets from FIRST_CALL_TRANSACTION, and sender and receiver must
       * map each code to the same method.
       */
      static final int TRANSACTION_onLastNum = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
      static final int TRANSACTION_onUploadOver = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
      static final int TRANSACTION_onUploadFail = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
      static final int TRANSACTION_onProgress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

      public Stub() {
         // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface can
         // return it directly within the same process.
         this.attachInterface(this, DESCRIPTOR);
      }

      /**
       * Returns null for a null binder and the local object itself when the binder lives in this
       * process. Otherwise it returns a Proxy that marshals each call over the binder.
       */
      public static ICallbackUI asInterface(android.os.IBinder obj) {
         if ((obj == null)) {
            return null;
         }
         android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
         if (((iin != null) && (iin instanceof ICallbackUI))) {
            return ((ICallbackUI) iin);
         }
         return new Proxy(obj);
      }

      @Override
      public android.os.IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
         throws android.os.RemoteException {
         // Each case reads arguments in exactly the order the matching Proxy method writes them; a
         // different order would read the wrong values.
         switch (code) {
             // Answers descriptor queries with the interface name and does no token check.
             case INTERFACE_TRANSACTION: {
                 reply.writeString(DESCRIPTOR);
                 return true;
             }
             case TRANSACTION_onLastNum: {
                 data.enforceInterface(DESCRIPTOR);
                 int _arg0;
                 _arg0 = data.readInt();
                 this.onLastNum(_arg0);
                 // Marks the reply as successful so the caller's readException returns normally.
                 reply.writeNoException();
                 return true;
             }
             case TRANSACTION_onUploadOver: {
                 data.enforceInterface(DESCRIPTOR);
                 this.onUploadOver();
                 reply.writeNoException();
                 return true;
             }
             case TRANSACTION_onUploadFail: {
                 data.enforceInterface(DESCRIPTOR);
                 int _arg0;
                 _arg0 = data.readInt();
                 this.onUploadFail(_arg0);
                 reply.writeNoException();
                 return true;
             }
             case TRANSACTION_onProgress: {
                 data.enforceInterface(DESCRIPTOR);
                 java.lang.String _arg0;
                 _arg0 = data.readString();
                 int _arg1;
                 _arg1 = data.readInt();
                 this.onProgress(_arg0, _arg1);
                 reply.writeNoException();
                 return true;
             }
         }
         // Codes not handled here go to Binder's own handling.
         return super.onTransact(code, data, reply, flags);
      }

      private static class Proxy implements ICallbackUI {
         /**
          * Binder of the receiving side; every call goes through it.
          */
         private android.os.IBinder mRemote;

         Proxy(android.os.IBinder remote) {
            mRemote = remote;
         }

         @Override
         public android.os.IBinder asBinder() {
            return mRemote;
         }

         public java.lang.String getInterfaceDescriptor() {
            return DESCRIPTOR;
         }

         @Override
         public void onLastNum(int num) throws android.os.RemoteException {
            // Parcels come from a shared pool and go back in the finally block, even when transact
            // or readException throws.
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               _data.writeInt(num);
               // Flag 0 makes this a two-way call that waits for the reply. A false result means
               // the remote side did not handle the code, and only then is the registered default
               // used.
               boolean _status = mRemote.transact(Stub.TRANSACTION_onLastNum, _data, _reply, 0);
               if (!_status && getDefaultImpl() != null) {
                  getDefaultImpl().onLastNum(num);
                  return;
               }
               // Rethrows on this side any exception that the reply reports.
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }

         @Override
         public void onUploadOver() throws android.os.RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               boolean _status = mRemote.transact(Stub.TRANSACTION_onUploadOver, _data, _reply, 0);
               if (!_status && getDefaultImpl() != null) {
                  getDefaultImpl().onUploadOver();
                  return;
               }
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }

         @Override
         public void onUploadFail(int errno) throws android.os.RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               _data.writeInt(errno);
               boolean _status = mRemote.transact(Stub.TRANSACTION_onUploadFail, _data, _reply, 0);
               if (!_status && getDefaultImpl() != null) {
                  getDefaultImpl().onUploadFail(errno);
                  return;
               }
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }

         @Override
         public void onProgress(java.lang.String type, int progress)
            throws android.os.RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               _data.writeString(type);
               _data.writeInt(progress);
               boolean _status = mRemote.transact(Stub.TRANSACTION_onProgress, _data, _reply, 0);
               if (!_status && getDefaultImpl() != null) {
                  getDefaultImpl().onProgress(type, progress);
                  return;
               }
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }

         /**
          * Fallback that Proxy uses when transact returns false; it is set through setDefaultImpl.
          */
         public static ICallbackUI sDefaultImpl;
      }

      /**
       * Stores the first non-null implementation and returns true. A null argument while none is
       * set returns false. Any call made after one is set throws, even a call with null.
       */
      public static boolean setDefaultImpl(ICallbackUI impl) {
         if ((Proxy.sDefaultImpl == null) && (impl != null)) {
            Proxy.sDefaultImpl = impl;
            return true;
         } else if (Proxy.sDefaultImpl != null) {
            throw new IllegalStateException("setDefaultImpl() called twice");
         } else {
            return false;
         }
      }

      public static ICallbackUI getDefaultImpl() {
         return Proxy.sDefaultImpl;
      }
   }

   /**
    * Implementation in which every callback does nothing and asBinder returns null.
    */
   class Default implements ICallbackUI {
      @Override
      public void onLastNum(int num) throws android.os.RemoteException {
      }

      @Override
      public void onUploadOver() throws android.os.RemoteException {
      }

      @Override
      public void onUploadFail(int errno) throws android.os.RemoteException {
      }

      @Override
      public void onProgress(java.lang.String type, int progress) throws android.os.RemoteException {
      }

      @Override
      public android.os.IBinder asBinder() {
         return null;
      }
   }
}
