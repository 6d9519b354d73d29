/*
 * Opens the detail screen for a tapped history row: running history loaders are cancelled, the
 * view id picks the stored record, and that record goes to DetailHistory as JSON.
 */
package app.main;

import ixvelor.algeriepolice.dz.DetailHistory;
import ixvelor.algeriepolice.dz.HistoryActivity;

import android.content.Intent;
import android.view.View;

import json.JsonHelper;

public final class HistoryClickListener implements View.OnClickListener {
    public final HistoryActivity activity;

    public HistoryClickListener(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        for (HistoryActivity.HistoryLoader loader : activity.loaders) {
            loader.cancel(true);
        }
        // The view id is used as the record id, so a row must carry the id its record was saved
        // under ("History" + id).
        int viewId = view.getId();
        Intent intent = new Intent(activity.getApplicationContext(), DetailHistory.class);
        intent.putExtra("History", new JsonHelper().toJson(HistoryStore.loadHistory(viewId)));
        activity.startActivity(intent);
    }
}
