/*
 * Defines a one-method binder interface for pushing IpcArgs results back to a client. A Stub
 * receives the transaction and a Proxy sends it. asInterface returns the local object when the
 * binder lives in the same process and wraps it in a proxy otherwise. Both sides use one wire
 * format: interface token, a 1 or 0 presence flag, then the IpcArgs fields. DESCRIPTOR and the
 * transaction code must therefore agree in both processes.
 */
package cn.uc.android.library.easyipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IpcCallback extends IInterface {

    void onResult(IpcArgs result) throws RemoteException;

    abstract class IpcCallbackStub extends Binder implements IpcCallback {

        /**
         * Must be identical in both processes, because enforceInterface rejects a transaction
         * whose token differs.
         */
        private static final String DESCRIPTOR = "cn.uc.android.library.easyipc.IIPCMessageCallback";

        static final int TRANSACTION_onResult = Binder.FIRST_CALL_TRANSACTION;

        public IpcCallbackStub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface can hand it to
            // same-process callers without any parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IpcCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IpcCallback) {
                return (IpcCallback) iInterface;
            }
            return new IpcCallbackProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    IpcArgs _arg0;
                    // A 0 flag means the sender passed null, and onResult receives null.
                    if ((0 != data.readInt())) {
                        _arg0 = IpcArgs.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onResult(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class IpcCallbackProxy implements IpcCallback {
            private IBinder mRemote;

            IpcCallbackProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public void onResult(IpcArgs result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onResult, _data, _reply, 0);
                    // Rethrows here any exception that the remote onResult reported in the reply.
                    _reply.readException();
                } finally {
                    // Both parcels return to the pool even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
