package ixvelor.algeriepolice.dz;

import android.content.DialogInterface;
import android.widget.Toast;

public final class AudioRecorderLocationListener
        implements DialogInterface.OnClickListener {

    public final AudioRecorderActivity activity;

    public AudioRecorderLocationListener(AudioRecorderActivity activity) {
        this.activity = activity;
    }

    /**
     * Ignores which button was pressed. If location is off, this only tries to enable it.
     * LocationTask starts only when location is already on.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AudioRecorderActivity recorder = this.activity;
        if (!recorder.settingsHelper.isLocationEnabled()) {
            try {
                recorder.settingsHelper.showLocationSettingsDialog();
            } catch (Exception e) {
                Toast.makeText(recorder, "Probl\u00e8me d'activation de votre localisation", Toast.LENGTH_SHORT).show();
            }
        } else {
            recorder.new LocationTask().execute();
        }

    }
}
