package app.main;

import ixvelor.algeriepolice.dz.FaitSaillantActivity;
import ixvelor.algeriepolice.dz.Localization;

import android.content.DialogInterface;
import android.content.Intent;

public final class LocalizationOpenListener implements DialogInterface.OnClickListener {
    public final FaitSaillantActivity activity;

    public LocalizationOpenListener(FaitSaillantActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Opens the manual address screen, as LocalizationListener does from MainActivity.
        Intent intent = new Intent(activity.getApplicationContext(), Localization.class);
        intent.putExtra("addressGPS", false);
        activity.startActivity(intent);
    }
}
