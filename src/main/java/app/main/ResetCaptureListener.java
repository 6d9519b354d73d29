/*
 * Dialog button handler that calls MainActivity.resetPhotoPaths when pressed, ignoring the dialog
 * and which button fired; the activity is fixed at construction.
 */
package app.main;

import ixvelor.algeriepolice.dz.MainActivity;

import android.content.DialogInterface;

public final class ResetCaptureListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public ResetCaptureListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.resetPhotoPaths();
    }
}
