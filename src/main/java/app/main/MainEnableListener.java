package app.main;

import ixvelor.algeriepolice.dz.MainActivity;

import android.content.DialogInterface;

public final class MainEnableListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public MainEnableListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Keeps the unsent alert in history as FAILED, then turns the alert button back on.
        activity.locationFailed = true;
        activity.updateAlertStatus();
        activity.alertButton.setEnabled(true);
    }
}
