package ixvelor.algeriepolice.dz;

import android.content.DialogInterface;
import android.widget.Toast;

public final class MainLocationListener
        implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public MainLocationListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * As in the recorder listener, enabling location here does not start LocationWaitTask. That
     * happens only on a click made while location is already on.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (!activity.mediaHelper.isLocationEnabled()) {
            try {
                activity.mediaHelper.showLocationSettingsDialog();
                return;
            } catch (Exception e) {
                Toast.makeText(activity, "Probl\u00e8me d'activation de votre localisation", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        activity.new LocationWaitTask().execute();
    }
}
