package device;

import android.content.Context;
import android.provider.Settings;

/**
 * The citizen's details and the device id that the report and resend screens send.
 */
public final class DeviceInfo {
    public static String lastName, firstName, phone1, phone2, email, deviceId;

    /**
     * Fills deviceId from the Android ID when no screen has set it yet.
     */
    public static void refresh(Context context) {
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }
}
