package app.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public final class LocationSettingsListener implements DialogInterface.OnClickListener {
    public final LocationTracker tracker;

    public LocationSettingsListener(LocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Opens the system's location settings from the tracker's context.
        tracker.context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
