package app.result;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for one-way result delivery. Callers in the same process get the stub itself;
 * callers in another process get a proxy that marshals each call.
 */
public interface ResultCallback extends IInterface {
    void onReceiveResult(int i, Bundle bundle);

    public static abstract class ResultCallbackStub extends Binder implements ResultCallback {
        private static final String DESCRIPTOR = "android.support.v4.os.IResultReceiver";

        public ResultCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when it lives in this process, and
         * otherwise a proxy.
         */
        public static ResultCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterfaceQueryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterfaceQueryLocalInterface != null && (iInterfaceQueryLocalInterface instanceof ResultCallback)) {
                return (ResultCallback) iInterfaceQueryLocalInterface;
            }
            return new ResultCallbackProxy(binder);
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Transaction 1 carries the result code, then a presence flag (0 means a null bundle),
            // then the bundle. The read order must match the proxy's write order.
            if (i == 1) {
                parcel.enforceInterface(DESCRIPTOR);
                onReceiveResult(parcel.readInt(), parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null);
                return true;
            }
            // IBinder.INTERFACE_TRANSACTION replies with the descriptor so the caller can check
            // which interface it reached.
            if (i != 1598968902) {
                return super.onTransact(i, parcel, parcel2, i2);
            }
            parcel2.writeString(DESCRIPTOR);
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class ResultCallbackProxy implements ResultCallback {
            private IBinder binder;

            ResultCallbackProxy(IBinder iBinder) {
                this.binder = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            // Sends the result to the remote side in the layout that onTransact reads.
            @Override
            public void onReceiveResult(int i, Bundle bundle) {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(i);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY returns without waiting, so no reply parcel is passed.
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
