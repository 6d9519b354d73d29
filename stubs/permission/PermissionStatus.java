package permission;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * The first commit's name for androidx.core's ContextCompat.checkSelfPermission, to which it hands
 * on.
 */
public final class PermissionStatus {
    public static int check(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
