package ixvelor.algeriepolice.dz;

import android.content.DialogInterface;

public final class FaitSaillantRetryListener
        implements DialogInterface.OnClickListener {
    public final FaitSaillantActivity activity;

    public FaitSaillantRetryListener(FaitSaillantActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button retries with a fresh LocationWaitTask, since an AsyncTask runs only once.
        this.activity.new LocationWaitTask().execute();
    }
}
