/*
 * A one-method Binder interface that carries an int result code and an optional Bundle under the
 * token in DESCRIPTOR. asInterface returns the local object when the binder lives in this process
 * and otherwise wraps the binder in a proxy. The proxy sends the token, code, presence flag and
 * Bundle as one-way transaction 1. On the other side, onTransact reads those fields in the same
 * order and then calls onReceiveResult.
 */
package app.result;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ResultCallback extends IInterface {
    void onReceiveResult(int resultCode, Bundle resultData);

    public static abstract class ResultCallbackStub extends Binder implements ResultCallback {
        private static final String DESCRIPTOR = "android.support.v4.os.IResultReceiver";

        public ResultCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. The instanceof check only accepts a local object for this
         * token if it really implements this interface.
         */
        public static ResultCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && (localInterface instanceof ResultCallback)) {
                return (ResultCallback) localInterface;
            }
            return new ResultCallbackProxy(binder);
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                // The int after the result code is a presence flag: nonzero means a Bundle
                // follows, and 0 delivers null. The read order must match the proxy's writes.
                onReceiveResult(data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                return true;
            }
            // INTERFACE_TRANSACTION is answered with the token, while any other code goes to
            // Binder's default handling.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class ResultCallbackProxy implements ResultCallback {
            private IBinder binder;

            ResultCallbackProxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            // Sends the result to the remote side in the layout that onTransact reads.
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultCode);
                    if (resultData != null) {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY lets transact return without waiting for the receiver, which is
                    // why no reply parcel is passed.
                    this.binder.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    // the remote process is gone; there is no one left to deliver to
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
