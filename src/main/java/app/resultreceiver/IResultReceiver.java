/*
 * Defines the binder interface behind ResultReceiver. The stub turns an incoming transaction with
 * code 1 into a call to onReceiveResult on its owning ResultReceiver. The proxy only wraps a
 * binder that came from another process. The sender must write the result code, then a non-zero
 * flag when a Bundle follows, then the Bundle, and must use the same descriptor string.
 */
package app.resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {

    /** Локальный {@link Binder}-объект: принимает транзакции от других процессов
     * и передаёт результат в {@link ResultReceiver}.
     */
    abstract class ResultReceiverStub
            extends Binder
            implements IResultReceiver {
        /**
         * Must equal the string that ResultReceiver passes to attachInterface and
         * queryLocalInterface; otherwise local lookups fall back to proxies and enforceInterface
         * rejects incoming transactions.
         */
        private final static String DESCRIPTOR = "android.support.v4.os.IResultReceiver";

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);

                    int resultCode = data.readInt();
                    Bundle bundle;
                    // A flag of 0 means no Bundle was written, so resultData arrives as null.
                    if (0 != data.readInt()) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        bundle = null;
                    }

                    // Works only when this stub is a ResultReceiver.LocalReceiver; its
                    // outerReceiver is the object that receives the result.
                    ResultReceiver outerReceiver = ((ResultReceiver.LocalReceiver) this).outerReceiver;
                    outerReceiver.onReceiveResult(resultCode, bundle);

                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        public static final class ResultReceiverProxy implements IResultReceiver {
            public IBinder remote;

            public ResultReceiverProxy() { }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
