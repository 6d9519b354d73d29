/*
 * Dialog button handler that asks DetailHistory to upload its record again.
 */
package app.main;

import ixvelor.algeriepolice.dz.DetailHistory;

import android.content.DialogInterface;

import java.io.IOException;

public final class DetailHistoryRetryListener implements DialogInterface.OnClickListener {
    public final DetailHistory activity;

    public DetailHistoryRetryListener(DetailHistory activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        try {
            // An IOException from the upload is dropped here, so the dialog simply closes with no
            // message.
            this.activity.uploadRecord();
        } catch (IOException e) {
        }
    }
}
