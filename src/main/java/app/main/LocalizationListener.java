/*
 * Dialog button handler that opens the Localization screen from the main activity with addressGPS
 * set to false, whatever button index it receives.
 */
package app.main;

import ixvelor.algeriepolice.dz.Localization;
import ixvelor.algeriepolice.dz.MainActivity;

import android.content.DialogInterface;
import android.content.Intent;

public final class LocalizationListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public LocalizationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Intent intent = new Intent(activity.getApplicationContext(), Localization.class);
        // Always false here; this listener never passes true.
        intent.putExtra("addressGPS", false);
        activity.startActivity(intent);
    }
}
