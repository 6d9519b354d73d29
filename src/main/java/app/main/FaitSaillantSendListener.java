/*
 * Dialog button handler that makes FaitSaillantActivity send its report through sendRequest; which
 * button was pressed is not looked at.
 */
package app.main;

import ixvelor.algeriepolice.dz.FaitSaillantActivity;

import android.content.DialogInterface;

public final class FaitSaillantSendListener implements DialogInterface.OnClickListener {
    public final FaitSaillantActivity activity;

    public FaitSaillantSendListener(FaitSaillantActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.sendRequest();
    }
}
