/*
 * Dialog button handler that takes the user from a LocationTracker prompt to the system location
 * settings, using the tracker's context to start that screen.
 */
package app.main;

import android.content.DialogInterface;

public final class LocationSettingsListener implements DialogInterface.OnClickListener {
    public final LocationTracker tracker;

    public LocationSettingsListener(LocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Opens the system's location settings from the tracker's context.
        new MediaHelper(tracker.context).showLocationSettingsDialog();
    }
}
