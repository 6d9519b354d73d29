package update;

import android.app.PendingIntent;

/**
 * Part of the stand-in for the app store's update service: availability 1 is no update, 2 an
 * update available, whose flow the intent starts.
 */
public final class UpdateInfo {
    public final int availability;
    public final PendingIntent updateIntent;

    public UpdateInfo(int availability, PendingIntent updateIntent) {
        this.availability = availability;
        this.updateIntent = updateIntent;
    }

    public PendingIntent intentFor(UpdateOptions options) {
        return availability == 2 ? updateIntent : null;
    }
}
