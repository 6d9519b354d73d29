package update;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentSender;

import tasks.UpdateTask;

/**
 * Stands in for the app store's in-app update service, which is not rebuilt here: it always
 * answers that no update is available, so no update flow starts.
 */
public final class UpdateManager {
    public final Context context;

    public UpdateManager(Context context) {
        this.context = context;
    }

    public UpdateTask requestUpdateInfo() {
        return new UpdateTask(new UpdateInfo(1, null));
    }

    public boolean startUpdateFlow(UpdateInfo info, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        PendingIntent intent = info.intentFor(UpdateOptions.defaults());
        if (intent == null) {
            return false;
        }
        activity.startIntentSenderForResult(intent.getIntentSender(), requestCode, null, 0, 0, 0);
        return true;
    }
}
