/*
 * Carries a result callback across processes as a Parcelable. Writing it to a parcel creates one
 * binder stub per object on first use. Reading it back wraps the received binder as a
 * ResultCallback, which is a proxy when the writer is in another process. Results arriving on the
 * stub go straight to dispatchResult on the delivering thread.
 */
package app.result;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ParcelableResult implements Parcelable {
    public static final Parcelable.Creator<ParcelableResult> CREATOR = new Parcelable.Creator<ParcelableResult>() {
        @Override // android.os.Parcelable.Creator
        public ParcelableResult createFromParcel(Parcel parcel) {
            return new ParcelableResult(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public ParcelableResult[] newArray(int size) {
            return new ParcelableResult[size];
        }
    };

    /**
     * Always null, so ResultForwarder never posts and calls dispatchResult on the binder thread
     * that delivered the call.
     */
    final Handler handler = null;
    /**
     * Null until writeToParcel creates a forwarder, or set by the reading constructor; a null
     * binder in the parcel leaves it null.
     */
    ResultCallback receiver;

    /**
     * Does nothing here; subclasses override it to handle results.
     */
    protected void dispatchResult(int resultCode, Bundle resultData) {
    }

    /**
     * Captures one result so it can run later on a Handler's thread.
     */
    class ResultDispatchTask implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultDispatchTask(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override // java.lang.Runnable
        public void run() {
            ParcelableResult.this.dispatchResult(this.resultCode, this.resultData);
        }
    }

    /**
     * Binder stub that receives results from other processes and hands them to dispatchResult.
     */
    class ResultForwarder extends ResultCallback.ResultCallbackStub {
        ResultForwarder() {
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            Handler handler = ParcelableResult.this.handler;
            if (handler != null) {
                handler.post(new ResultDispatchTask(resultCode, resultData));
            } else {
                ParcelableResult.this.dispatchResult(resultCode, resultData);
            }
        }
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        // The parcel holds only a strong binder and no file descriptors.
        return 0;
    }

    ParcelableResult(Parcel parcel) {
        // A binder from this process comes back as the local stub itself, and any other binder is
        // wrapped in a proxy.
        this.receiver = ResultCallback.ResultCallbackStub.asInterface(parcel.readStrongBinder());
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        // Locked so concurrent writes create only one forwarder, and every written copy refers to
        // the same binder.
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new ResultForwarder();
            }
            // Only the binder is written, so each copy read from the parcel reports back to this
            // object's receiver.
            parcel.writeStrongBinder(this.receiver.asBinder());
        }
    }
}
