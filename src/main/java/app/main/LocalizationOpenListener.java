package app.main;

import ixvelor.algeriepolice.dz.FaitSaillantActivity;
import ixvelor.algeriepolice.dz.Localization;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public final class LocalizationOpenListener implements DialogInterface.OnClickListener {
    public final FaitSaillantActivity activity;

    public LocalizationOpenListener(FaitSaillantActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Opens the manual address screen, as LocalizationListener does from MainActivity. The
        // comment and the filled slots are kept in SharedMediaState, each slot as its file's Uri,
        // so that the report screen Localization opens restores them in onCreate.
        SharedMediaState.photoPath = activity.commentField.getText().toString();
        SharedMediaState.photoUri1 = fileUri(FaitSaillantActivity.firstPhotoPath);
        SharedMediaState.photoUri2 = fileUri(FaitSaillantActivity.secondPhotoPath);
        SharedMediaState.photoUri3 = fileUri(FaitSaillantActivity.thirdPhotoPath);
        Intent intent = new Intent(activity.getApplicationContext(), Localization.class);
        intent.putExtra("addressGPS", false);
        activity.startActivity(intent);
    }

    private static Uri fileUri(String path) {
        return path == null ? null : Uri.fromFile(new File(path));
    }
}
