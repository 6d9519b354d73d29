/*
 * Dialog button handler that opens the fait saillant screen once fine location permission is held;
 * otherwise it shows a toast or asks the system for the permission.
 */
package app.main;

import ixvelor.algeriepolice.dz.MainActivity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class LocationPermissionListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public LocationPermissionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int permissionState = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        // Only a granted permission opens the fait saillant screen directly; any other value goes
        // down the refusal path.
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            // True after an earlier refusal without "don't ask again", so the user gets the toast
            // saying access was already refused instead of a new prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(activity, "Vous avez dèja refusez l'accès à la localisation", Toast.LENGTH_SHORT).show();
            } else {
                // The answer arrives in the activity's permission-result callback under request
                // code 9; this listener does not open the screen after a grant.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 9);
            }
        } else {
            activity.openFaitSaillant();
        }
    }
}
