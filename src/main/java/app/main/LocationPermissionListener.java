package app.main;

import ixvelor.algeriepolice.dz.MainActivity;

import android.content.DialogInterface;
import android.widget.Toast;

public final class LocationPermissionListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public LocationPermissionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int defaultInt = MainActivity.DEFAULT_INT;
        MainActivity mainActivity = this.activity;
        mainActivity.getClass();
        int permissionState = permission.PermissionStatus.check(mainActivity, "android.permission.ACCESS_FINE_LOCATION");
        // Only a state of 0 opens the fait saillant screen directly; any other value goes down the
        // refusal path.
        if (permissionState != 0) {
            // When this holds, a toast is the only response and no new request is made.
            if (prompt.PermissionRequester.shouldShowRationale(mainActivity, "android.permission.ACCESS_FINE_LOCATION")) {
                Toast.makeText(mainActivity, "Vous avez dèja refusez l'accès à la localisation", Toast.LENGTH_SHORT).show();
            } else {
                prompt.PermissionRequester.request(9, mainActivity, new String[]{"android.permission.ACCESS_FINE_LOCATION"});
            }
        } else {
            mainActivity.openFaitSaillant();
        }
    }
}
