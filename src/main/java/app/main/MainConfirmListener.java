/*
 * Dialog button handler that calls the main activity's sendAlert on any press, ignoring the dialog
 * and the button index.
 */
package app.main;

import ixvelor.algeriepolice.dz.MainActivity;

import android.content.DialogInterface;

public final class MainConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public MainConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.sendAlert();
    }
}
