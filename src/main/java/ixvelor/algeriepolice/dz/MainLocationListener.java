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
        MainActivity mainActivity = this.activity;
        if (!mainActivity.mediaHelper.isLocationEnabled()) {
            try {
                mainActivity.mediaHelper.showLocationSettingsDialog();
                return;
            } catch (Exception e) {
                Toast.makeText(mainActivity, "Probl\u00e8me d'activation de votre localisation", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        mainActivity.new LocationWaitTask().execute();
    }
}
