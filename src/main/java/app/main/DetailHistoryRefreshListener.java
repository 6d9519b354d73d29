/*
 * Dialog button handler for DetailHistory: it raises the activity's retryPending flag and then
 * calls refreshStatus.
 */
package app.main;

import ixvelor.algeriepolice.dz.DetailHistory;

import android.content.DialogInterface;

public final class DetailHistoryRefreshListener implements DialogInterface.OnClickListener {
    public final DetailHistory activity;

    public DetailHistoryRefreshListener(DetailHistory activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Keeps the entry FAILED, with the new date and time.
        this.activity.retryPending = true;
        // The flag is set first so refreshStatus already sees it true.
        this.activity.refreshStatus();
    }
}
