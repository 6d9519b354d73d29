/*
 * Handles a dialog button on the audio recorder screen, whichever button it is. With location off,
 * it opens the location settings dialog through the activity's settingsHelper and shows a toast if
 * that throws. With location on, it starts a fresh LocationTask.
 */
package ixvelor.algeriepolice.dz;

import android.content.DialogInterface;
import android.widget.Toast;

public final class AudioRecorderLocationListener
        implements DialogInterface.OnClickListener {

    public final AudioRecorderActivity activity;

    public AudioRecorderLocationListener(AudioRecorderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (!activity.settingsHelper.isLocationEnabled()) {
            try {
                activity.settingsHelper.showLocationSettingsDialog();
            } catch (Exception e) {
                Toast.makeText(activity, "Probl\u00e8me d'activation de votre localisation", Toast.LENGTH_SHORT).show();
            }
        } else {
            activity.new LocationTask().execute();
        }

    }
}
