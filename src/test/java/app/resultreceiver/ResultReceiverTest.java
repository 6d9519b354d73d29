/*
 * Round-trips a ResultReceiver through a Parcel and calls the rebuilt copy's binder by hand. The
 * result lands in the original's onReceiveResult, which copies it into the public code and data
 * fields. A call with the expected interface descriptor delivers code 7 and the bundle. A call
 * with another descriptor is refused with a SecurityException and delivers nothing.
 */
package app.resultreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultReceiverTest {
    public int code;
    public Bundle data;
    public final ResultReceiver receiver = new ResultReceiver() {
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            code = resultCode;
            data = resultData;
        }
    };

    /** Writes the receiver to a Parcel, reads it back, sends a result written for descriptor; gives the reply. */
    public Parcel send(String descriptor) throws Exception {
        Parcel parcel = Parcel.obtain();
        receiver.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        IBinder binder = ResultReceiver.CREATOR.createFromParcel(parcel).receiver.asBinder();
        Parcel in = Parcel.obtain();
        in.writeInterfaceToken(descriptor);
        // 7 is the result code; the 1 marks that a Bundle follows, as AIDL-generated stubs read a
        // non-null parcelable.
        in.writeInt(7);
        in.writeInt(1);
        Bundle bundle = new Bundle();
        bundle.putString("etat", "ok");
        bundle.writeToParcel(in, 0);
        in.setDataPosition(0);
        Parcel reply = Parcel.obtain();
        binder.transact(1, in, reply, 0);
        return reply;
    }

    @Test
    public void resultReachesTheOriginal() throws Exception {
        send("android.support.v4.os.IResultReceiver");
        assertEquals(7, code);
        assertEquals("ok", data.getString("etat"));
    }

    @Test
    public void otherDescriptorIsRefused() throws Exception {
        // Robolectric's binder writes the exception into the reply, as a call across processes does.
        assertThrows(SecurityException.class, send("other.IReceiver")::readException);
        assertNull(data);
    }
}
