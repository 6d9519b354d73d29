/*
 * Dialog button handler for MainActivity whose only job is to finish the activity's task; it looks
 * at neither the dialog nor the button that fired.
 */
package app.main;

import ixvelor.algeriepolice.dz.MainActivity;

import android.content.DialogInterface;

public final class MainExitListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public MainExitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Closes the app: every screen of its task.
        this.activity.finishAffinity();
    }
}
