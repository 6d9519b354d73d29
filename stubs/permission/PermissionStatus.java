package permission;

import android.content.Context;
import android.os.Process;

/**
 * Stands in for the support library's ContextCompat.checkSelfPermission (not served), on the
 * framework's own permission check.
 */
public final class PermissionStatus {
    public static int check(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
