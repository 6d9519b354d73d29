package update;

import tasks.ApiClientHolder;

/**
 * The citizen's details and the device id that the photo alert sends, and the update component
 * that MainActivity creates once.
 */
public final class DeviceInfo {
    public static String name, firstName, phone1, phone2, email, deviceId;
    public static ApiClientHolder updateComponent;
}
