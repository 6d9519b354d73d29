package prompt;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * The first commit's names for androidx.core's ActivityCompat permission calls, to which they hand
 * on; the answer reaches the activity's onRequestPermissionsResult.
 */
public final class PermissionRequester {
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void request(int requestCode, Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
