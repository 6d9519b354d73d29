/*
 * Dialog button handler that turns the main activity's alertButton back on.
 */
package app.main;

import ixvelor.algeriepolice.dz.MainActivity;

import android.content.DialogInterface;

public final class EnableButtonListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public EnableButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The which argument is ignored, so any dialog button bound to this listener re-enables
        // the button.
        this.activity.alertButton.setEnabled(true);
    }
}
