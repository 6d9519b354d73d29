/*
 * Dialog button handler on FaitSaillantActivity that marks the report as failed and saves it to
 * history.
 */
package app.main;

import ixvelor.algeriepolice.dz.FaitSaillantActivity;

import android.content.DialogInterface;

public final class FaitSaillantViewListener implements DialogInterface.OnClickListener {
    public final FaitSaillantActivity activity;

    public FaitSaillantViewListener(FaitSaillantActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Keeps the unsent report in history as FAILED.
        this.activity.failed = true;
        // failed is set before the save, so saveToHistory sees it true.
        this.activity.saveToHistory();
    }
}
