/*
 * Defines the binder interface a client uses to reach RemoteService. It offers a blocking invoke
 * that returns IpcArgs, a one-way call with no reply, and registration of an IpcCallback for
 * pushed results. The Stub decodes transactions on the service side and the Proxy encodes them on
 * the client side. asInterface chooses between the local object and a proxy. The transaction
 * constants and the parceling order in proxy and stub must change together.
 */
package cn.uc.android.library.easyipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IpcRemoteCall extends IInterface {

    IpcArgs invoke(IpcMethod data) throws RemoteException;

    void callOneway(IpcMethod data) throws RemoteException;

    void registerCallback(IpcCallback callback) throws RemoteException;

    abstract class IpcRemoteCallStub extends Binder implements IpcRemoteCall {

        private static final String DESCRIPTOR = "cn.uc.android.library.easyipc.IIPCRemoteCall";

        /**
         * Codes are positional offsets from FIRST_CALL_TRANSACTION. If one side renumbers, the
         * other side runs the wrong branch or falls through to super.onTransact.
         */
        static final int TRANSACTION_InvokeCall = Binder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_invokeOneway = Binder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_registerCallback = Binder.FIRST_CALL_TRANSACTION + 2;

        public IpcRemoteCallStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IpcRemoteCall asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IpcRemoteCall) {
                return (IpcRemoteCall) iInterface;
            }
            return new IpcRemoteCallProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_InvokeCall: {
                    data.enforceInterface(DESCRIPTOR);
                    IpcMethod _arg0;
                    // Reads the same 1/0 presence flag that the proxy wrote ahead of the
                    // IpcMethod.
                    if (0 != data.readInt()) {
                        _arg0 = IpcMethod.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    IpcArgs _result = this.invoke(_arg0);
                    // The reply holds the no-exception marker, then the presence flag, then the
                    // result, which is the order the proxy's invoke reads them back.
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        // IpcArgs.writeToParcel ignores its flags argument, so this flag does not
                        // change the bytes written.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_invokeOneway: {
                    data.enforceInterface(DESCRIPTOR);
                    IpcMethod _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = IpcMethod.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // No reply is written here. The proxy sends this code with FLAG_ONEWAY and a
                    // null reply parcel, so the caller does not wait.
                    this.callOneway(_arg0);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IpcCallback _arg0;
                    // The callback arrives as a raw binder. IpcCallback's asInterface turns it
                    // into a proxy into the client process, or null if a null binder was sent.
                    _arg0 = IpcCallback.IpcCallbackStub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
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

        private static class IpcRemoteCallProxy implements IpcRemoteCall {
            private IBinder mRemote;

            IpcRemoteCallProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IpcArgs invoke(IpcMethod data) throws RemoteException {
                IpcArgs _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (data != null) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Blocks the calling thread until the service's onTransact returns.
                    mRemote.transact(TRANSACTION_InvokeCall, _data, _reply, 0);
                    // Rethrows any exception the service reported, before the result flag is read.
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = IpcArgs.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void callOneway(IpcMethod data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (data != null) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes transact return without waiting, so failures inside the
                    // remote method never reach this caller.
                    mRemote.transact(TRANSACTION_invokeOneway, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(IpcCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the callback's binder rather than its data, so the service can call
                    // back into this process. A null callback travels as a null binder.
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(TRANSACTION_registerCallback, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
