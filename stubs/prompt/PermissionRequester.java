package prompt;

import android.app.Activity;

/**
 * Stands in for the support library's ActivityCompat permission calls (not served), on the
 * framework Activity's own; the answer reaches the activity's onRequestPermissionsResult.
 */
public final class PermissionRequester {
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void request(int requestCode, Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, requestCode);
    }
}
