/*
 * Carries a result callback across processes. writeToParcel creates a LocalReceiver stub on first
 * use and writes its binder; CREATOR on the receiving side reads that binder back into receiver.
 * When the binder belongs to the same process, queryLocalInterface returns the attached stub, so
 * the original object is used directly. Otherwise a ResultReceiverProxy wraps the binder.
 * Subclasses override onReceiveResult, which the stub calls when a transaction arrives.
 */
package app.resultreceiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * ResultReceiver можно записать в {@link Parcel} и передать другому процессу;
 * результат, присланный оттуда, приходит в {@link #onReceiveResult(int, Bundle)}.
 */
@SuppressLint("BanParcelableUsage")
public class ResultReceiver
        implements Parcelable {
    public static final Creator<ResultReceiver> CREATOR = new Creator<>() {
        @Override
        public ResultReceiver createFromParcel(Parcel in) {
            var resultReceiver = new ResultReceiver();
            IBinder binder = in.readStrongBinder();
            IResultReceiver resultReceiverInner;
            // A null binder leaves receiver null; writing this object again then creates a new
            // LocalReceiver for it.
            if (binder == null) {
                resultReceiverInner = null;
            } else {
                var resultReceiverClass = "android.support.v4.os.IResultReceiver";
                var queryLocalInterface = binder.queryLocalInterface(resultReceiverClass);
                // In the same process, queryLocalInterface returns the stub attached in
                // LocalReceiver, so results go straight to the original object; a foreign local
                // object or a remote binder gets a proxy instead.
                if (queryLocalInterface != null) {
                    if (queryLocalInterface instanceof IResultReceiver) {
                        resultReceiverInner = (IResultReceiver) queryLocalInterface;
                    } else {
                        var proxy = new IResultReceiver.ResultReceiverStub.ResultReceiverProxy();
                        proxy.remote = binder;
                        resultReceiverInner = proxy;
                    }
                } else {
                    var proxy = new IResultReceiver.ResultReceiverStub.ResultReceiverProxy();
                    proxy.remote = binder;
                    resultReceiverInner = proxy;
                }
            }
            resultReceiver.receiver = resultReceiverInner;
            return resultReceiver;
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };
    public IResultReceiver receiver;

    /**
     * Empty by default; the stub calls it when a result arrives, so subclasses override it to act
     * on results.
     */
    public void onReceiveResult(int resultCode, Bundle resultData) {}

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The lock makes concurrent writes share one LocalReceiver, so every parcel written from
        // this object carries the same binder.
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new LocalReceiver();
            }
            out.writeStrongBinder(this.receiver.asBinder());
        }
    }

    public final class LocalReceiver
            extends IResultReceiver.ResultReceiverStub {
        // Внешний ResultReceiver, которому передаются полученные результаты.
        final ResultReceiver outerReceiver = ResultReceiver.this;

        public LocalReceiver() {
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }
    }
}
